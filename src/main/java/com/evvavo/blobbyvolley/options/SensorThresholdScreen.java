/*
 * Calibration page for tilt steering: it shows the live accelerometer tilt beside the saved move
 * and jump thresholds and lets the user store the current tilt as either threshold. Sensor
 * readings arrive through the three-float onTouch from TouchListener, which only records them. The
 * touch handler then moves the live markers, saves thresholds into Settings2 and applies the
 * smoothing window. ControlsScreen calls refresh() and then startSensing() when it opens this
 * page, and stopSensing() reverses both.
 */
package com.evvavo.blobbyvolley.options;

import android.hardware.SensorManager;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.GameView;
import com.evvavo.blobbyvolley.game.Settings2;
import com.evvavo.blobbyvolley.game.TouchListener;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.ColoredQuad;
import com.evvavo.blobbyvolley.ui.LabelButton;
import com.evvavo.blobbyvolley.ui.SliderControl;

import javax.microedition.khronos.opengles.GL10;

public class SensorThresholdScreen implements TouchListener
{

	private SensorManager sensorManager;
	private LabelButton finishButton;

	private ColoredQuad baseline;
	private ColoredQuad centerLine;

	private boolean sensorRegistered = false;
	private float latestMoveTilt;
	private float latestJumpTilt;

	private SliderControl smoothingSlider;
	private TextBlock smoothingLabel;

	private ColoredQuad liveRightMarker;
	private ColoredQuad liveLeftMarker;
	private ColoredQuad moveRightThreshold;
	private ColoredQuad moveLeftThreshold;

	/**
	 * Length of each marker quad: vertical for the move markers, horizontal for the jump markers.
	 */
	public float barLength = 30f;

	LabelButton saveJumpThresholdButton;
	private ColoredQuad jumpThresholdMarker;
	LabelButton saveMoveThresholdButton;
	private ColoredQuad liveJumpMarker;
	private int smoothingLevel;
	private float latestTiltZ;
	/**
	 * Saved thresholds, copied from Settings2 in the constructor and updated by the save buttons.
	 */
	private float jumpThreshold;
	private float moveThreshold;
	/**
	 * The smoothing window last applied to the smoother; the setting is written only when the
	 * slider produces a different level.
	 */
	private int appliedSmoothing;

	public SensorThresholdScreen(Scene scene)
	{
		this.host = scene.app;
		this.sensorManager = host.activity.sensorManager;

		finishButton = new LabelButton(scene.app.leftDrawer,
				localize(R.string.finish), 780, 540, (short) 1,
				true);

		baseline = new ColoredQuad(600, 3, 0.9f, 400, 270, (short) 1, (short) 1);
		baseline.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		centerLine = new ColoredQuad(3, 170, 0.9f, 400, 100, (short) 1, (short) 3);
		centerLine.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		liveLeftMarker = new ColoredQuad(3, barLength, 0.86f, 370, 270, (short) 1, (short) 1);
		liveLeftMarker.setColor(0.19f, 0.79f, 0.13f, 1.0f);

		liveRightMarker = new ColoredQuad(3, barLength, 0.86f, 430, 270, (short) 1, (short) 1);
		liveRightMarker.setColor(0.19f, 0.79f, 0.13f, 1.0f);

		moveLeftThreshold = new ColoredQuad(3, barLength, 0.87f, 330, 270, (short) 1, (short) 1);
		moveLeftThreshold.setColor(0.88f, 0.29f, 0.15f, 1.0f);

		moveRightThreshold = new ColoredQuad(3, barLength, 0.87f, 470, 270, (short) 1, (short) 1);
		moveRightThreshold.setColor(0.88f, 0.29f, 0.15f, 1.0f);

		jumpThresholdMarker = new ColoredQuad(barLength, 3, 0.87f, 400, 80, (short) 1, (short) 1);
		jumpThresholdMarker.setColor(0.88f, 0.29f, 0.15f, 1.0f);

		liveJumpMarker = new ColoredQuad(barLength, 3, 0.86f, 400, 200, (short) 1, (short) 1);
		liveJumpMarker.setColor(0.19f, 0.79f, 0.13f, 1.0f);

		saveMoveThresholdButton = new LabelButton(scene.app.leftDrawer,
				localize(R.string.save_mov_treshold), 20, 340, (short) -1,
				false);
		saveJumpThresholdButton = new LabelButton(scene.app.leftDrawer,
				localize(R.string.save_jump_treshold), 20, 420, (short) -1,
				false);

		smoothingLabel = new TextBlock(host.leftDrawer, 20,
				(short) -1, true);
		smoothingLabel.appendString(localize(R.string.smoothing));
		smoothingLabel.setOrigin(20, 540);
		smoothingLabel.fitToWidth(230);

		smoothingSlider = new SliderControl("slider", 200, 40, 270, 547, 0.04f);

		moveThreshold = Settings2.INSTANCE.accelMove;
		jumpThreshold = Settings2.INSTANCE.accelTilt;
		appliedSmoothing = host.activity.smoother.windowSize;
	}

	GameView host;

