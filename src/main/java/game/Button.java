/*
 * A touch button drawn from two images (normal and pressed) or as a filled rectangle with a label,
 * where state 0 or 1 indexes both the images and the colors. press tests a point against the
 * button, by rectangle or by a pixel-level sprite test when collisionMode is 2, and latches state
 * 1 on a hit. release clears the latch, repeats the test at the release point and reports a fire
 * only if that point still hits, so press must come before release.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {
	
	public final void setPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}
	
	// state = 0 default
	// state = 1 pressed
	byte state = 0;
	
	// define position
	int posX;
	int posY;
	// define size
	int width;
	int height;
	// define collision type
	private byte collisionMode = 1;
	
	//==============================================================================
	// Using images
	//==============================================================================
	Image[] images;
	/**
	 * Created by press on the first pixel-level test and reused after that.
	 */
	private Sprite hitSprite;		// use it for hit test using sprites
	
	//==============================================================================
	// Using rectangles
	//==============================================================================
	int[] colors = {0x00, 0xFF0000};
	String label = "button";
	int textColor = 0x00;
	int textX;
	int textY;
	// define button count
	private static byte buttonCount;
	
	boolean active;
	//==============================================================================
	public Button() {
		images = new Image[2];
	}
	
	/**
	 * Leaves images null, which makes paint take the rectangle path; the shared static counter
	 * gives each such button a numbered label drawn 5 px inside its corner.
	 */
	public Button(int x, int y, int width, int height, int color0, int color1) {
		posX = x;
		posY = y;
		this.width = width;
		this.height = height;
		// set default colors
		colors[0] = color0;
		colors[1] = color1;
		// default collision
		collisionMode = 1;
		
		// update counter
		buttonCount++;
		// update label
		label = "button" + buttonCount;
		textX = x + 5;
		textY = y + 5;
	}
	
	public Button(int x, int y, String normal, String pressed) {
		posX = x;
		posY = y;
		// The field has no initializer, so this constructor allocates the array before loading.
		if (images == null) {
			images = new Image[2];
		}
		try {
			images[0] = Image.createImage(normal);
		} catch (Exception err) {}
		try {
			images[1] = Image.createImage(pressed);
		} catch (Exception err) {}
		
		// A missing pressed image reuses the normal one, so state 1 still draws.
		if (images[1] == null && images[0] != null) {
			images[1] = images[0];
		}
		
		// If neither image loads, width and height stay 0 and the rectangle test can never hit.
		if (images[0] != null) {
			width = images[0].getWidth();
			height = images[0].getHeight();
		} else
		if (images[1] != null) {
			width = images[1].getWidth();
			height = images[1].getHeight();
		}
		// default collision
		collisionMode = 1;
		
		// update counter
		buttonCount++;
		// update label
		label = "button" + buttonCount;
	}
	
	//==============================================================================
	//==============================================================================
	public final boolean press(int x, int y) {
		boolean pressed = false;
		if (state == 0) {
			if (collisionMode == 2 && images != null) {
				if (hitSprite == null) {
					hitSprite = new Sprite(Image.createImage(2, 2));
				}
				hitSprite.setPosition(x, y);
				if (images[0] != null) {
					pressed = hitSprite.collidesWith(images[0], posX, posY, true);
				} else {
					pressed = hitSprite.collidesWith(images[1], posX, posY, true);
				}
			} else {
				// Edges are excluded: with posX 10 and width 20, only x from 11 to 29 hits.
				pressed = x > posX && x < posX + width && y > posY && y < posY + height;
			}
			if (pressed) {
				state = 1;
				pressedY = y;
			}
		}
		
		return pressed;
	}
	
	//==============================================================================
	// fire the button if it has been previously selected
	//==============================================================================
	public final boolean release(int x, int y) {
		// press tests only while state is 0, so the state is reset before re-testing the release
		// point.
		if (state == 1) {
			// update state to default
			state = 0;
			// check if button is still pressed
			press(x, y);
			// if still pressed then the button fires
			if (state == 1) {
				state = 0;
				return true;
			}
		}
		
		return false;
	}
	//==============================================================================
	int pressedY;
	public final void paint(Graphics g) {
		// using images
		if (images != null) {
			if (images[state] != null) {
				g.drawImage(images[state], posX, posY, Graphics.LEFT|Graphics.TOP);
			}
		} else {
			// A color of -1 skips the fill but still draws the label.
			if (colors[state] != -1) {
				g.setColor(colors[state]);
				g.fillRect(posX, posY, width, height);
			}
			// draw text
			g.setColor(textColor);
			g.drawString(label, textX, textY, Graphics.LEFT|Graphics.TOP);
		}
	}
}
