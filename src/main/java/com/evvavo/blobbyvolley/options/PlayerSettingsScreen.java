/*
 * Player options page for player side, steering side, sound volume and nickname, writing each
 * change into Settings2. It runs in two states: mainState shows the option widgets, and
 * pickerState shows a TextKeyboard for editing the nickname. refresh() loads the widgets from
 * Settings2, shows them and returns to mainState. Leaving the picker, whether by confirming a name
 * or by pressing back, goes through refresh().
 */
package com.evvavo.blobbyvolley.options;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.LabelButton;
import com.evvavo.blobbyvolley.ui.RadioGroup;
import com.evvavo.blobbyvolley.ui.SliderControl;
import com.evvavo.blobbyvolley.ui.TextKeyboard;

import javax.microedition.khronos.opengles.GL10;

public class PlayerSettingsScreen
{

	public GameView host;

	private LabelButton backButton;
	private TextBlock playerSideLabel;
	private RadioGroup playerSideToggle;
	private TextBlock steeringSideLabel;
	private RadioGroup steeringSideToggle;
	private LabelButton changeNameButton;
	private TextBlock soundVolumeLabel;
	private SliderControl soundVolumeSlider;

	private TextKeyboard namePicker;

	public PlayerSettingsScreen(Scene scene)
	{
		host = scene.app;
		namePicker = new TextKeyboard(scene, host.leftDrawer);

		backButton = new LabelButton(scene.app.leftDrawer,
				scene.getString(R.string.back), 780, 540, (short) 1,
				true);

		playerSideLabel = new TextBlock(host.leftDrawer, 20,
				(short) -1, false);
		playerSideLabel.appendString(localize(R.string.player_side));
		playerSideLabel.setOrigin(20, 110);
		playerSideLabel.fitToWidth(310);

		playerSideToggle = new RadioGroup(2, host.leftDrawer);
		playerSideToggle.addButton(scene,
				localize(R.string.left), 350, 110,
				false);
		playerSideToggle.addButton(scene,
				localize(R.string.right), 530, 110,
				false);

		changeNameButton = new LabelButton(scene.app.leftDrawer,
				localize(R.string.change_name), 20, 540, (short) -1,
				true);

		steeringSideLabel = new TextBlock(host.leftDrawer, 20,
				(short) -1, false);
		steeringSideLabel.appendString(localize(R.string.steering_side));
		steeringSideLabel.fitToWidth(310);
		steeringSideLabel.setOrigin(20, 180);

		steeringSideToggle = new RadioGroup(2, host.leftDrawer);
		steeringSideToggle.addButton(scene,
				localize(R.string.left), 350, 180,
				false);
		steeringSideToggle.addButton(scene,
				localize(R.string.right), 530, 180,
				false);

		soundVolumeLabel = new TextBlock(host.leftDrawer, 20,
				(short) -1, false);
		soundVolumeLabel.appendString(localize(R.string.sound_volume));
		soundVolumeLabel.setOrigin(20, 290);

		soundVolumeSlider = new SliderControl("slider", 250, 40, 20, 353, 0.04f);

		testButton = new LabelButton(
				host.leftDrawer,
				localize(R.string.test),
				350,
				350,
				(short) -1,
				false);
	}

	LabelButton testButton;

	/**
	 * Also serves as the way back from the picker, because it hides namePicker and resets state to
	 * mainState.
	 */
	public void refresh()
	{
		if (Settings2.INSTANCE.leftSide)
			playerSideToggle.select(0);
		else
			playerSideToggle.select(1);

		if (Settings2.INSTANCE.steerFromSide)
			steeringSideToggle.select(0);
		else
			steeringSideToggle.select(1);

		soundVolumeSlider.setValue(Settings2.INSTANCE.volume);

		playerSideLabel.register();
		playerSideToggle.showAll();
		testButton.show();
		steeringSideLabel.register();
		steeringSideToggle.showAll();

		soundVolumeLabel.register();

		namePicker.hide();
		state = 0;
		changeNameButton.show();
		backButton.show();

	}

