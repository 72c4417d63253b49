/*
 * Tracks one pointer within a fixed rectangle. press() claims a free area for a pointer id when
 * the touch lands inside it. moveTo() updates the position only for that id and only while it
 * stays inside. release() frees the area. The last position stays readable after release, and -1
 * means no touch yet.
 */
package com.evvavo.blobbyvolley.controls;

public class TouchArea {
	public float touchX, touchY;
	public int pointerId;
	public boolean pressed;

	String name;
	float width, height, left, top;

	public TouchArea(String name, float left, float top, float width,
			float height) {
		this.name = name;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		pointerId = -1;
		touchX = -1;
		touchY = -1;

	}

	public void moveTo(int motionId, float x, float y) {
		if (motionId == pointerId && x >= left && y >= top && x < left + width
				&& y < top + height) {
			touchX = x;
			touchY = y;
		}
	}

	public void release(int motionId) {
		if (motionId == pointerId) {
			pressed = false;
			pointerId = -1;

		}
	}

	public void press(int motionId, float x, float y) {
		// only take the pointer if the area is free and the touch is inside
		if (pointerId == -1 && x >= left && y >= top && x < left + width
				&& y < top + height) {
			pointerId = motionId;
			pressed = true;
			touchX = x;
			touchY = y;
		}
	}

	public void reset() {
		pointerId = -1;
	}

	public float getTouchX() {
		return touchX;
	}

	public float getTouchY() {
		return touchY;
	}

	public boolean isPressed() {
		// reset() clears only pointerId, so the id is checked before the pressed flag.
		if (pointerId == -1) {
			return false;
		} else {
			return pressed;
		}
	}

}
