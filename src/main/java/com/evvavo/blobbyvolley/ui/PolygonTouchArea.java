/*
 * Detects taps on an arbitrary polygon given as rows of x, y pairs, using the first vertexCount
 * rows. onTouch follows a press-release cycle: a press inside arms the area only when no press
 * preceded it, and a release inside an armed area returns true. Every release resets the flags.
 * The hit test keeps its loop state in fields rather than in locals.
 */
package com.evvavo.blobbyvolley.ui;

public class PolygonTouchArea {

    float polygon[][];
    int vertexCount;

    int index;
    int nextIndex;
    boolean inside;

    boolean wasInside;

    boolean pressed;
    boolean touched;

    public PolygonTouchArea (float[][] polygon, int vertexCount) {
        this.polygon = polygon;
        this.vertexCount = vertexCount;

        wasInside = false;
        pressed = false;
    }

    private boolean containsPoint(float x, float y) {
        index = 0;
        nextIndex = 0;
        inside = false;
        // Ray casting: count edge crossings to the left of the point
        for (index = 0; index < vertexCount; index++) {
            // nextIndex wraps to 0 after the last vertex, so the final edge closes the polygon
            // back to vertex 0.
            nextIndex++; if (nextIndex==vertexCount) nextIndex=0;
            // Only edges that straddle the horizontal line through y count. The half-open test
            // counts a vertex lying exactly on the line once and excludes horizontal edges, so the
            // division below never has a zero denominator.
            if ((polygon[index][1] < y && polygon[nextIndex][1] >= y)
                    || (polygon[nextIndex][1] < y && polygon[index][1] >= y)) {
                // Finds where the edge crosses that line and flips inside for each crossing left
                // of x. Example: a unit square tested at (0.5, 0.5) has one such crossing, at x 0,
                // so the result is true.
                if (polygon[index][0]+(y- polygon[index][1])/(polygon[nextIndex][1]-polygon[index][1])*(polygon[nextIndex][0]-polygon[index][0])< x)
                    inside =! inside;
            }
        }

        return inside;
    }

    public boolean onTouch(float x, float y, boolean down) {
        if (down) {
            if (containsPoint(x, y)) {
                if (!wasInside) {
                    pressed = true;
                    touched = true;
                }

                if (pressed) {

                }
            }
            wasInside = true;
            return false;
        } else {
            if (containsPoint(x, y) && pressed) {
                touched = false;
                pressed = false;
                wasInside = false;
                return true;
            } else {
                touched = false;
                pressed = false;
                wasInside = false;
                return false;
            }
        }
    }
}
