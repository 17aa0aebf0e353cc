/*
 * Starts the second mode (item 22), sets the score to 4000 and fills every empty cell with type 5
 * so the board is full. It then enters a name and checks "4201": 4000 at the new line's rank and
 * the final time in seconds 20 ints further on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class SecondModeEndTest {

	@Test
	public void aFullBoardEndsItAndTheScoreGoesToTheSecondTableWithTheTime() throws Exception {
		toMainMenu(false);
		choose(22);
		toPlay();
		GameMenuCanvas.gameScore = 4000;
		for (int i = 0; i < 100; i++) {
			if (GameMenuCanvas.cells[i].type == 0) {
				GameMenuCanvas.cells[i].type = 5;
			}
		}
		waitFor("the result", () -> GameMenuCanvas.gameState == 6);
		int seconds = GameMenuCanvas.finalTime / 1000;
		toNameEntry();
		// Key code 56 is MIDP's KEY_NUM8, one key of the name.
		press(56, FIRE);
		waitFor("the second mode's table", () -> menu() == 16);
		DataInputStream table = new DataInputStream(new ByteArrayInputStream(record("4201")));
		int[] scores = new int[50];
		for (int i = 0; i < 50; i++) {
			scores[i] = table.readInt();
		}
		int rank = GameMenuCanvas.currentScore;
		assertEquals(4000, scores[rank]);
		assertEquals("kept with its time", seconds, scores[rank + 20]);
		assertEquals("never kept as a saved game", 0, GameMenuCanvas.saveData[8]);
	}
}
