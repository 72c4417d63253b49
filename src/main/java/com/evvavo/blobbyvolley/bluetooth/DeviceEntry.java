/*
 * One tappable row of the Bluetooth device list: it holds a BluetoothDevice with its display name
 * and address, draws a grey border and a textured background, and keeps two text labels placed on
 * the row. DeviceList creates the entries, sorts them through compareTo, moves them with setY,
 * shows or hides their labels and forwards touches to them. onTouch reports a completed tap, and
 * deselect cancels one when the list starts dragging. Drawing, deselecting and label changes lock
 * on the entry itself.
 */
package com.evvavo.blobbyvolley.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.evvavo.blobbyvolley.R;
import com.evvavo.blobbyvolley.font.TextBlock;
import com.evvavo.blobbyvolley.game.TexManager;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.ColoredQuad;
import com.evvavo.blobbyvolley.ui.TexturedQuad;

import javax.microedition.khronos.opengles.GL10;

public class DeviceEntry  implements Comparable {
	
	/**
	 * pressed marks a touch in progress; selected marks that the touch began inside this row,
	 * which is the only way to produce a tap.
	 */
	boolean pressed;
	boolean selected;
	boolean clicked;
	float tapTolerance = 0.1f;
	long lastTapTime = -1;
	float padding = 4.0f;
	private float depth = 0.98f;

	/**
	 * Orders by name, ignoring case; an argument that is not a DeviceEntry throws
	 * ClassCastException at the cast.
	 */
	@Override
	public int compareTo(Object another) {
		// sort by name
		return compareName((DeviceEntry)another);		
	}

	public DeviceEntry(Scene game, BluetoothDevice dev, float y, float h, DeviceList parent) {
		device = dev;
		this.game = game;
		name = dev.getName();
		address = dev.getAddress();				
		
		if ((name == null) || name.isEmpty())
		{
			// A missing or empty name or address becomes the localised "undefined" text wrapped in
			// angle brackets.
			name = "<" + getText(R.string.undefined) + ">";
		}
		
		if ((address == null) || address.isEmpty())
		{
			address = "<" + getText(R.string.undefined) + ">";
		}
		
		// limit it a bit so it doesn't mess all the thing up
		if (name != null)		
			if (name.length() > 15) name = name.substring(0, 15);
		
		textWidth = 0.0f;
		width = 736.0f;
		height = h;
		owner = parent;
		x = 0.0f;
		this.y = y;
		border = new ColoredQuad(width, h, depth + 0.005f, 0, y, (short) 0, (short) 3);
		border.setColor(0.73f, 0.73f, 0.73f, 1.0f);

		// Each background is 736 - 2*4 = 728 wide and starts at x 4, which leaves a 4-unit strip
		// of border on each side.
		normalBackground = new TexturedQuad(width - padding * 2, h, padding, y, depth + 0.004f, TexManager.INSTANCE.getTexture("devicebg"));
		pressedBackground = new TexturedQuad(width - padding * 2, h, padding, y, depth + 0.004f, TexManager.INSTANCE.getTexture("devicebg_down"));
		currentBackground = normalBackground;
		
		
		nameLabel = new TextBlock(game.app.rightDrawer, 30, (short) -1, 0.7f, false);
		nameLabel.appendString(name);
		nameLabel.setSpacing(0);
		addressLabel = new TextBlock(game.app.rightDrawer, 30, (short) 1, 0.6f, false);
		addressLabel.appendString(address);
		
		setPosition(x, y);				
	}
	
	public int compareName(DeviceEntry other) {
		return name.compareToIgnoreCase(other.name);
	}
	
	public void deselect() {
		synchronized (this) {
			currentBackground = normalBackground;
			selected = false;
		} 
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		nameLabel.setOrigin(x + 12, y + 12);
		// With textWidth at 0, the address origin is x + 716, 20 units inside the right edge.
		// Backgrounds stay at x = padding, so only the border and labels follow x.
		addressLabel.setOrigin(x + width - textWidth - 20, y + 12);
		border.setPosition(x, y);
		normalBackground.setPosition(padding, y);
		pressedBackground.setPosition(padding, y);
	}
	
	public void setY(float y) {
		setPosition(x, y);
	}
	
	public void showLabels() {
		synchronized (this) { 
			nameLabel.register();
			addressLabel.register();
		}
	}
	public void hideLabels() {
		synchronized (this) { 
			addressLabel.unregister();
			nameLabel.unregister();
		}
	}
	
	public float getY() {
		return y;
	}
	
	public void draw(GL10 gl) {	
		synchronized (this) {
			// Texturing is off for the plain-coloured border and back on for the background quad;
			// the labels are not drawn here.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			border.draw(gl);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			currentBackground.draw(gl); 
		}
	}
	
	/**
	 * Returns true only on a release inside the row after a touch that began inside it. A first
	 * touch outside sets pressed without selecting, so sliding in later never selects. Sliding out
	 * and back keeps selected and restores the pressed look. Any release after a press resets all
	 * flags.
	 */
	public boolean onTouch(float x, float y, boolean down) {
		
		if (down) {
			if (contains(x, y)) {
				
				if (!pressed) {
					selected = true;		
					currentBackground = pressedBackground;
					clicked = true;
				}
				if (selected) {										
					
					currentBackground = pressedBackground;
				}
			}
			else {
				currentBackground = normalBackground;
			}
			
			pressed = true;
		}
		else
		{
			
			if (pressed) {
				if (contains(x, y) && selected) {					
					pressed = false;
					selected = false;
					clicked = false;
					currentBackground = normalBackground;
					return true;
				}
				else {
					clicked = false;
					selected = false;
					pressed = false;
					currentBackground = normalBackground;
				}
			}
		}
		
		return false;
	}

	private boolean contains(float x, float y) {
		// Left and top edges are excluded and right and bottom edges included, so a row at y 100
		// with height 70 accepts y in (100, 170].
		return x > this.x && x <= this.x + width && y > this.y && y <= this.y + height;
	}
	
	public String getText(int n) {
		return game.app.activity.getString(n);
	}
	
	TexturedQuad currentBackground;
	TexturedQuad normalBackground;
	TexturedQuad pressedBackground;
	ColoredQuad border;
	
	private float x;
	private float y;
	
	private float width;
	private float height;
	
	private TextBlock nameLabel;
	private TextBlock addressLabel;
	private float textWidth;	
	
	public BluetoothDevice device;
	public String name;
	public String address;
	DeviceList owner;
	public Scene game;

}
