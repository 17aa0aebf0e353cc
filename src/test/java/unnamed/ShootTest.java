/*
 * Starts level 1, whose board holds a single pair, and fires once. It waits until no coloured tile
 * is left, expects a score, and expects gameState 5, the cleared level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class ShootTest {

	@Test
	public void shootsBothPiecesIntoTheAimedLineAndClearsTheGroup() {
		toMainMenu(false);
		newGame();
		assertEquals("level 1 holds one pair", 2, colouredTiles());
		press(FIRE);
		waitFor("the group to clear", () -> colouredTiles() == 0);
		assertTrue("the group scored", GameMenuCanvas.gameScore > 0);
		waitFor("the level to end cleared", () -> GameMenuCanvas.gameState == 5);
	}
}
