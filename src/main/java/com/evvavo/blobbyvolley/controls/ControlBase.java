/*
 * Base class for the on-screen control panels. It holds the touch controller and game scene they
 * read, plus an X/Y offset. Its update, show, hide, draw and handleEvent hooks are all empty, so a
 * subclass overrides only those it needs.
 */
package com.evvavo.blobbyvolley.controls;

import com.evvavo.blobbyvolley.game.Player;
import com.evvavo.blobbyvolley.game.TouchController;
import com.evvavo.blobbyvolley.render.GameScene;
import com.evvavo.blobbyvolley.render.Scene;

import javax.microedition.khronos.opengles.GL10;

public class ControlBase {
	public TouchController touch;
	GameScene scene;

	/**
	 * Subclasses also write offsetX and offsetY directly, not only through the setters.
	 */
	public float offsetX;
	public float offsetY;

	public ControlBase(TouchController touch, GameScene scene) {
		this.touch = touch;
		this.scene = scene;

	}

	public void update(Player controlled) {
	};

	public void show() {

	}

	public void hide() {

	}

	public void setOffsetX(float offset) {
		this.offsetX = offset;
	}

	public void setOffsetY(float offset) {
		this.offsetY = offset;
	}

	public void draw(GL10 gl) {

	}

	public void handleEvent(Scene scene) {

	}

}
