package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughTheSoundQuestionAndTitleToTheMainMenu() {
		Phone.toMainMenu(true);
		assertEquals("sound turned on by Yes", 1, GameMenuCanvas.saveData[0]);
		assertEquals(0, GameMenuCanvas.highlight);
		assertTrue("main menu items", GameMenuCanvas.itemCount >= 5);
		assertEquals("Continue greyed without a saved game: cursor on New game", 1, Phone.item());
	}
}
