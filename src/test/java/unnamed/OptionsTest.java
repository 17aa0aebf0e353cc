/*
 * Opens Options with the sound on and steps the volume bar down and then past zero. After each
 * press it reads the record "ropt": byte 0 is sound, 1 vibration, 2 back-light and 3 volume.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void keepsEachOptionInTheOptionsRecord() throws Exception {
		toMainMenu(true);
		choose(2);
		assertEquals("the cursor is on the sound bar", 18, item());
		press(LEFT);
		byte[] options = record("ropt");
		assertEquals("a step down from the default volume", 40, options[3]);
		assertEquals("sound on", 1, options[0]);
		for (int i = 0; i < 5; i++) {
			press(LEFT);
		}
		assertEquals(0, record("ropt")[3]);
		assertEquals("volume 0 turns the sound off", 0, record("ropt")[0]);
		press(LEFT);
		assertEquals("below 0 the bar wraps to full", 64, record("ropt")[3]);
		press(LEFT_SOFT);
		assertEquals("the left soft key turns the sound off", 0, record("ropt")[0]);

		// DOWN moves to the next option and FIRE switches it.
		press(DOWN, FIRE);
		assertEquals("vibration off", 0, record("ropt")[1]);
		press(DOWN, FIRE);
		assertEquals("back-light off", 0, record("ropt")[2]);
	}
}
