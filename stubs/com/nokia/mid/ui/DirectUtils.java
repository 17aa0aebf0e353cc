// Stand-in for the Nokia UI API's DirectUtils (not served): hands out a DirectGraphics
// that draws through MIDP's Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
