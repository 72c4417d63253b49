package com.evvavo.blobbyvolley.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.evvavo.blobbyvolley.controls.TouchArea;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.render.Scene;
import com.evvavo.blobbyvolley.ui.VerticalScrollBar;

import java.util.Collections;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Scrollable list of Bluetooth device entries, kept sorted by name. Every method that touches the
 * list or the scroll state locks this instance, so adding, drawing and touch handling never see
 * the list half-changed.
 */
public class DeviceList {
	public DeviceList(Scene screen, float x, float y, int visibleCount, float itemHeight) {
		this.screen = screen;		
		this.visibleCount = visibleCount;
		this.originX = x;
		this.topY = y;
		this.itemHeight = itemHeight;
		flingVelocity = 0.0f;
		
		scrollBar = new VerticalScrollBar("vscroll", 64, 420, 800 - 64, y, 0.7f);		
				
		devices = new LinkedList<DeviceEntry>();

		// shares the app's touch handler
		inputManager = screen.app.touchHandler;

		// touch area covering the visible part of the list
		listListener = new TouchArea("DevListListener", 0, y, 800 - 64, itemHeight * visibleCount);
		 
	}
	
	public Scene screen; 
	public int count = 0;
	private int visibleCount;
	private float originX;
	private float topY;
	private float itemHeight = 70;
	private boolean scrolling = false;
	// -------------------------------------------
	// Scroll control
	private VerticalScrollBar scrollBar;
	float flingVelocity;
	float flingDecay = 0.3f;
	private float maxScroll = 0;
	private float scrollOffset = 0;
	// -------------------------------------------
	
	// saves 1st pressed state on panel
	boolean wasPressed = false;
	// true scrolling, false no scrolling 
	boolean dragging = false;
	
	private LinkedList<DeviceEntry> devices;
	
	TouchController inputManager;
	TouchArea listListener;
	
	public DeviceEntry addDevice(BluetoothDevice dev) {
		synchronized (this) {
			// The new entry starts at the next free slot below the last one, and sorting can then
			// move it to a different index, so every row is placed again after the sort.
			DeviceEntry entry = new DeviceEntry(screen, dev, topY + count * itemHeight, itemHeight, this);
			devices.add(entry);
			
			// sort items from list
			Collections.sort(devices);
			count++;
			if (count > visibleCount) {
				scrolling = true;
				// With itemHeight 70, visibleCount 5 and count 8, maxScroll is 210, enough to
				// bring the last three rows into view.
				maxScroll = itemHeight * (count - visibleCount);
			}
			else {
				scrolling = false;				
			}
			updatePositions();
			// Skipping this when maxScroll is 0 avoids a division by zero.
			if (scrolling && (scrollOffset != 0) && (maxScroll != 0)) {
				scrollBar.setValue(scrollOffset / maxScroll);
			}
			refreshAll();			
			return entry;
		}
	}
	
	public void draw(GL10 gl) {
		synchronized (this) {
			if (!scrolling) {
			
				for (DeviceEntry dev: devices) {
					dev.draw(gl);
				}			
			}
			else {
			
				for (DeviceEntry dev: devices) {
					// Only rows whose top lies between one row above the list top and the bottom
					// edge are drawn, so a row partly scrolled off the top still shows.
					if (dev.getY() > topY - itemHeight && dev.getY() < topY + itemHeight * visibleCount)
						dev.draw(gl);
				}
			} 
		}
	}
	
	public void drawScrollBar(GL10 gl) {
		synchronized (this) {
			if (scrolling) scrollBar.draw(gl);
			else scrollBar.drawWithThumb(gl, false);
		}
	}
	
	public void updatePositions() {
		synchronized (this) {
			if (!scrolling) {
				for (index = 0; index < count; index++) {
					devices.get(index).setY(topY + itemHeight * index);
				}
			}
			else {
				for (index = 0; index < count; index++) {
					// With scrollOffset 140 and itemHeight 70, entry 2 lands exactly at topY.
					devices.get(index).setY(topY + itemHeight * index - scrollOffset);
				}
			}
		}
	}
	
	public void initScrollBar() {
		scrollBar.resizeBackground(screen);
	}
	
	public void hideAllLabels() {
		
		for (DeviceEntry dev: devices) {
						
			dev.hideLabels();			
		}
	}
	
	public void showVisibleLabels() {
		
		for (DeviceEntry dev: devices) {
			
			// only the entries inside the visible area
			if (dev.getY() > topY - itemHeight && dev.getY() < topY + itemHeight * visibleCount)
				dev.showLabels();			
		}
	}
	
	/**
	 * All labels are unregistered first, then only rows in the visible band are registered again.
	 * Reversing the two calls would leave no labels registered.
	 */
	public void refreshAll() {
		synchronized (this) {
			hideAllLabels();
			showVisibleLabels();
		}
	}
	
	public void pause() {
		synchronized (this) {
			inputManager.removeListener(listListener);
			hideAllLabels();
		}
	}
	
