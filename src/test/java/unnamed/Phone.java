package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Runs the game's MIDlet in MicroEmulator's headless device, inside the test's JVM (with the
 * system class loader, so that the test sees the game's own static state), and presses its keys
 * as the phone hands them to the canvas.
 */
final class Phone {

	/**
	 * Codes for the arrows, fire and soft keys; digit keys are sent as their character codes, 50
	 * for 2.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	interface Condition {
		boolean holds();
	}

	static void start() {
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "128", "128",
				"unnamed.GameScreen"});
		waitFor("the sound question", () -> GameMenuCanvas.inTitle && GameMenuCanvas.inDialog);
	}

	/** Starts the game and answers the sound question and the title, as far as the main menu. */
	static void toMainMenu(boolean sound) {
		start();
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitFor("the title", () -> !GameMenuCanvas.inDialog);
		// At most 50 presses, so a title that never leaves fails in waitFor rather than looping.
		for (int i = 0; i < 50 && GameMenuCanvas.inTitle; i++) {
			press(FIRE);
		}
		waitFor("the main menu", () -> !GameMenuCanvas.inTitle && menu() == 0);
	}

	/** From the main menu: a new game at the first level, played up to the moment the player can shoot. */
	static void newGame() {
		choose(1);
		waitFor("the level select", () -> menu() == 12);
		press(FIRE);
		toPlay();
	}

	/** Shoots the first level's pieces into its one pair, which clears it. */
	static void clearFirstLevel() {
		press(FIRE);
		waitFor("level 1 cleared", () -> GameMenuCanvas.gameState == 5);
	}

	/** Presses a key through the level's intro and notices until the player can shoot, no notice is to come and the board is at rest. */
	static void toPlay() {
		waitFor("the level", () -> GameMenuCanvas.inSubMenu && GameMenuCanvas.gameState != 0);
		for (int i = 0; i < 200 && !inPlay(); i++) {
			// Only these states wait for a key.
			if (GameMenuCanvas.gameState == 1 || GameMenuCanvas.gameState == 5 || GameMenuCanvas.transitionPhase == 2) {
				press(FIRE);
			} else {
				sleep(100); // a notice still to come or tiles still moving: a key now would shoot
			}
		}
		waitFor("the level in play", Phone::inPlay);
		// One more tick of the game's clock, so that whatever the test does next acts on a running
		// level.
		int time = GameMenuCanvas.currentFrameTime;
		waitFor("the game's clock", () -> GameMenuCanvas.currentFrameTime > time);
	}

	private static boolean inPlay() {
		// In play means state 2, with no state, transition or tip queued.
		if (GameMenuCanvas.gameState != 2 || GameMenuCanvas.nextGameState != 0 || GameMenuCanvas.transitionPhase != 0
				|| GameMenuCanvas.queuedTip != 0) {
			return false;
		}
		// Every one of the 100 cells must be at rest, unshifted and flat.
		for (int i = 0; i < 100; i++) {
			GameMenuCanvas.MapTile cell = GameMenuCanvas.cells[i];
			if (cell.offsetX != 0 || cell.offsetY != 0 || cell.height != 0) {
				return false;
			}
		}
		return true;
	}

	/** Presses a key on the game's result, while it has not been left, until the name entry for the score table opens. */
	static void toNameEntry() {
		// States 6 and 7 show the result; the presses stop once a next state is queued, so none
		// lands in the name entry.
		for (int i = 0; i < 50 && (GameMenuCanvas.gameState == 6 || GameMenuCanvas.gameState == 7)
				&& GameMenuCanvas.nextGameState == 0; i++) {
			press(FIRE);
		}
		waitFor("the name entry", () -> GameMenuCanvas.active);
	}

	/** The number of coloured tiles (plain or bonus) on the board. */
	static int colouredTiles() {
		int count = 0;
		for (int i = 0; i < 100; i++) {
			// Only the ones digit is read, so a type such as 13 counts as colour 3.
			int type = GameMenuCanvas.cells[i].type % 10;
			if (type >= 1 && type <= 4) {
				count++;
			}
		}
		return count;
	}

	/** Presses and releases a key, each time waiting until the game has taken it. */
	static void press(int key) {
		// Calls the canvas directly, without going through the emulator's keypad.
		GameMenuCanvas.instance.keyPressed(key);
		taken();
		sleep(60);
		GameMenuCanvas.instance.keyReleased(key);
		taken();
		sleep(140);
	}

	private static void taken() {
		// Once the game thread is gone nothing will take the key, so that counts as taken too.
		waitFor("the game to take the key", () -> GameMenuCanvas.keyQueueSize == 0 || GameMenuCanvas.gameThread == null);
	}

	static void press(int... keys) {
		for (int key : keys) {
			press(key);
		}
	}

	/** The menu on top of the menu stack, -1 while there is none. */
	static int menu() {
		return GameMenuCanvas.menuStackTop < 0 ? -1 : GameMenuCanvas.menuStack[GameMenuCanvas.menuStackTop];
	}

	/** The item id under the cursor of the current menu. */
	static int item() {
		return GameMenuCanvas.menuItemIds[GameMenuCanvas.currentSelection];
	}

	/** Moves the cursor of the current list menu to the item and chooses it. */
	static void choose(int itemId) {
		// At most 10 steps down, so an item that is absent fails here instead of looping.
		for (int i = 0; i < 10 && item() != itemId; i++) {
			press(DOWN);
		}
		if (item() != itemId) {
			throw new AssertionError("item " + itemId + " not in menu " + menu());
		}
		press(FIRE);
	}

	/**
	 * Waits until the condition holds and still holds after the game's loop has turned once more, so
	 * that the step which made it hold (a menu being built, a key being handled) is finished.
	 */
	static void waitFor(String what, Condition condition) {
		// Fails after 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		int frame = -1;
		while (true) {
			if (!condition.holds()) {
				// A lapse starts over, so the condition must hold without a break across a frame
				// change.
				frame = -1;
			} else if (frame == -1) {
				frame = GameMenuCanvas.frameCount;
			} else if (GameMenuCanvas.frameCount != frame || GameMenuCanvas.gameThread == null) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	static byte[] record(String name) throws Exception {
		// false: a store that does not exist throws instead of being created.
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			// The game keeps each store in one record, id 1, the first id MIDP gives in a store.
			return store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
