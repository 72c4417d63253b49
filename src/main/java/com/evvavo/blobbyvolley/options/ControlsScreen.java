/*
 * Lets the player choose a steering mode (slider, tilt sensor or on-screen arrows) and edit that
 * mode's options, writing each choice straight into Settings2. The screen has three pages: the
 * main page, a sensor-threshold page and a keyboard page, chosen by the thresholdsOpen and
 * keyboardOpen flags. Every page or mode change follows the same order: hide() takes down every
 * widget, the flags or controlMode are updated, and show() brings up only what the new page and
 * mode need. onTouch, draw, show and hide all lock this instance, so a draw cannot run in the
 * middle of a page switch made during a touch.
 */
package com.evvavo.blobbyvolley.options;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.render.arrows.ArrowManager;
import com.evvavo.blobbyvolley.ui.Checkbox;
import com.evvavo.blobbyvolley.ui.LabelButton;
import com.evvavo.blobbyvolley.ui.RadioGroup;
import com.evvavo.blobbyvolley.ui.SliderControl;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

public class ControlsScreen
{

    /**
     * Supplies the shared drawer used by the widgets here and the activity that localize reads
     * strings from.
     */
    public GameView host;

    private LabelButton backButton;
    private LabelButton setThresholdsButton;

    private TexturedQuad splashImage;

    private ArrowManager arrowsScreen;

    private TextBlock jumpingTypeLabel;
    private RadioGroup touchOrRotateToggle;
    private TextBlock sensitivityLabel;

    private TextBlock sliderHeightLabel;
    private SliderControl sliderHeightSlider;

    private RadioGroup controlModeToggle;

    /**
     * Remembers the sensor jump style, so choosing the sensor button again restores steering code
     * 2 or 3 instead of a fixed default.
     */
    private boolean rotatePhone = false;
    private Checkbox jumpWhenCheckBox;
    private TexturedQuad helpIcon;

    private LabelButton keyboardButton;

    /**
     * thresholdsOpen is checked first, then keyboardOpen, and the main page handles input and
     * drawing only when both are false.
     */
    private boolean thresholdsOpen = false;
    private boolean keyboardOpen = false;

    SensorThresholdScreen thresholdsScreen;

    KeyboardScreen keyboardScreen;

    public ControlsScreen(Scene scene)
    {
        // host must be set before any localize call below, because localize reads strings through
        // host.activity.
        host = scene.app;
        backButton = new LabelButton(scene.app.leftDrawer,
                scene.getString(R.string.back), 780, 540,
                (short) 1, true);

        setThresholdsButton = new LabelButton(scene.app.leftDrawer,
                localize(R.string.set_thresholds), 20, 450,
                (short) -1, true);

        thresholdsScreen = new SensorThresholdScreen(scene);

        splashImage = new TexturedQuad(410, 260, 330, 170, 887f / 1000f,
                TexManager.INSTANCE.getTexture("splash"));

        helpIcon = new TexturedQuad(60, 60, 10, 530, 1 / 2f,
                TexManager.INSTANCE.getTexture("help_icon"));

        keyboardButton = new LabelButton(scene.app.leftDrawer, scene.getString(R.string.keyboard), 80, 537, (short) -1,
                true);

        keyboardScreen = new KeyboardScreen(scene);

        // steering codes: 0 slider, 1 arrows, 2 sensor with touch jump, 3 sensor with rotation jump
        if (Settings2.INSTANCE.steering == 2)
        {
            // For sensor steering the jump style is part of the steering code, so rotatePhone is
            // recovered from it here; codes outside 0..3 match no branch and keep controlMode at
            // its initial sliderMode.
            rotatePhone = false;
            controlMode = sensorMode;
        }
        else if (Settings2.INSTANCE.steering == 3)
        {
            rotatePhone = true;
            controlMode = sensorMode;
        }
        else if (Settings2.INSTANCE.steering == 0)
        {
            controlMode = sliderMode;
        }
        else if (Settings2.INSTANCE.steering == 1)
        {
            controlMode = arrowsMode;
        }

        // The buttons are added in the order slider, sensor, arrows, so their indices equal
        // sliderMode, sensorMode and arrowsMode; show() relies on this when it selects
        // controlMode, and onTouch relies on it when it switches on the returned index.
        controlModeToggle = new RadioGroup(3, host.leftDrawer);
        controlModeToggle.addButton(scene, localize(R.string.slider), 20,
                110, false);

        controlModeToggle.addButton(scene, localize(R.string.sensor),
                270, 110, false);

        controlModeToggle.addButton(scene, scene.getString(R.string.arrows),
                520, 110, false);

        controlModeToggle.setButtonWidth(0, 230);
        controlModeToggle.setButtonWidth(1, 230);
        controlModeToggle.setButtonWidth(2, 230);

        sliderHeightLabel = new TextBlock(host.leftDrawer, 20,
                (short) -1, false);
        sliderHeightLabel.appendString(localize(R.string.slider_height));
        sliderHeightLabel.setOrigin(20, 240);
        sliderHeightLabel.fitToWidth(290);

        // Used by slider mode for the jump height; show() also loads it from accelMove in sensor
        // mode.
        sliderHeightSlider = new SliderControl("slider", 250, 40, 20, 303, 0.04f);

        sensitivityLabel = new TextBlock(host.leftDrawer, 30,
                (short) -1, false);
        sensitivityLabel.appendString(localize(R.string.steering_sensitivity));
        sensitivityLabel.setOrigin(20, 160);

        // Shares its origin with sliderHeightLabel; show() registers only one of the two,
        // depending on the mode.
        jumpingTypeLabel = new TextBlock(host.leftDrawer, 30,
                (short) -1, false);
        jumpingTypeLabel.appendString(localize(R.string.jumping_type));
        jumpingTypeLabel.setOrigin(20, 240);

        touchOrRotateToggle = new RadioGroup(2, host.leftDrawer);
        touchOrRotateToggle.addButton(scene,
                localize(R.string.touch_screen), 20, 300, false);
        touchOrRotateToggle.addButton(scene,
                localize(R.string.rotate_phone), 390, 300, false);
        touchOrRotateToggle.setButtonWidth(0, 350);
        touchOrRotateToggle.setButtonWidth(1, 350);

        // The checked state is reloaded from jumpOverSlide at the start of every show(), so
        // changes made elsewhere appear whenever the page is rebuilt.
        jumpWhenCheckBox = new Checkbox(scene.app.leftDrawer,
                localize(R.string.jump_when), 20, 440, false);
        jumpWhenCheckBox.setChecked(Settings2.INSTANCE.jumpOverSlide);
        jumpWhenCheckBox.setWidth(760);

        arrowsScreen = new ArrowManager(scene);
    }

