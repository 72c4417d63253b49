/*
 * Runs the arrow-shooting mini-game. Each update turns a drag on one touch area into a projectile
 * when the finger lifts. It also spawns birds and moves every arrow and bird, then removes each
 * bird struck by an arrow together with that arrow. draw renders arrows with texturing off and
 * birds with it on. reset removes the hint text and the touch listener that show adds, and it
 * empties both lists. The gesture and spawn part of update, addProjectile and draw all lock on the
 * manager, because the projectile and bird lists are shared between updating and rendering.
 */
package com.evvavo.blobbyvolley.render.arrows;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.controls.TouchArea;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.Texture;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ArrowManager {
    /**
     * Counts launched arrows; birds spawn only while it is above zero.
     */
    int shotCount = 0;
    Random random;
    Scene screen;
    LinkedList<Projectile> projectiles;

    /**
     * Drag offsets, clamped to plus or minus 100 horizontally and plus or minus 50 vertically
     * before they become the launch velocity.
     */
    float deltaX, deltaY;
    float startX, startY, endX, endY;
    /**
     * True from the update that first sees the area pressed until the update that sees it
     * released; that release update fires the shot.
     */
    boolean dragging;
    TouchArea touchRegion;
    TouchController touchController;
    Texture birdTexture;
    LinkedList<Bird> birds;
    TextBlock hint;
    float angle;

    /**
     * Reused as the loop variables of the collision scan in update, so after a scan they hold the
     * last bird and arrow examined.
     */
    Bird bird;
    Projectile projectile;

    public ArrowManager(Scene screen) {
        this.screen = screen;
        this.projectiles = new LinkedList<Projectile>();
        this.birdTexture = TexManager.INSTANCE.getTexture("devi");
        this.birds = new LinkedList<Bird>();
        this.hint = new TextBlock(screen.app.leftDrawer, 30, (short) 0, false);
        this.hint.setOrigin(400, 460);
        this.hint.appendString(screen.getString(R.string.not_arrows));
        // Only touches inside this area aim arrows, and it reaches the controller only once show
        // adds it as a listener.
        this.touchRegion = new TouchArea("arrowsL", 20, 170, 300, 280);
        this.touchController = screen.app.touchHandler;
        this.dragging = false;
        this.random = new Random();
    }

    public void reset() {
        hint.unregister();
        touchController.removeListener(touchRegion);
        projectiles.clear();
        shotCount = 0;
        birds.clear();
    }

    public void show() {
        // The hint stays hidden until the first shot, so show brings it back only when arrows have
        // already been fired.
        if (shotCount != 0)
            hint.register();
        touchController.addListener(touchRegion);
    }

    public void update() {
        synchronized (this) {
            if (shotCount > 0) {
                // random (longer) intervals between birds
                if (random.nextFloat() <= 0.01F) {
                    Bird b = new Bird(birdTexture, 830, 200 + random.nextFloat()
                            * 150, -4f);
                    birds.add(b);
                }
                // always keep at least one bird
                if (birds.size() == 0) {
                    Bird b = new Bird(birdTexture, 830, 200 + random.nextFloat()
                            * 150, -4f);
                    birds.add(b);
                }
            }
            // Three-state gesture: the first pressed update records the start, later pressed
            // updates track the end, and the first released update launches.
            if (!dragging && touchRegion.isPressed()) {
                dragging = true;
                startX = touchRegion.getTouchX();
                startY = touchRegion.getTouchY();
            } else if (dragging && touchRegion.isPressed()) {
                endX = touchRegion.getTouchX();
                endY = touchRegion.getTouchY();
            } else if (dragging && !touchRegion.isPressed()) {
                // launch projectile; the end is read here too, since a quick tap has no holding
                // update and the area keeps its last point after release
                endX = touchRegion.getTouchX();
                endY = touchRegion.getTouchY();
                deltaX = endX - startX;
                deltaY = endY - startY;
                // cap drag distance
                if (deltaX > 100)
                    deltaX = 100;
                if (deltaY > 50)
                    deltaY = 50;
                if (deltaX < -100)
                    deltaX = -100;
                if (deltaY < -50)
                    deltaY = -50;

                dragging = false;

                // The angle uses the raw, unclamped drag, while the velocity uses the clamped one.
                // Adding 90 means a drag straight along +x gives atan2 of 0, so the angle is 90.
                angle = (float) Math.toDegrees(Math.atan2((endY - startY), (endX - startX)));
                angle += 90;
                // velocity from the capped drag distance
                addProjectile(startX, startY, (-deltaX / 100) * 10F, (-deltaY / 100) * 20F, angle);
                shotCount++;
                if (shotCount == 1)
                    hint.register();
                // Above 20 live arrows the oldest is dropped and the counter resynced to the list
                // size, so at most 20 arrows stay alive; arrows that hit birds are not counted.
                if (projectiles.size() > 20) {
                    // remove first item
                    projectiles.removeFirst();
                    shotCount = projectiles.size();
                }
            }
        }

        // Movement runs after the lock is released, so arrows launched this update also move once.
        for (Projectile p : projectiles) {
            p.update();
        }
        for (Bird bird : birds) {
            bird.update();
        }

        // Birds past x -32 are dropped. Otherwise the bird and the first arrow found inside its
        // box are both removed, and break ends the arrow scan so birdsI.remove is not called twice
        // for one bird, which the iterator would reject.
        Iterator<Bird> birdsI = birds.iterator();
        while (birdsI.hasNext()) {
            bird = birdsI.next();
            if (bird.posX < -32) {
                birdsI.remove();
                continue;
            }
            Iterator<Projectile> projI = projectiles.iterator();
            while (projI.hasNext()) {
                projectile = projI.next();
                if (bird.contains(projectile.posX, projectile.posY)) {
                    birdsI.remove();
                    projI.remove();
                    break;
                }
            }
            
        }

    }

    public void addProjectile(float startX, float startY, float velX, float velY, float angle) {
        synchronized (this) {
            projectiles.add(new Projectile(startX, startY, velX, velY, angle));
        }
    }

    public void draw(GL10 gl) {
        synchronized (this) {
            // Arrows are untextured coloured quads, so 2D texturing is switched off for them and
            // back on for the textured birds.
            gl.glDisable(GL10.GL_TEXTURE_2D);

            for (Projectile p : projectiles) {
                p.draw(gl);
            }
            gl.glEnable(GL10.GL_TEXTURE_2D);

            for (Bird bird : birds) {
                bird.draw(gl);
            }
        }
    }

}
