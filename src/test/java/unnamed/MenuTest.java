/*
 * Moves the main menu's cursor, opens and leaves Options, and answers the exit question first No
 * and then Yes. Phone.waitFor also returns once gameThread is null, so the last wait ends when the
 * game stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class MenuTest {

	@Test
	public void movesThroughMenusAndConfirmsExit() {
		toMainMenu(false);
		assertEquals("Continue is greyed: the cursor starts on New game", 1, item());
		press(UP);
		assertEquals("up skips the greyed Continue and wraps to Exit", 5, item());
		press(DOWN);
		assertEquals("down wraps and skips Continue", 1, item());

		// Item 2 is Options, where the right soft key goes back.
		choose(2);
		assertEquals("Options opened", 1, menu());
		press(RIGHT_SOFT);
		assertEquals("Back returns to the main menu", 0, menu());
		assertEquals("on the item it came from", 2, item());

		press(RIGHT_SOFT);
		assertTrue("Exit asks first", GameMenuCanvas.inDialog);
		press(RIGHT_SOFT);
		assertFalse("No closes the question", GameMenuCanvas.inDialog);
		assertEquals(0, menu());

		// The right soft key opens the exit question again and the left soft key answers Yes.
		press(RIGHT_SOFT, LEFT_SOFT);
		waitFor("the program to end", () -> GameMenuCanvas.gameThread == null);
		assertNull(GameMenuCanvas.gameThread);
	}
}
