// Stand-in for the Nokia UI API's DirectGraphics (not served): fillTriangle with an ARGB
// colour, drawn through MIDP's Graphics (the alpha byte is dropped).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		int color = graphics.getColor();
		graphics.setColor(argbColor & 0xFFFFFF);
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
		graphics.setColor(color);
	}
}
