// Stand-in for the device maker's base canvas (com.alcatelonetouchx.JavaMagicGameCanvas),
// which is not served anywhere: a MIDP GameCanvas that hands key events on to the
// game's keyPressee/keyReleasee handlers.
package com.alcatelonetouchx;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class JavaMagicGameCanvas extends GameCanvas {

	protected JavaMagicGameCanvas(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}

	public abstract void keyPressee(int keyCode);

	public abstract void keyReleasee(int keyCode);

	protected void keyPressed(int keyCode) {
		keyPressee(keyCode);
	}

	protected void keyReleased(int keyCode) {
		keyReleasee(keyCode);
	}
}
