/*
 * Frame animation whose advance() moves at most one frame per call, with each frame keeping its
 * own duration. The reversing flag means stepping forward: restart() sets it. Looping ping-pongs
 * back from the last frame, repeat restarts at frame 0 or turns again at frame 0, and otherwise
 * the animation finishes. Example, 3 frames, looping without repeat: 0, 1, 2, 1, 0, then finished.
 */
package com.evvavo.blobbyvolley.ui;

import com.evvavo.blobbyvolley.game.GameView;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class Animation extends ScreenElement {

	public LinkedList<TexturedQuad> frames = new LinkedList<TexturedQuad>();
	public LinkedList<Integer> frameDurations = new LinkedList<Integer>();
	int frameCount = 0;

	boolean reversing;

	boolean playing = false;
	private boolean looping;
	private boolean repeat;
	public boolean visible = true;
	public boolean visibleAtStart;

	long elapsed = 0;
	int currentFrame;
	public boolean finished;

	public Animation(GameView screen, boolean looping, boolean repeat,
			boolean visibleAtStart) {
		super(screen);
		this.looping = looping;
		this.repeat = repeat;
		this.visibleAtStart = visibleAtStart;

		currentFrame = 0;

	}

	/**
	 * Each new frame is placed at the current position; setPosition later moves every frame.
	 */
	public void addFrame(TexturedQuad frame, int duration) {
		frames.add(frame);
		frame.setPosition(posX, posY);
		frameDurations.add(duration);
		frameCount++;
	}

	public void advance(long ms) {
		if(finished){
			return;
		}
		if(!playing){
			return;
		}
		
		elapsed += ms;

		// The test is strictly greater, so a frame lasts until its duration is exceeded. Leftover
		// time carries over, but it never skips more than one frame per call.
		if (elapsed > frameDurations.get(currentFrame)) {
			elapsed -= frameDurations.get(currentFrame);

			if (currentFrame == frameCount - 1) {
				// last frame reached
				if (looping) {
					reversing = false;
					currentFrame--;
				} else if (repeat) {
					currentFrame = 0;
					visible = true;
				} else {
					finished = true;
					visible = true;
				}
			} else if (currentFrame == 0 && !reversing) {
				// first frame reached while stepping backwards
				if (repeat) {
					reversing = true;
					currentFrame++;
					visible = true;
				} else {
					finished = true;
					visible = true;
				}

			} else {
				if (reversing) {
					currentFrame++;
				} else {
					currentFrame--;
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (playing) {
			frames.get(currentFrame).draw(gl);
		}
	}

	public void restart() {
		currentFrame = 0;
		elapsed = 0;
		// true makes the first steps go forward from frame 0.
		reversing = true;
		finished = false;
		playing = true;
		visible = visibleAtStart;
	}

	public void stop() {
		playing = false;
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		for (TexturedQuad frame : frames) {
			frame.setPosition(x, y);
		}
	}

}
