package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends MIDlet implements Runnable {

	private GameMenuCanvas canvas;

	protected void startApp() {
		// startApp runs again after each pause, so the canvas is set up and the game thread
		// started only the first time.
		if (canvas == null) {
			canvas = new GameMenuCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			// the game starts once the phone has shown the canvas, so that its showNotify comes before the title
			Display.getDisplay(this).callSerially(this);
		}
	}

	public void run() {
		GameMenuCanvas.gameThread.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameMenuCanvas.shutdown();
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