	public void refresh()
	{
		synchronized (this)
		{
			saveJumpThresholdButton.show();
			saveMoveThresholdButton.show();

			// The offset from the center at x 400 is moveThreshold / 2.4 * 280, because 1 - (2.4 -
			// t) / 2.4 equals t / 2.4; t = 1.2 puts the markers at 260 and 540, and t = 2.4 puts
			// them at 120 and 680.
			moveLeftThreshold.setPosition(400f
					- (1f - (2.4f - moveThreshold) / 2.4f) * 280, 270);
			moveRightThreshold.setPosition(400f
					+ (1f - (2.4f - moveThreshold) / 2.4f) * 280, 270);

			// Inverse of the slider mapping in onTouch: a window size of 6 gives 0.5.
			smoothingSlider.setValue((host.activity.smoother.windowSize - 2f) / 8f);
			smoothingLabel.register();
			finishButton.show();

			// The jump marker's height is 270 - (10 - threshold) * 16, so a threshold of 10 sits
			// on the baseline at 270 and a threshold of 5 sits at 190.
			jumpThresholdMarker.setPosition(
					400,
					270f
							- ((10f - jumpThreshold) / 1f)
							* 16f);

			host.activity.addSensorListener(this);
		}
	}

	/**
	 * sensorRegistered lets stopSensing unregister only after a matching register, because
	 * stopSensing runs on every ControlsScreen.hide().
	 */
	public void startSensing()
	{
		sensorRegistered = true;
		sensorManager.registerListener(host.activity, host.activity.accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopSensing()
	{
		synchronized (this)
		{
			saveJumpThresholdButton.hide();
			saveMoveThresholdButton.hide();
			host.activity.removeSensorListener(this);
			if (sensorRegistered)
				sensorManager.unregisterListener(host.activity);
			sensorRegistered = false;
			smoothingLabel.unregister();
			finishButton.hide();
		}
	}

	public void draw(GL10 gl)
	{
		synchronized (this)
		{
			// The colored quads are drawn with texturing off; texturing is turned back on before
			// the slider and stays on afterwards.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			baseline.draw(gl);
			centerLine.draw(gl);

			moveLeftThreshold.draw(gl);
			moveRightThreshold.draw(gl);

			liveLeftMarker.draw(gl);
			liveRightMarker.draw(gl);

			jumpThresholdMarker.draw(gl);
			liveJumpMarker.draw(gl);

			gl.glEnable(GL10.GL_TEXTURE_2D);
			smoothingSlider.draw(gl);
		}
	}

	/**
	 * The live markers move only here, on touch events, using the latest stored readings; the
	 * sensor callback changes no widgets. Returns true only for the finish button.
	 */
	public boolean onTouch(float x, float y, boolean keyDown)
	{
		synchronized (this)
		{
			if (finishButton.onTouch(x, y, keyDown))
				return true;

			if (saveJumpThresholdButton.onTouch(x, y, keyDown))
			{
				jumpThreshold = latestJumpTilt;
				Settings2.INSTANCE.accelTilt = latestJumpTilt;
				jumpThresholdMarker.setPosition(
						400,
						270f
								- ((10f - jumpThreshold) / 1f)
								* 16f);
			}
			if (saveMoveThresholdButton.onTouch(x, y, keyDown))
			{
				moveThreshold = latestMoveTilt;
				Settings2.INSTANCE.accelMove = latestMoveTilt;

				moveLeftThreshold.setPosition(400f
						- (1f - (2.4f - moveThreshold) / 2.4f) * 280, 270);
				moveRightThreshold.setPosition(400f
						+ (1f - (2.4f - moveThreshold) / 2.4f) * 280, 270);
			}

			liveLeftMarker.setPosition(400f - (1f - (2.4f - latestMoveTilt) / 2.4f)
					* 280, 270);
			liveRightMarker.setPosition(400f + (1f - (2.4f - latestMoveTilt) / 2.4f) * 280,
					270);

			liveJumpMarker.setPosition(400,
					270f - ((10f - latestJumpTilt) / 1f) * 16f);

			// The slider value v becomes window size (int)(v * 8) + 2, from 2 at v = 0 to 10 at v
			// = 1; v = 0.5 gives 6.
			smoothingLevel = (int) (smoothingSlider.updateValue(x, y, keyDown) * 8f) + 2;

			if (smoothingLevel != appliedSmoothing)
			{
				Settings2.INSTANCE.smoothing = smoothingLevel;
				appliedSmoothing = smoothingLevel;
				host.activity.smoother.setWindowSize(appliedSmoothing);
			}

			return false;
		}
	}

	/**
	 * Sensor callback: the absolute x reading becomes the jump tilt and the absolute y reading
	 * becomes the move tilt, clamped to 0.4..2.4 so the live move markers stay between offsets of
	 * about 47 and 280.
	 */
	@Override
	public void onTouch(float xLandscape, float yPortrait, float zRoughlyScreen)
	{
		latestJumpTilt = Math.abs(xLandscape);

		latestMoveTilt = Math.abs(yPortrait);

		latestTiltZ = zRoughlyScreen;

		if (latestMoveTilt > 2.4f)
			latestMoveTilt = 2.4f;
		if (latestMoveTilt < 0.4f)
			latestMoveTilt = 0.4f;
	}

	public String localize(int id)
	{
		return host.activity.getString(id);
	}
}
