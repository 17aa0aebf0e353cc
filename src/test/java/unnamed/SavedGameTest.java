/*
 * Clears level 1 and checks the saved game: "ropt" bytes 8 and 9, and the first int of "khufurms"
 * as the score. It then quits to the main menu, turns down a new game, and continues to the same
 * level and score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class SavedGameTest {

	@Test
	public void aLevelAfterTheFirstIsKeptAndContinuedFromTheMenu() throws Exception {
		toMainMenu(false);
		newGame();
		clearFirstLevel();
		toPlay();
		int score = GameMenuCanvas.gameScore;
		assertEquals("a saved game", 1, record("ropt")[8]);
		assertEquals("at level 2", 1, record("ropt")[9]);
		assertEquals(score, new DataInputStream(new ByteArrayInputStream(record("khufurms"))).readInt());

		press(RIGHT_SOFT);
		waitFor("the pause menu", () -> !GameMenuCanvas.inSubMenu && menu() == 2);
		choose(13);
		press(LEFT_SOFT);
		waitFor("the main menu", () -> menu() == 0 && !GameMenuCanvas.inMenu);
		assertEquals("Continue is offered", 0, item());
		choose(1);
		assertEquals("a new game asks first", true, GameMenuCanvas.inDialog);
		press(RIGHT_SOFT);
		assertEquals("No keeps the saved game", 1, GameMenuCanvas.saveData[8]);
		// From New game, UP lands on Continue, which is item 0 now that a game is saved.
		press(UP);

		GameMenuCanvas.levelLabel = null; // as after a restart of the program
		press(FIRE);
		toPlay();
		assertEquals("the kept level", 1, GameMenuCanvas.currentLevel);
		assertEquals("the kept score", score, GameMenuCanvas.gameScore);
	}
}