    /**
     * Returns true when the main page is showing, which tells the caller to leave this screen;
     * otherwise it closes the open sub-page, rebuilds the main page and returns false to consume
     * the back press.
     */
    public boolean handleBack()
    {
        if (thresholdsOpen)
        {
            thresholdsOpen = false;
            hide();
            show();
            return false;
        }
        else if (keyboardOpen)
        {
            keyboardOpen = false;
            hide();
            show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the main page's back button reports a hit; a sub-page closes here
     * when its own onTouch returns true.
     */
    public boolean onTouch(float x, float y, boolean keyDown)
    {
        synchronized (this)
        {
            if (thresholdsOpen)
            {
                if (thresholdsScreen.onTouch(x, y, keyDown))
                {
                    thresholdsOpen = false;
                    hide();
                    show();
                }
            }
            else if (keyboardOpen)
            {
                if (keyboardScreen.onTouch(x, y, keyDown))
                {
                    keyboardOpen = false;
                    hide();
                    show();
                }
            }
            else
            {
                if (keyboardButton.onTouch(x, y, keyDown))
                {
                    hide();
                    keyboardOpen = true;
                    show();
                }
                if (backButton.onTouch(x, y, keyDown))
                    return true;
                // The returned index follows the order the buttons were added; any value other
                // than 0, 1 or 2 leaves the mode unchanged.
                switch (controlModeToggle.onTouch(x, y, keyDown))
                {
                case 0:
                    Settings2.INSTANCE.steering = 0;
                    hide();
                    controlMode = sliderMode;
                    show();
                    break;
                case 1:
                    // Choosing sensor keeps the last jump style: rotatePhone true maps to steering
                    // 3 and false maps to 2.
                    if (!rotatePhone)
                        Settings2.INSTANCE.steering = 2;
                    else
                        Settings2.INSTANCE.steering = 3;
                    controlMode = sensorMode;
                    hide();
                    show();
                    break;
                case 2:
                    Settings2.INSTANCE.steering = 1;
                    controlMode = arrowsMode;
                    hide();
                    show();
                    break;

                }
                if (controlMode == sliderMode)
                {
                    // Maps the slider value v to jumpSet = 550 - 50v and writes it on every touch;
                    // v = 0.5 gives 525 and v = 1 gives 500. show() applies the inverse.
                    Settings2.INSTANCE.jumpSet = -(sliderHeightSlider
                            .updateValue(
                                    x, y,
                                    keyDown) * 100f) / 2f + 550f;
                    if (jumpWhenCheckBox.handleTouch(x, y, keyDown))
                        Settings2.INSTANCE.jumpOverSlide = jumpWhenCheckBox
                                .isChecked();
                }
                else if (controlMode == sensorMode)
                {
                    // Steering and rotatePhone change here without a hide/show cycle, because the
                    // same widgets stay on screen.
                    switch (touchOrRotateToggle.onTouch(x, y, keyDown))
                    {
                    case 0:
                        rotatePhone = false;
                        Settings2.INSTANCE.steering = 2;
                        break;
                    case 1:
                        rotatePhone = true;
                        Settings2.INSTANCE.steering = 3;
                        break;
                    }

                    if (setThresholdsButton.onTouch(x, y, keyDown))
                    {
                        hide();
                        // thresholdsOpen is set after hide() because hide() clears it; show() then
                        // refreshes the threshold page and starts the accelerometer.
                        thresholdsOpen = true;
                        show();
                    }
                }
                else if (controlMode == arrowsMode)
                {
                    arrowsScreen.update();
                }
            }
            return false;
        }
    }

    /**
     * Values of controlMode, which also serve as indices into controlModeToggle.
     */
    private final int sliderMode = 0;
    private final int sensorMode = 1;
    private final int arrowsMode = 2;

    private int controlMode = sliderMode;

    /**
     * Draws only the active page: the threshold page when it is open, nothing while the keyboard
     * page is open, and otherwise the mode buttons, the widgets of the current mode and the help
     * icon.
     */
    public void draw(GL10 gl)
    {
        synchronized (this)
        {
            if (thresholdsOpen)
            {
                thresholdsScreen.draw(gl);
            }
            else if (!keyboardOpen)
            {
                controlModeToggle.draw(gl);
                if (controlMode == sensorMode)
                {
                    touchOrRotateToggle.draw(gl);
                }
                else if (controlMode == sliderMode)
                {
                    sliderHeightSlider.draw(gl);
                    splashImage.draw(gl);
                    jumpWhenCheckBox.draw(gl);
                }
                else if (controlMode == arrowsMode)
                    arrowsScreen.draw(gl);
                helpIcon.draw(gl);
            }
        }
    }

    public String localize(int id)
    {
        return host.activity.getString(id);
    }

    /**
     * Builds the current page from the flags and controlMode; hide() is expected to run first,
     * because show() only turns widgets on.
     */
    public void show()
    {
        synchronized (this)
        {
            jumpWhenCheckBox.setChecked(Settings2.INSTANCE.jumpOverSlide);
            if (thresholdsOpen)
            {
                // refresh() positions the markers and adds the page as a sensor listener before
                // startSensing() registers for accelerometer updates.
                thresholdsScreen.refresh();
                thresholdsScreen.startSensing();
            }
            else if (keyboardOpen)
            {
                keyboardScreen.show();
            }
            else
            {
                keyboardButton.show();
                backButton.show();
                controlModeToggle.showAll();
                controlModeToggle.select(controlMode);
                if (controlMode == sliderMode)
                {
                    sliderHeightLabel.register();
                    // Inverse of the mapping in onTouch: v = (550 - jumpSet) * 2 / 100, with
                    // jumpSet truncated to an int, so jumpSet 525 gives 0.5 and 512.5 gives 0.76.
                    sliderHeightSlider.setValue((550 - (int) Settings2.INSTANCE.jumpSet) * 2 / 100f);
                    jumpWhenCheckBox.showLabel();
                }
                else if (controlMode == sensorMode)
                {
                    setThresholdsButton.show();
                    // Maps accelMove from the range 0.4..2.4 onto 1..0; accelMove 1.4 gives 0.5.
                    sliderHeightSlider.setValue(1f - (Settings2.INSTANCE.accelMove - 0.4f) / 2f);

                    touchOrRotateToggle.showAll();
                    if (!rotatePhone)
                        touchOrRotateToggle.select(0);
                    else
                        touchOrRotateToggle.select(1);

                    jumpingTypeLabel.register();
                    setThresholdsButton.show();
                }
                else if (controlMode == arrowsMode)
                    arrowsScreen.show();
            }
        }
    }

    /**
     * Takes down the widgets of every mode and of both sub-pages, whichever is showing, stops the
     * accelerometer and clears thresholdsOpen; keyboardOpen is left for the caller to manage.
     */
    public void hide()
    {
        synchronized (this)
        {
            backButton.hide();
            controlModeToggle.hideAll();
            sliderHeightLabel.unregister();
            jumpingTypeLabel.unregister();
            sensitivityLabel.unregister();
            touchOrRotateToggle.hideAll();
            setThresholdsButton.hide();
            thresholdsScreen.stopSensing();
            thresholdsOpen = false;
            jumpWhenCheckBox.hideLabel();
            arrowsScreen.reset();
            setThresholdsButton.hide();
            keyboardButton.hide();

            keyboardScreen.hide();
        }
    }
}
