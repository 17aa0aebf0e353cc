/*
 * Pauses a level with the right soft key and checks that elapsedTime stands still for a second. It
 * resumes with item 12 and expects the same board with the clock going on. It then calls
 * hideNotify and showNotify directly, as the phone does when something covers the game, and
 * expects the pause menu and a resume close to the kept time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pausesAndResumesAtTheSameMomentAlsoWhenThePhoneHidesTheGame() {
		toMainMenu(false);
		newGame();
		press(RIGHT_SOFT);
		waitFor("the pause menu", () -> !GameMenuCanvas.inSubMenu && menu() == 2);
		int elapsed = GameMenuCanvas.elapsedTime;
		sleep(1000);
		assertEquals("the level's clock stands still", elapsed, GameMenuCanvas.elapsedTime);
		choose(12);
		waitFor("the level again", () -> GameMenuCanvas.inSubMenu);
		assertEquals("the same level", 0, GameMenuCanvas.currentLevel);
		assertEquals(2, colouredTiles());
		waitFor("the clock to go on", () -> GameMenuCanvas.elapsedTime > elapsed);

		// Called from the test thread, not from the device.
		GameMenuCanvas.instance.hideNotify();
		assertTrue("hidden: the loop waits", GameMenuCanvas.isPaused2);
		assertFalse("and the game is paused", GameMenuCanvas.inSubMenu);
		GameMenuCanvas.instance.showNotify();
		assertFalse(GameMenuCanvas.isPaused2);
		waitFor("the pause menu", () -> menu() == 2);
		int kept = GameMenuCanvas.elapsedTime;
		choose(12);
		waitFor("the level again", () -> GameMenuCanvas.inSubMenu);
		// The margin allows for the frames that run between reading the time and resuming.
		assertTrue("from the same moment", GameMenuCanvas.elapsedTime - kept < 1000);
	}
}