	public void hide()
	{
		playerSideToggle.hideAll();
		testButton.hide();

		soundVolumeLabel.unregister();

		playerSideLabel.unregister();

		namePicker.hide();
		changeNameButton.hide();
		backButton.hide();

		steeringSideLabel.unregister();
		steeringSideToggle.hideAll();
	}

	private final int mainState = 0;
	private final int pickerState = 1;
	private int state = 0;

	public void drawOverlay(GL10 gl)
	{
		if (state == pickerState)
		{
			namePicker.draw(gl);
		}
	}

	/**
	 * drawScreen draws namePicker's idle form and drawOverlay its full form, both only in
	 * pickerState; the option widgets are drawn only in mainState.
	 */
	public void drawScreen(GL10 gl)
	{
		if (state == pickerState)
		{
			namePicker.drawIdle(gl);
		}
		if (state == mainState)
		{
			playerSideToggle.draw(gl);
			steeringSideToggle.draw(gl);
			soundVolumeSlider.draw(gl);
		}
	}

	/**
	 * Returns true only in mainState, which tells the caller to leave the screen; in pickerState
	 * it drops the edit, returns to the main page and returns false.
	 */
	public boolean onBack()
	{
		if (state == mainState)
			return true;
		if (state == pickerState)
		{
			state = mainState;
			namePicker.hide();
			refresh();
		}

		return false;
	}

	String chosenName;

	public boolean onTouch(float x, float y, boolean keyDown)
	{

		// In pickerState the back button is never tested, because || short-circuits; in mainState
		// a hit on it skips the rest and the method returns true.
		if (state == pickerState || !backButton.onTouch(x, y, keyDown))
		{
			if (state == mainState)
			{
				// The volume is written from the slider on every main-state touch, not only when
				// the slider moves.
				Settings2.INSTANCE.volume = soundVolumeSlider
						.updateValue(
								x, y,
								keyDown);

				switch (playerSideToggle.onTouch(x, y, keyDown))
				{
				// Selecting either player side also inverts steerFromSide and moves the steering
				// toggle to match; for example, steerFromSide true becomes false and button 1 is
				// selected.
				case 0:
					Settings2.INSTANCE.leftSide = true;
					Settings2.INSTANCE.steerFromSide = !Settings2.INSTANCE.steerFromSide;
					if (Settings2.INSTANCE.steerFromSide)
						steeringSideToggle
								.select(0);
					else
						steeringSideToggle
								.select(1);
					break;
				case 1:
					Settings2.INSTANCE.leftSide = false;
					Settings2.INSTANCE.steerFromSide = !Settings2.INSTANCE.steerFromSide;
					if (Settings2.INSTANCE.steerFromSide)
						steeringSideToggle
								.select(0);
					else
						steeringSideToggle
								.select(1);
					break;
				}
				switch (steeringSideToggle.onTouch(x, y, keyDown))
				{
				case 0:
					Settings2.INSTANCE.steerFromSide = true;
					break;
				case 1:
					Settings2.INSTANCE.steerFromSide = false;
					break;
				}

				if (testButton.onTouch(x, y, keyDown))
				{
					host.soundManager.playSound(0);
				}

				if (changeNameButton.onTouch(x, y, keyDown))
				{
					// hide() also hides namePicker, and setText then loads the current nickname
					// into it for editing.
					state = pickerState;
					hide();
					namePicker.setText(Settings2.INSTANCE.nickname);
				}
			}
			else if (state == pickerState)
			{
				// handleTouch returns null while the name is still being edited; a non-null result
				// is saved as the nickname and ends picking.
				chosenName = namePicker.handleTouch(x, y, keyDown);

				if (chosenName != null)
				{
					Settings2.INSTANCE.nickname = chosenName;
					state = mainState;
					namePicker.hide();
					refresh();
				}
			}
			return false;

		}
		return true;
	}

	public String localize(int id)
	{
		return host.activity.getString(id);
	}
}
