/*
 * Runs the pause screen of a two-device Bluetooth match and keeps both devices in step. Incoming
 * messages show up as rising counters in BluetoothController.ackCounters; progress holds the last
 * value seen for each slot, and handleTouch treats any rise in slots 9 to 12 as a new event.
 * showMenu enters the menu and syncs progress, handleTouch then drives both modes (the menu, and a
 * ready screen where each side confirms before play resumes), draw renders whichever mode is
 * current, and onBack handles the back key. draw and handleTouch lock the instance, so a frame
 * sees mode and flags from one complete touch pass.
 */
package com.evvavo.blobbyvolley.game;

import com.evvavo.blobbyvolley.bluetooth2.BluetoothController;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.render.GameScene;
import com.evvavo.blobbyvolley.ui.AnimatedSprite;
import com.evvavo.blobbyvolley.ui.Button;
import com.evvavo.blobbyvolley.ui.ColoredQuad;
import com.evvavo.blobbyvolley.ui.LabelButton;
import com.evvavo.blobbyvolley.ui.SliderControl;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PauseMenu {

    /**
     * Last seen value of each ackCounters slot; only slots 9 to 12 are compared in this class.
     */
    int[] progress;
    private int index;

    /**
     * Constant variables, which lets them serve as case labels in draw and handleTouch.
     */
    private final int menuState = 0;

    private final int readyState = 1;

    private GameScene game;

    String windowTextureName = "BTPauseWindow";

    Button resumeButton;
    Button mainMenuButton;

    SliderControl volumeSlider;
    TexturedQuad volumeLabel;

    private float[] quadVertices;
    private FloatBuffer quadBuffer;

    private float[] buttonVertices;
    private FloatBuffer buttonBuffer;

    ColoredQuad background;

    LabelButton pressPrompt;
    TextBlock waitingText;
    TextBlock readyText;
    TextBlock opponentReadyText;

    private AnimatedSprite loadingLeft;
    private AnimatedSprite loadingRight;

    /**
     * readySent means this device pressed the prompt and sent slot 11; opponentReady means slot 11
     * arrived from the other device. Each lapses after 10 seconds.
     */
    private boolean readySent;
    private boolean opponentReady;

    /**
     * System.nanoTime readings taken when each ready state began, used for the 10-second expiry.
     */
    private long readyStartNanos;
    private long waitStartNanos;

    /**
     * Added to the y of the menu widgets in layout, moving them 50 pixels down from their
     * constructor positions.
     */
    float slideOffset=50;

    /**
     * Holds menuState or readyState.
     */
    private int mode = 0;

    public PauseMenu(GameScene g) {
        game = g;

        // Every slot starts at 1, so a counter must reach 2 before it is first acted on.
        // localAck is also set to 1 here.
        progress = new int[15];
        index = 0;
        while (index < 15) {
            progress[index] = 1;
            game.localAck = 1;
            index++;
        }

        mainMenuButton = new Button("mainmenu", 300, 75, 450, 400, 0.04f);
        resumeButton = new Button("resumegame", 300, 75, 450, 120, 0.04f);

        volumeSlider = new SliderControl("slider", 250, 45, 475, 270, 0.04f);
        volumeLabel = new TexturedQuad(130, 44, 480, 210, 0.04f, TexManager.INSTANCE.getTexture("volumetxt"));
        volumeSlider.setValue(Settings2.INSTANCE.volume);

        quadVertices = new float[]{
                0, 0, 0.07f,
                0, 600, 0.07f,
                800, 0, 0.07f,
                800, 600, 0.07f};

        // OpenGL reads vertex data from a direct buffer in native byte order; 12 floats of 4 bytes
        // need 48 bytes, and position(0) rewinds after the put so drawing starts at the first
        // vertex.
        ByteBuffer vbb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        quadBuffer = vbb.asFloatBuffer();
        quadBuffer.put(quadVertices);
        quadBuffer.position(0);

        buttonVertices = new float[]{
                250, 270, 0.4f,
                250, 330, 0.4f,
                550, 270, 0.4f,
                550, 330, 0.4f};

        ByteBuffer vbb2 = ByteBuffer.allocateDirect(buttonVertices.length * 4);
        vbb2.order(ByteOrder.nativeOrder());
        buttonBuffer = vbb2.asFloatBuffer();
        buttonBuffer.put(buttonVertices);
        buttonBuffer.position(0);
		
		background = new ColoredQuad(800, 600, 0.06f, 0, 0, (short) 0, (short) 3);

        // Half-transparent black over the full 800 by 600 screen, drawn in ready mode.
        background.setColor(0.0f, 0.0f, 0.0f, 0.5f);
        game = g;
     

        pressPrompt = new LabelButton(g.app.leftDrawer,"Press when ready", 200, 270, (short) 0, 0.8f, true);
        waitingText = new TextBlock(g.app.leftDrawer, 48, (short) 0, 0.8f, true);
        readyText = new TextBlock(g.app.leftDrawer,48, (short) 0, 0.8f, true);
        opponentReadyText = new TextBlock(g.app.leftDrawer, 48, (short) 0, 0.8f, true);

        waitingText.appendString("Waiting for opponent.");
        readyText.appendString("Ready...");
        opponentReadyText.appendString("Opponent is ready.");

        loadingLeft = new AnimatedSprite(64, 64, 168, 330, 0.01f, TexManager.INSTANCE.getTexture("loading"));
        loadingRight = new AnimatedSprite(64, 64, 568, 330, 0.01f, TexManager.INSTANCE.getTexture("loading"));

        readySent = false;
        opponentReady = false;

    }

    /**
     * Returns every slot to the starting value of 1 without touching localAck.
     */
    public void reset() {
        int i;
        i = 0;
        while (i < progress.length) {
            progress[i] = 1;
            i++;
        }
    }

    /**
     * With leftSide set, the menu controls go right at x 450 and this device's ready text and
     * spinner (loadingLeft) left at 200 and 168, the opponent's (loadingRight) at 600 and 568;
     * otherwise each x is mirrored.
     */
    public void layout() {
        volumeSlider.setValue(Settings2.INSTANCE.volume);
        if (Settings2.INSTANCE.leftSide) {
            mainMenuButton.setPosition(450, 400+slideOffset);
            resumeButton.setPosition(450, 120+slideOffset);

            volumeSlider.setPosition(475, 270+slideOffset);
            volumeLabel.setPosition(480, 210+slideOffset);

            readyText.setOrigin(200, 230);
            loadingLeft.setPosition(168, 330);

            pressPrompt.setPosition(200, 280);
            waitingText.setOrigin(600, 280);

            loadingRight.setPosition(568, 330);
            opponentReadyText.setOrigin(600, 230);
        } else {
            mainMenuButton.setPosition(50, 400+slideOffset);
            resumeButton.setPosition(50, 120+slideOffset);

            volumeSlider.setPosition(75, 270+slideOffset);
            volumeLabel.setPosition(80, 210+slideOffset);

            readyText.setOrigin(600, 230);
            loadingLeft.setPosition(568, 330);

            pressPrompt.setPosition(600, 280);
            waitingText.setOrigin(200, 280);

            loadingRight.setPosition(168, 330);
            opponentReadyText.setOrigin(200, 230);
        }
    }
	
	public void hideTexts() {
         readyText.unregister();
         opponentReadyText.unregister();
         pressPrompt.hide();
         waitingText.unregister();
     }

    public void draw(GL10 gl) {
        synchronized(this) {
        switch (mode) {
            case menuState:
                //draw the window
                gl.glColor4f(0.0f, 0.0f, 0.0f, 0.3f);
                // Four vertices as a triangle strip form two triangles covering 0..800 by 0..600;
                // texturing is switched on only for the buttons and slider and switched off again
                // before leaving.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, quadVertices.length / 3);
                gl.glEnable(GL10.GL_TEXTURE_2D);


                mainMenuButton.draw(gl);
                resumeButton.draw(gl);

                volumeSlider.draw(gl);
                volumeLabel.draw(gl);

                gl.glDisable(GL10.GL_TEXTURE_2D);

                break;
            case readyState:
                // Ready mode leaves texturing enabled on return; a spinner appears only for each
                // side that is ready.
                gl.glDisable(GL10.GL_TEXTURE_2D);
                background.draw(gl);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                if (readySent)
                    loadingLeft.draw(gl);
                if (opponentReady)
                    loadingRight.draw(gl);
                break;
        }
      }
    }

    /**
     * Polls incoming messages, then handles the touch. Slot 9 updates localAck and cancels the
     * opponent's ready; 11 marks the opponent ready; 12 closes the screen. Outgoing messages use
     * the same writePacket, writeNumber, sendPacket sequence with the slot number.
     */
    public void handleTouch(float x, float y, boolean pressed) {
      synchronized(this) {
        switch (mode) {
            case menuState:
                // react to every counter that advanced since it was last seen
                index = 9;
                while (index <= 12) {
                    if (progress[index] < BluetoothController.INSTANCE.ackCounters[index]) {
                        switch (index) {
                            case 9:
                                // Slot 9 cancels any pending opponent ready and copies its counter
                                // into game.localAck.
                                if (opponentReady) {
                                    opponentReady = false;
                                }
                                game.localAck = BluetoothController.INSTANCE.ackCounters[index];
                                break;
                            case 10:
                                // While this device is still in the menu, a start message (10) is
                                // answered by resending the pause message (9).
                                BluetoothController.INSTANCE.writePacket(9, 8);
                                BluetoothController.INSTANCE.writeNumber(1, (short) 2, 9);
                                BluetoothController.INSTANCE.sendPacket(9);
                                break;

                            case 11:
                                opponentReady = true;
                                waitStartNanos = System.nanoTime();
                                break;
                            case 12:
                                // The other device left: close this screen, stop Bluetooth, set
                                // the Bluetooth menu panel to state 5 and persist achievements;
                                // the same steps recur in ready mode and in showMenu.
                                hideTexts();
								game.app.popScreen();
                                BluetoothController.INSTANCE.stop();
								game.app.bluetoothScreen.menuPanel.setState(5);
                                AchievementStore.INSTANCE.save(game.app.getContext());
                                break;
                            default:
                                break;
                        }
                        // Storing the counter itself rather than adding one means several messages
                        // on a slot between two calls are handled as a single event.
                        progress[index] = BluetoothController.INSTANCE.ackCounters[index];

                    }
                    index++;
                }

                if (mainMenuButton.handleTouch(x, y, pressed)) {

                    // Sends the leave message (12) so the other device runs its own slot-12 exit;
                    // the 100 ms sleep blocks this thread between sending and stop().
                    BluetoothController.INSTANCE.writePacket(12, 8);
                    BluetoothController.INSTANCE.writeNumber(1, (short) 2,12);
                    BluetoothController.INSTANCE.sendPacket(12);
                   
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
					game.app.popScreen();
                    BluetoothController.INSTANCE.stop();
                    AchievementStore.INSTANCE.save(game.app.getContext());
                }

                if (resumeButton.handleTouch(x, y, pressed)) {
                    // Enters the ready screen, choosing the opponent text by whether their ready
                    // arrived while this device was still in the menu.
                    mode = readyState;
                    pressPrompt.show();

                    if(opponentReady) 
						opponentReadyText.register();
                    else 
						waitingText.register();

                }

              
			
                // The slider is polled on every call and its value written to Settings2 each time.
                Settings2.INSTANCE.volume = volumeSlider.updateValue(x, y, pressed);
				
				if (opponentReady) {
                    long waitTime = System.nanoTime();
                    // Whole seconds: nanoseconds divided by 1,000,000,000, so 10.7 s gives 10. The
                    // opponent's ready expires after 10 s.
                    long seconds = (waitTime - waitStartNanos) / 1000000000;
                    if (seconds >= 10) {
                        opponentReady = false;
                    }
                }

                break;
            case readyState:
                // Same slot loop as in menu mode, but here slot 10 resumes play and the texts are
                // swapped to match the opponent's state.
                index = 9;
                while (index <= 12) {
                    if (progress[index] < BluetoothController.INSTANCE.ackCounters[index]) {
                        switch (index) {
                            case 9:
                                if (opponentReady) {
                                    opponentReady = false;
                                    opponentReadyText.unregister();
                                    waitingText.register();
									
                                }
                                game.localAck = BluetoothController.INSTANCE.ackCounters[index];
                                break;

                            case 10:
                                // The opponent confirmed the start: mode returns to menu for the
                                // next pause, game.finished is cleared and the touch handler is
                                // reset to the steering mode from Settings2.
                                mode = menuState;
								 hideTexts();
								game.finished=false;
								game.app.touchHandler.reset();
								game.app.touchHandler.setMode(Settings2.INSTANCE.steering);
                                break;

                            case 11:
                                opponentReady = true;
                                opponentReadyText.register();
                                waitingText.unregister();
                                waitStartNanos = System.nanoTime();
                                break;

                            case 12:
                                hideTexts();
								game.app.popScreen();
                                BluetoothController.INSTANCE.stop();
								game.app.bluetoothScreen.menuPanel.setState(5);
                                AchievementStore.INSTANCE.save(game.app.getContext());
                                break;
                            default:
                                break;
                        }
                        progress[index] = BluetoothController.INSTANCE.ackCounters[index];
                    }
                    index++;
                }

                // Both sides ready: send start (10) and resume locally with the slot-10 steps.
                // Running after the slot loop, a ready that arrives in this call while readySent
                // is set resumes at once.
                if (readySent&&opponentReady) {
                    BluetoothController.INSTANCE.writePacket(10, 8);
                    BluetoothController.INSTANCE.writeNumber(1, (short) 2, 10);
                    BluetoothController.INSTANCE.sendPacket(10);
                    readySent = false;
                    opponentReady = false;
					hideTexts();
					 mode = menuState;
					 game.finished=false;
					 game.app.touchHandler.reset();
					 game.app.touchHandler.setMode(Settings2.INSTANCE.steering);
                }
                if (readySent) {
                    // The spinner moves one frame per handleTouch call, not per draw.
                    loadingLeft.advance();
                    long waitTime = System.nanoTime();
                    long seconds = (waitTime - readyStartNanos) / 1000000000;
                    // Without an opponent ready, this device's ready lapses and the prompt
                    // returns: pressed at 0 s and still alone at 10.2 s gives seconds 10.
                    if (seconds >= 10) {
                        readySent = false;
                        readyText.unregister();
                        pressPrompt.show();
                    }
                } else {
                    // The prompt responds only while no ready is pending, so a second press cannot
                    // resend slot 11.
                    if (pressPrompt.onTouch(x, y, pressed)) {
                        readySent = true;
                        readyText.register();
                        pressPrompt.hide();
                        readyStartNanos = System.nanoTime();
                        BluetoothController.INSTANCE.writePacket(11, 8);
                        BluetoothController.INSTANCE.writeNumber(1, (short) 2, 11);
                        BluetoothController.INSTANCE.sendPacket(11);
                    }
                }
                if (opponentReady) {
                    loadingRight.advance();
                    long waitTime = System.nanoTime();
                    long seconds = (waitTime - waitStartNanos) / 1000000000;
                    if (seconds >= 10) {
                        opponentReady = false;
                        opponentReadyText.unregister();
                        waitingText.register();
                    }
                }
                break;
        }
      }
    }
	
    /**
     * Enters the menu, sending pause (9) when notifyOpponent is true; the 100 ms sleep comes
     * before the state reset.
     */
    public void showMenu(boolean notifyOpponent) {
        layout();
		
        if (notifyOpponent) {
            BluetoothController.INSTANCE.writePacket(9, 8);
            BluetoothController.INSTANCE.writeNumber(1, (short) 2, 9);
            BluetoothController.INSTANCE.sendPacket(9);
        }

        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        mode = menuState;
        readySent = false;
        opponentReady = false;
        hideTexts();

        // Slots 9 to 11 take the current counters so events from before this pause are not
        // replayed; slot 12 stays out of the loop so a leave that already arrived is still caught
        // below.
        index = 9;
        while (index < 12) {
            progress[index] = BluetoothController.INSTANCE.ackCounters[index];
            index++;
        }
        game.localAck = BluetoothController.INSTANCE.ackCounters[9];

        if (progress[12] < BluetoothController.INSTANCE.ackCounters[12]) {
            progress[12] = BluetoothController.INSTANCE.ackCounters[12];
			game.app.popScreen();
            BluetoothController.INSTANCE.stop();
			game.app.bluetoothScreen.menuPanel.setState(5);
            AchievementStore.INSTANCE.save(game.app.getContext());
        }

    }

    /**
     * In ready mode, back withdraws this device's ready by sending 9, which clears opponentReady
     * on the other side, and returns false. In menu mode it sends leave (12), waits 300 ms, stops
     * Bluetooth, saves achievements and returns true; the screen is not popped in this method.
     */
    public boolean onBack() {
        boolean handled = false;
        if (mode == readyState) {
            mode = menuState;

            BluetoothController.INSTANCE.writePacket(9, 8);
            BluetoothController.INSTANCE.writeNumber(1, (short) 2, 9);
            BluetoothController.INSTANCE.sendPacket(9);

            readySent = false;
            hideTexts();
        } else {
          
			BluetoothController.INSTANCE.writePacket(12, 8);
            BluetoothController.INSTANCE.writeNumber(1, (short) 2,12);
            BluetoothController.INSTANCE.sendPacket(12);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
			
            hideTexts();
            BluetoothController.INSTANCE.stop();
            AchievementStore.INSTANCE.save(game.app.getContext());
            handled = true;
        }
        return handled;
    }

}
