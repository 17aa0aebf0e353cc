/*
 * Clears level 1 and then leaves level 2 through the pause menu. It then starts a new game over
 * the saved one and checks the level select's cursor, its wrap-round and the score of the new
 * game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class LevelSelectTest {

	@Test
	public void aNewGameOverASavedOneStartsFromAnyLevelReached() {
		toMainMenu(false);
		newGame();
		clearFirstLevel();
		toPlay();
		press(RIGHT_SOFT);
		waitFor("the pause menu", () -> menu() == 2);
		choose(13);
		press(LEFT_SOFT);
		waitFor("the main menu", () -> menu() == 0 && !GameMenuCanvas.inMenu);

		// Item 1 is New game. With a game saved it asks first, and the left soft key answers Yes.
		choose(1);
		press(LEFT_SOFT);
		assertEquals("Yes drops the saved game", 0, GameMenuCanvas.saveData[8]);
		waitFor("the level select", () -> menu() == 12);
		assertEquals("it opens on the last level reached", 2, GameMenuCanvas.selectedLevel);
		press(RIGHT);
		assertEquals("and wraps round", 1, GameMenuCanvas.selectedLevel);
		press(LEFT);
		assertEquals(2, GameMenuCanvas.selectedLevel);
		press(FIRE);
		toPlay();
		assertEquals(1, GameMenuCanvas.currentLevel);
		assertEquals("a new game's score", 0, GameMenuCanvas.gameScore);
	}
}