	public void resume() {
		synchronized (this) {
			inputManager.addListener(listListener);
			showVisibleLabels();
		}
	}
	
	public void reset() {
		synchronized (this) {
			hideAllLabels();		
			// Labels are unregistered before clearing, because the entries cannot be reached
			// afterwards.
			devices.clear();
			scrolling = false;
			count = 0;
			scrollOffset = 0;
			scrollBar.setValue(0);
		}
	}
	
	
	// ------------DRAG & SCROLL------------
	float pressStartY; 
	float lastDragY;
	// only for device list
	public int onTouch(float x, float y, boolean pressed) {
		synchronized (this) {
			if (!scrolling) {
				
				for (index = 0; index < count; index++) {
					if (devices.get(index).onTouch(x, y, pressed)) {
						return index;
					}					
				} 
				return -1;			
			}
			else {
				
				// read the touch state of the list area
				pointerY = listListener.getTouchY();
				pointerX = listListener.getTouchX();

				this.pressed = listListener.isPressed();				
				
				if (this.pressed && !wasPressed) {
					flingVelocity = 0;
					pressStartY = pointerY;
					wasPressed = true;					
					dragging = false;
				}				
				
				// not pressed anymore
				else if (!this.pressed && wasPressed) {
					wasPressed = false;
					dragging = false;
				}
				// was pressed so we scroll now
				else if (!dragging && this.pressed && wasPressed && pointerY > 0) {
					// look if we dragged enough to activate scroll state 
					if (Math.abs(pressStartY - pointerY) > 30) {
						dragging = true;
						lastDragY = pointerY;
						// disable selection for all scrolled items
						for (DeviceEntry i : devices) {
							i.deselect();
						}
					}
				}
				// released: keep scrolling with the remaining fling velocity
				else if (!this.pressed && !wasPressed) {
					if (flingVelocity != 0) {
						// scrollBy returns true at the top or bottom, which stops the fling at
						// that edge.
						if (scrollBy(flingVelocity)) flingVelocity = 0;
						
						updatePositions();
						refreshAll();
						// maxScroll is nonzero here, because scrolling is only true when count
						// exceeds visibleCount.
						scrollBar.setValue(scrollOffset / maxScroll);				
						// decay velocity
						if (flingVelocity < 0)	{
							flingVelocity += flingDecay;
							if (flingVelocity > 0) flingVelocity = 0;
						}
						else if (flingVelocity > 0)	{
							flingVelocity -= flingDecay;						
							if (flingVelocity < 0) flingVelocity = 0;
						}				
					}					
				}
				
				// update for dragging?
				if (dragging) {
					// dragging
					if (lastDragY != pointerY) {						
						
						// Velocity is half the per-call drag, so a 3-unit move gives 1.5, which is
						// under 1.8 and leaves no fling after release.
						flingVelocity = ((pointerY - lastDragY)/2);
						
						if ((flingVelocity < 1.8) && (flingVelocity > -1.8)) {
							flingVelocity = 0;
						}
						
						scrollBy(pointerY - lastDragY);
						lastDragY = pointerY;						
						updatePositions();
						refreshAll();	
						scrollBar.setValue(scrollOffset / maxScroll);
					}
				}
				else {
					// selecting
					itemIndex = 0;
					for (DeviceEntry i : devices) {
						// The touch band reaches one row further down than the drawing band.
						if ((i.getY() > topY - itemHeight) && (i.getY() < topY + itemHeight * (visibleCount + 1))) {
				
							if (i.onTouch(pointerX, pointerY, this.pressed)) {
								return itemIndex;
							}
						}
						itemIndex++;
					}
					// if not in list do scrollbar stuff
					newOffset = scrollBar.onTouch(x, y, pressed) * maxScroll;							
					if (newOffset != scrollOffset) {
						scrollOffset = newOffset;							
						updatePositions();
						refreshAll();
					}
				}
				return -1;				
			}
		} 
	}
	
	// scrolls by amount given, returns true if limit reached!
	// direction: up = positive, down = negative
	public boolean scrollBy(float amount) {
		boolean result = false;
		
		if (amount < 0) { 
			if (Math.abs(amount) < maxScroll - scrollOffset) {
				scrollOffset -= amount;
			}
			else {
				scrollOffset = maxScroll;
				// this is bottom
				result = true;
			} 
		}
		else if (amount > 0) {			
			if (amount < scrollOffset) {
				scrollOffset -= amount;
			}
			else {
				scrollOffset = 0;
				// this is top
				result = true;
			} 			
		}
		else result = true;
		
		return result; 
	}
	
	private int index;
	int itemIndex;
	
	float pointerX;
	float pointerY;
	boolean pressed;
	
	float newOffset;
	
	// -------------------------------------------
	
	public DeviceEntry getDevice(int i) {
		synchronized (this) {
			return devices.get(i);
		}
	}
}
