package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends MIDlet {

	private GameMenuCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameMenuCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			GameMenuCanvas.gameThread.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameMenuCanvas.stop2();
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
