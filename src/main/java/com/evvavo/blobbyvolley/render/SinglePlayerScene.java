/*
 * Shows the multiplayer menu: ranked match, skirmish, leaderboard and invitation buttons, a back
 * label, a title and a status line. Entering the screen restarts texture loading, and drawFrame
 * steps the loader, calling onResume when it finishes. onResume registers the text, shows the
 * labels, shows the ad control once and asks the activity for the best score while the status
 * reads loading. onTick, onResume, onLeave and onBackPressed synchronize on the scene, so those
 * four run one at a time with respect to each other. setStatus and showInvitationCount let outside
 * code rewrite the status line and the invitations label.
 */
package com.evvavo.blobbyvolley.render;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.font.TextManager;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.ui.ColoredQuad;
import com.evvavo.blobbyvolley.ui.LabelButton;
import com.evvavo.blobbyvolley.ui.LabeledButton;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SinglePlayerScene extends Scene {
    float touchX;
    float touchY;
    boolean touchDown;
    private TextBlock titleText, statusText;
    public TextManager textManager;
    String buttonTexture = "ghostbt";
    float buttonHeight = 88;
    private String tag = "SinglePlayerScene";
    private float buttonWidth = 400;
    private LabelButton backButton;
    LabeledButton matchRankedButton;
    LabeledButton matchSkirmishButton;
    LabeledButton leaderboardButton;
    LabeledButton invitationsButton;

    ColoredQuad topBackdrop, bottomBackdrop;
    TexturedQuad leftStrand, rightStrand;
    private String[] assetNames = new String[]{
            "splash", "font1", "ghostbt_up", "ghostbt_down",
            "ad_fsf", "keybf_down", "keybf_up", "font1_ext",
            "strand_left",
            "strand_right"
    };
    /**
     * Set on the first onResume and cleared only in onDestroy, so the ad control is shown once per
     * scene lifetime.
     */
    private boolean adShown = false;

    /**
     * initSprites runs before textManager is assigned, so it must use app.leftDrawer directly.
     */
    public SinglePlayerScene(GameView master) {
        super(master);
        initSprites();
        textManager = master.leftDrawer;
    }

    @Override
    public void onPush(int index) {
        // onPush skips the base initSprites call because the constructor already built the
        // sprites.
        onEnter();
    }

    @Override
    public void onEnter() {
        loaded = false;
        finished = false;
        TexManager.INSTANCE.startLoading(assetNames);
    }

    @Override
    protected void initSprites() {
        // The strands start at y 76 with height 448; the buttons below start at 76, 166, 256 and
        // 346, 90 apart with height 88, which leaves a gap of 2 between them.
        leftStrand = new TexturedQuad(400, 448, 0, 76,
                0.89f, TexManager.INSTANCE.getTexture("strand_left"));
        rightStrand = new TexturedQuad(400, 448, 400, 76,
                0.89f, TexManager.INSTANCE.getTexture("strand_right"));

        matchRankedButton = new LabeledButton(app.leftDrawer, getString(R.string.match_ranked),
                buttonTexture, buttonWidth, buttonHeight, 0, 76, 0.3f, 2.0f);
        matchRankedButton.setAlignment((short) -1);
        matchSkirmishButton = new LabeledButton(app.leftDrawer, getString(R.string.match_skirmish),
                buttonTexture, buttonWidth, buttonHeight, 0, 166, 0.3f, 2.0f);
        matchSkirmishButton.setAlignment((short) -1);
        leaderboardButton = new LabeledButton(app.leftDrawer, getString(R.string.leaderboard),
                buttonTexture, buttonWidth, buttonHeight, 0, 256, 0.3f, 2.0f);
        leaderboardButton.setAlignment((short) -1);
        invitationsButton = new LabeledButton(app.leftDrawer, getString(R.string.invitations),
                buttonTexture, buttonWidth, buttonHeight, 0, 346, 0.3f, 2.0f);
        invitationsButton.setAlignment((short) -1);
        // showInvitationCount later replaces this label's text.
        invitationsButton.label.setMinLength(invitationsButton.label.length);

        backButton = new LabelButton(app.leftDrawer, getString(R.string.back_to_menu),
                780, 600 - 60, (short) 1, false);

        topBackdrop = new ColoredQuad(800, 600,
                0.98f, 0, 0, (short) 0, (short) 3);
        topBackdrop.setColor(0, 0, 0, 1);

        // A height of 600 - 75 - 75 = 450 from y 75 leaves a band of 75 at each edge, where the
        // opaque black backdrop shows through; this layer has alpha 0.2.
        bottomBackdrop = new ColoredQuad(800, 600 - 75 - 75,
                0.88f, 0, 75, (short) 0, (short) 3);
        bottomBackdrop.setColor(0, 0, 0, 0.2f);

        titleText = new TextBlock(app.leftDrawer, 20, (short) -1, false);
        titleText.appendString(getString(R.string.multiplayer));
        titleText.setOrigin(20, 15);
        statusText = new TextBlock(app.leftDrawer, 29, (short) -1, 0.9f, false);
        statusText.appendString(getString(R.string.leaderboard_point));
        statusText.setMinLength(statusText.length);
        statusText.setOrigin(20, 600 - 60);
    }

    @Override
    public void onResume() {
        synchronized (this) {
            onReady();

            app.touchHandler.setPressed(false);
            loaded = true;
            backButton.show();

            titleText.register();
            statusText.register();

            matchRankedButton.showLabel();
            matchSkirmishButton.showLabel();
            leaderboardButton.showLabel();
            invitationsButton.showLabel();

            // Only the first resume after construction or onDestroy shows the ad control.
            if (!adShown) {
                app.getAdmobControl().show();
                adShown = true;
            }

            // The status reads the loading string until a later setStatus call replaces it.
            statusText.truncate(0);
            statusText.appendString(getString(R.string.loading));
            app.activity.loadBestScore();
        }
    }

    @Override
    public void onDestroy() {
        adShown = false;
        super.onDestroy();
    }

    public void setStatus(String str) {
        statusText.truncate(0);
        statusText.appendString(str);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        loaded = false;
        TexManager.INSTANCE.startLoading(assetNames);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glViewport(0, 0, app.getWidth(), app.getHeight());

        // Orthographic projection over a fixed 800x600 area
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 800, 0, 600, 1, -1);

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
    }

    @Override
    public void onStop() {
        onLeave();
        textManager = null;
        leftStrand = rightStrand = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        onLeave();
    }

    @Override
    public void onLeave() {
        synchronized (this) {
            app.touchHandler.setPressed(false);

            backButton.hide();
            titleText.unregister();
            statusText.unregister();

            matchRankedButton.hideLabel();
            matchSkirmishButton.hideLabel();
            leaderboardButton.hideLabel();
            invitationsButton.hideLabel();
        }
    }

    @Override
    public void onHide() {
        onEnter();
    }

    @Override
    public void drawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Same loading flow as the options screen; on the frame where loading completes, the
        // backdrop and strands are drawn once for that frame.
        if (!loaded) {
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            if (TexManager.INSTANCE.loadStep(gl, this)) {
                onResume();
                gl.glDisable(GL10.GL_TEXTURE_2D);
                topBackdrop.draw(gl);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                leftStrand.draw(gl);
                rightStrand.draw(gl);
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisable(GL10.GL_DITHER);
            } else {
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                TexManager.INSTANCE.draw(gl);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            }
        } else {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            // Draw order runs from the opaque backdrop to the left drawer, the strands, the
            // translucent bottom backdrop, the buttons and finally the alternate drawer pass; the
            // quads are drawn with texturing off.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            topBackdrop.draw(gl);
            gl.glEnable(GL10.GL_TEXTURE_2D);

            app.leftDrawer.drawNormal(gl);
            leftStrand.draw(gl);
            rightStrand.draw(gl);

            gl.glDisable(GL10.GL_TEXTURE_2D);
            bottomBackdrop.draw(gl);
            gl.glEnable(GL10.GL_TEXTURE_2D);

            matchRankedButton.draw(gl);
            matchSkirmishButton.draw(gl);
            leaderboardButton.draw(gl);
            invitationsButton.draw(gl);

            app.leftDrawer.drawAlt(gl);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
    }

    @Override
    public void onTick(long sTime) {
        synchronized (this) {
            touchX = app.touchHandler.getTouchX();
            touchY = app.touchHandler.getTouchY();
            touchDown = app.touchHandler.isPressed();

            // All five checks use the touch values read above, so clearing the pressed flag after
            // a hit only affects later ticks, not the checks still to come in this one.
            if (matchRankedButton.handleTouch(touchX, touchY, touchDown)) {
                app.touchHandler.setPressed(false);
                app.activity.startQuickMatch();
            }

            if (matchSkirmishButton.handleTouch(touchX, touchY, touchDown)) {
                app.touchHandler.setPressed(false);
                app.activity.showOpponentPicker();
            }

            if (leaderboardButton.handleTouch(touchX, touchY, touchDown)) {
                app.touchHandler.setPressed(false);
                app.activity.showLeaderboard();
            }

            if (invitationsButton.handleTouch(touchX, touchY, touchDown)) {
                app.touchHandler.setPressed(false);
                app.activity.showInvitationInbox();
            }

            if (backButton.onTouch(touchX, touchY, touchDown)) {
                app.touchHandler.setPressed(false);
                app.gameThread.pendingAction = -1;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always accepted here; the press is cleared first.
        synchronized (this) {
            app.touchHandler.setPressed(false);
            return true;
        }
    }

    /**
     * Writes the invitation count in brackets into the invitations label, so 3 becomes "(3)".
     */
    public void showInvitationCount(int count) {
        invitationsButton.label.truncate(0);
        invitationsButton.label.appendString("(" + count + ")");
    }
}
