/*
 * Starts with Yes to the sound question and checks the stored sound flag and the state of the
 * private static player, read by reflection. It also checks that the main menu is the only menu on
 * the stack and that the cursor sits on New game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughTheSoundQuestionAndTitleToTheMainMenu() throws Exception {
		Phone.toMainMenu(true);
		assertEquals("sound turned on by Yes", 1, GameMenuCanvas.saveData[0]);
		Field player = GameMenuCanvas.class.getDeclaredField("player");
		player.setAccessible(true);
		assertEquals("the title music plays", Player.STARTED, ((Player) player.get(null)).getState());
		assertEquals(0, GameMenuCanvas.menuStackTop);
		assertTrue("main menu items", GameMenuCanvas.itemCount >= 5);
		assertEquals("Continue greyed without a saved game: cursor on New game", 1, Phone.item());
	}
}
