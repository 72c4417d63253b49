/*
 * Robolectric test that runs on an 800x480dp landscape mdpi configuration, starts a Game, and
 * checks that its view's current screen is the very menuScreen object and that it is loaded.
 */
package com.evvavo.blobbyvolley;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {

	@Test
	public void startsToTheLoadedMainMenu() {
		Game game = new Game().start();
		assertSame(game.view.menuScreen, game.view.currentScreen());
		assertTrue(game.view.menuScreen.loaded);
	}
}
