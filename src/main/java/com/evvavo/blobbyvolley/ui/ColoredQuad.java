/*
 * Draws a flat-colored rectangle with OpenGL ES 1.0 fixed-function calls. The constructor builds
 * four vertices at a fixed depth into a native-order direct buffer once. setPosition turns an
 * anchor point and the alignment codes into the quad's corner. setColor, setPosition, draw and
 * drawRotated share that state under the instance lock, so a draw never sees a half-changed
 * position or color.
 */
package com.evvavo.blobbyvolley.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ColoredQuad {

    float x;
    float y;
    short horizontalAlign;
    short verticalAlign;
    float width;
    float height;

    float[] vertices;

    float red;
    float green;
    float blue;
    float alpha;

    private FloatBuffer vertexBuffer;

    public ColoredQuad (float width, float height, float depth, float x, float y,
                        short horizontalAlign, short verticalAlign) {
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.height = height;
        this.width = width;
        setPosition(x, y);

        // The order (0,0), (w,0), (0,h), (w,h) lets a four-vertex triangle strip cover the
        // rectangle with two triangles.
        vertices = new float[] {
                0.0f, 0.0f, depth,
                width, 0.0f, depth,
                0.0f, height, depth,
                width, height, depth
        };

        // Four bytes per float. GL reads client arrays from a direct buffer in native byte order,
        // and position(0) rewinds it after the put so glVertexPointer starts at the first vertex.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    public void setPosition(float x, float y) {
        synchronized (this) {
            // horizontalAlign 0 anchors the left edge, 1 the centre and any other value the right
            // edge. For example, width 100 at x 400 with align 1 gives this.x 350.
            if (horizontalAlign == 0) {
                this.x = x;
            } else if (horizontalAlign == 1) {
                this.x = x - width / 2.0f;
            } else {
                this.x = x - width;
            }
            // y is mirrored about 600. verticalAlign 3 subtracts the full height, 4 subtracts
            // nothing and any other value subtracts half. For example, y 100, height 50 and align
            // 3 give 450.
            if (verticalAlign == 3) {
                this.y = 600 - y - height;
            } else if (verticalAlign == 4) {
                this.y = 600 - y;
            } else {
                this.y = 600 - y - height / 2.0f;
            }
        }
    }

    public void setColor (float r, float g, float b, float a) {
        synchronized (this) {
            red = r;
            blue = b;
            green = g;
            alpha = a;
        }
    }

    public void draw (GL10 gl) {
        synchronized (this) {
            gl.glPushMatrix();
            gl.glTranslatef(x, y, 0.0f);
            gl.glColor4f(red, green, blue, alpha);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
            gl.glPopMatrix();
        }
    }

    /**
     * Rotates about the point (x, y) rather than the corner: the later translate by minus half the
     * size centres the quad on that point before the rotation applies. The notify wakes one thread
     * waiting on this instance's monitor, if there is one.
     */
    public void drawRotated(GL10 gl, float rotation) {
        synchronized (this) {
            gl.glPushMatrix();
            gl.glTranslatef(x, y, 0.0f);
            gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
            gl.glTranslatef(-width / 2.0f, -height / 2.0f, 0.0f);
            gl.glColor4f(red, green, blue, alpha);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
            gl.glPopMatrix();
            this.notify();
        }
    }
}
