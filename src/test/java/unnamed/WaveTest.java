/*
 * Starts the second mode, where the first wave comes in at once. It then removes every coloured
 * tile by setting its type to 0 and waits for wave 2. Finally it checks that a time bonus was
 * scored and that elapsedTime fell below its earlier value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class WaveTest {

	@Test
	public void clearingEveryColourBringsTheNextWaveAndRewindsTheClock() {
		toMainMenu(false);
		choose(22);
		toPlay();
		assertEquals("the first wave came in at the start", 1, GameMenuCanvas.waveIndex);
		assertTrue(colouredTiles() > 0);
		int elapsed = GameMenuCanvas.elapsedTime;

		for (int i = 0; i < 100; i++) {
			int type = GameMenuCanvas.cells[i].type % 10;
			if (type >= 1 && type <= 4) {
				GameMenuCanvas.cells[i].type = 0;
			}
		}
		waitFor("the next wave", () -> GameMenuCanvas.waveIndex == 2 && colouredTiles() > 0);
		waitFor("the time bonus", () -> GameMenuCanvas.gameScore > 0);
		assertTrue("the clock ran back", GameMenuCanvas.elapsedTime < elapsed);
	}
}
