/*
 * A static help page that shows the left, right and up key bindings beside a back button. show()
 * and hide() toggle the button and register or unregister the three labels. onTouch reports only
 * the back button, and ControlsScreen closes this page when it returns true.
 */
package com.evvavo.blobbyvolley.options;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.LabelButton;

public class KeyboardScreen
{

	private LabelButton backButton;
	private TextBlock leftKeyLabel;
	private TextBlock rightKeyLabel;
	private TextBlock upKeyLabel;

	public KeyboardScreen(Scene scene)
	{
		this.scene = scene;
		backButton = new LabelButton(scene.app.leftDrawer,
				scene.getString(R.string.back), 780, 540, (short) 1,
				true);

		leftKeyLabel = new TextBlock(scene.app.leftDrawer, 35,
				(short) -1, true);
		leftKeyLabel.appendString(scene.getString(R.string.keyb_left));
		leftKeyLabel.setOrigin(20, 200);
		leftKeyLabel.fitToWidth(760);

		rightKeyLabel = new TextBlock(scene.app.leftDrawer, 35,
				(short) -1, true);
		rightKeyLabel.appendString(scene.getString(R.string.keyb_right));
		rightKeyLabel.setOrigin(20, 300);
		rightKeyLabel.fitToWidth(760);

		upKeyLabel = new TextBlock(scene.app.leftDrawer, 35,
				(short) -1, true);
		upKeyLabel.appendString(scene.getString(R.string.keyb_up));
		upKeyLabel.setOrigin(20, 400);
		upKeyLabel.fitToWidth(760);
	}

	Scene scene;

	/**
	 * Returns true when the back button reports a hit; every other touch is ignored.
	 */
	public boolean onTouch(float x, float y, boolean keyDown)
	{
		synchronized (this)
		{
			return backButton.onTouch(x, y, keyDown);
		}
	}

	public void show()
	{
		backButton.show();

		leftKeyLabel.register();
		rightKeyLabel.register();
		upKeyLabel.register();
	}

	public void hide()
	{
		backButton.hide();

		leftKeyLabel.unregister();
		rightKeyLabel.unregister();
		upKeyLabel.unregister();
	}
}
