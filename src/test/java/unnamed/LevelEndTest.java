/*
 * Plays level 1 through into level 2, runs level 2's clock out, and types a two-letter name into
 * the score table. It then reads the record "4200" back to check the score and the name stored
 * there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class LevelEndTest {

	@Test
	public void clearedLevelLeadsOnAndTimeOverEndsTheGameWithANameEntry() throws Exception {
		toMainMenu(false);
		newGame();
		clearFirstLevel();
		assertEquals("level 2 unlocked", 1, GameMenuCanvas.saveData[7]);
		toPlay();
		assertEquals("on to level 2", 1, GameMenuCanvas.currentLevel);
		int score = GameMenuCanvas.gameScore;
		assertTrue("the time bonus was counted in", score > 5000);

		// Puts the clock 200 short of the level's limit, so time over comes within moments rather
		// than after a whole level.
		GameMenuCanvas.elapsedTime = GameMenuCanvas.levelTimeLimit - 200;
		waitFor("time over", () -> GameMenuCanvas.timeOver && GameMenuCanvas.gameState == 6);
		toNameEntry();
		// Key code 50 is MIDP's KEY_NUM2, and RIGHT ends a letter.
		press(50, 50, RIGHT, 50, FIRE);
		waitFor("the score table", () -> menu() == 13);
		assertEquals("the new line is highlighted", 0, GameMenuCanvas.currentScore);
		DataInputStream table = new DataInputStream(new ByteArrayInputStream(record("4200")));
		assertEquals(score, table.readInt());
		// The record holds 50 ints before its names, so skipping the other 49 reaches the first
		// name.
		table.skipBytes(49 * 4);
		assertEquals("multi-tap: 2 2 gives B, Right accepts, 2 gives A", "BA", table.readUTF());
	}
}
