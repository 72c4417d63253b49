/*
 * Draws the single-player chooser and polls the shared touch handler once per logic tick; a tapped
 * mode button writes computerLevel for the three computer levels, switches GameScene to that
 * button's mode and queues it as the pending screen. The labels are registered in onResume and
 * hidden by onLeave, which onPause and onStop also run. onResume, onLeave, updateLogic and
 * onBackPressed all lock this instance, so a lifecycle change cannot run in the middle of a touch
 * check.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.hud.BestScoreLabels;
import com.evvavo.blobbyvolley.ui.ColoredQuad;
import com.evvavo.blobbyvolley.ui.LabelButton;
import com.evvavo.blobbyvolley.ui.LabeledButton;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

/**
 * Single-player chooser: five stacked buttons (computer easy, medium and hard, mirror and angry),
 * a back label, and the mirror and angry best scores over the beach backdrop. Laid out as
 * SinglePlayerScene is; GlScreen loads its textures.
 */
public class SinglePlayerScene2 extends GlScreen {
    float touchX;
    float touchY;
    boolean touchDown;
    private TextBlock titleText;
    String buttonTexture = "ghostbt";
    float buttonHeight = 88;
    private float buttonWidth = 400;
    private LabelButton backButton;
    private BestScoreLabels bestScores;

    /**
     * One button per mode, in slot order from y 76: easy, medium, hard, mirror, angry.
     */
    LabeledButton[] modeButtons;
    /**
     * labels and modes are read by the same index as modeButtons: button 4 shows angry_mode and
     * switches to mode 3.
     */
    private final int[] labels = { R.string.cpu_easy, R.string.cpu_medium, R.string.cpu_hard,
            R.string.mirror_mode, R.string.angry_mode };
    // GameScene.switchMode argument per button; the three computer levels share mode 1.
    private final int[] modes = { 1, 1, 1, 0, 3 };

    ColoredQuad topBackdrop, bottomBackdrop;
    TexturedQuad leftStrand, rightStrand;

    public SinglePlayerScene2(GameView master) {
        super(master);
        leftStrand = new TexturedQuad(400, 448, 0, 76,
                0.89f, TexManager.INSTANCE.getTexture("strand_left"));
        rightStrand = new TexturedQuad(400, 448, 400, 76,
                0.89f, TexManager.INSTANCE.getTexture("strand_right"));

        // 88 high and stacked 90 apart, at y 76, 166, 256, 346 and 436; the last ends at the
        // strands' bottom, 524.
        modeButtons = new LabeledButton[labels.length];
        for (int i = 0; i < labels.length; i++) {
            modeButtons[i] = new LabeledButton(app.leftDrawer, getString(labels[i]),
                    buttonTexture, buttonWidth, buttonHeight, 0, 76 + 90 * i, 0.3f, 2.0f);
            modeButtons[i].setAlignment((short) -1);
        }

        backButton = new LabelButton(app.leftDrawer, getString(R.string.back_to_menu),
                780, 600 - 60, (short) 1, false);

        // An opaque black quad covering all 800 x 600, drawn first under everything else.
        topBackdrop = new ColoredQuad(800, 600,
                0.98f, 0, 0, (short) 0, (short) 3);
        topBackdrop.setColor(0, 0, 0, 1);

        // 600 - 75 - 75 = 450 high from y 75, so it darkens y 75 to 525 by 20% and leaves both
        // 75-high bands alone.
        bottomBackdrop = new ColoredQuad(800, 600 - 75 - 75,
                0.88f, 0, 75, (short) 0, (short) 3);
        bottomBackdrop.setColor(0, 0, 0, 0.2f);

        titleText = new TextBlock(app.leftDrawer, 20, (short) -1, false);
        titleText.appendString(getString(R.string.m_single));
        titleText.setOrigin(20, 15);

        // Its labels sit on the status row, (20, 540).
        bestScores = new BestScoreLabels(this);
    }

    @Override
    protected String[] getTextureNames() {
        return new String[]{
                "splash", "font1", "ghostbt_up", "ghostbt_down",
                "font1_ext",
                "strand_left",
                "strand_right"
        };
    }

    /**
     * Also runs when GameScene is popped, so the textures load again.
     */
    @Override
    public void onEnter() {
        onPush(0);
    }

    @Override
    public void onResume() {
        synchronized (this) {
            super.onResume();
            backButton.show();
            titleText.register();
            for (LabeledButton button : modeButtons) {
                button.showLabel();
            }
            bestScores.show();
        }
    }

    @Override
    public void onStop() {
        onLeave();
        // After onStop the strands are gone, so drawContent must not run on this instance again.
        leftStrand = rightStrand = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Going through onLeave also clears the press, so a finger held during the pause is not
        // read as a tap when the screen returns.
        onLeave();
    }

    @Override
    public void onLeave() {
        synchronized (this) {
            // Drops any press still held, so the next screen does not see it as a fresh tap.
            app.touchHandler.setPressed(false);

            backButton.hide();
            titleText.unregister();
            for (LabeledButton button : modeButtons) {
                button.hideLabel();
            }
            bestScores.hide();
        }
    }

    @Override
    public void onHide() {
        onEnter();
    }

    @Override
    protected void drawContent(GL10 gl) {
        // The textured quads need both arrays; GL_TEXTURE_2D is turned off only around the two
        // colored quads, which carry no texture.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glDisable(GL10.GL_TEXTURE_2D);
        topBackdrop.draw(gl);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        app.leftDrawer.drawNormal(gl);
        leftStrand.draw(gl);
        rightStrand.draw(gl);

        // Drawn after the strands and before the buttons, so the translucent band tints the beach
        // but not the buttons.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        bottomBackdrop.draw(gl);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        for (LabeledButton button : modeButtons) {
            button.draw(gl);
        }
    }

    @Override
    protected void updateLogic() {
        synchronized (this) {
            // Read once per tick, so every button and the back label test the same touch.
            touchX = app.touchHandler.getTouchX();
            touchY = app.touchHandler.getTouchY();
            touchDown = app.touchHandler.isPressed();

            bestScores.animate();

            // The first button that reports a hit wins; the return skips the back label for that
            // tick.
            for (int i = 0; i < modeButtons.length; i++) {
                if (modeButtons[i].handleTouch(touchX, touchY, touchDown)) {
                    // Consumes the press, so the same touch cannot fire again on the next tick or
                    // on GameScene.
                    app.touchHandler.setPressed(false);
                    // Buttons 0..2 are the computer levels AiMatchAdapter reads from computerLevel.
                    if (modes[i] == 1) {
                        // Here i is the level itself: easy 0, medium 1, hard 2. Mirror and angry
                        // leave the stored level as it was.
                        Settings2.INSTANCE.computerLevel = i;
                    }
                    // switchMode first: GameScene's currentMatch is null until it runs.
                    app.gameScreen.switchMode(modes[i]);
                    app.setPendingScreen(app.gameScreen);
                    return;
                }
            }

            if (backButton.onTouch(touchX, touchY, touchDown)) {
                app.touchHandler.setPressed(false);
                app.gameThread.pendingAction = -1;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Clears the press and always returns true.
        synchronized (this) {
            app.touchHandler.setPressed(false);
            return true;
        }
    }
}
