package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text by clipping one cell out of a glyph sheet image and drawing the whole sheet shifted
 * so that cell lands at the pen position.
 */
public final class BitmapFont {
	// attributes
	private Image[] mainFont;			// font for common text
	private Image[] timeFont;			// font for times
	private Image[] secondaryFont;		// a secondary font for text
	private Image[] targetFont;			// font for target
	private String timeChars = "0123456789:";			// characters for times
	private String targetChars = "0123456789:";		// characters for target font
	private byte[][] timeWidths = {		// widths in pixel for time chars
		{13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
		{16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16},
		{13, 9, 12, 12, 13, 12, 12, 13, 13, 13, 6}
	};
	private byte[][] targetWidths = {	// widths in pixel for target chars
		{18, 12, 18, 18, 18, 18, 18, 18, 18, 18, 18},
		{44, 44, 44, 44, 44, 44, 44, 44, 44, 44, 44},
		{18, 12, 18, 18, 18, 18, 18, 18, 18, 18, 6}
	};
	/**
	 * Cells of the time strip are 13 px wide and 16 px tall, laid left to right in timeChars
	 * order.
	 */
	private byte[] timeCellSize = {13, 16};		// size of cells for times
	private byte[] targetCellSize = {18, 28};		// size of cells for targets
	
	/**
	 * Main font glyph widths, indexed by character code minus 65, so entry 0 is 'A'. Each drawn
	 * glyph advances by its width plus 1.
	 */
	private static byte[][] charWidths = {
		{18, 17, 16, 16, 12, 12, 17, 16, 4, 13, 16, 13,
		 20, 17, 16, 15, 17, 16, 15, 15, 16, 16, 24, 16,
		 16, 25, 25, 25, 25, 25, 25, 25}
	};
	/**
	 * Cell size of the main sheet: 25 px per column and 18 px per row, with 16 glyphs in each
	 * column.
	 */
	private byte[] lineSize = {25, 18};
	// character widths for the centered text
	private static byte[][] altCharWidths = {
		{18, 17, 16, 16, 12, 12, 17, 16, 4, 13, 16, 13,
		 20, 17, 16, 15, 17, 16, 15, 15, 16, 16, 24, 16,
		 16, 25, 25, 25, 25, 25, 25, 25}
	};
	private byte[] altLineSize = {25, 18};
	
	//==========================================================================================================
	//==========================================================================================================
	// methods
	// constructor
	public BitmapFont() {

		// load fonts
		try {
			mainFont = new Image[2];
			secondaryFont = new Image[2];

			// A failed load ends the whole block, so the fonts after it stay null. Only slot 0 of
			// each array is read when drawing.
			mainFont[0] = Image.createImage("/res/drawstring/FONTS.png");
			secondaryFont[0] = Image.createImage("/res/drawstring/FONTS1.png");
			
			// define time font
			timeFont = new Image[2];
			timeFont[0] = Image.createImage("/res/drawstring/timefonts.png");
			timeFont[1] = Image.createImage("/res/drawstring/number0.png");
			
			// define target font
			targetFont = new Image[2];
			targetFont[0] = Image.createImage("/res/drawstring/targetfont.png");
			targetFont[1] = Image.createImage("/res/drawstring/number0.png");
		} catch(Exception err) {
		}
	}
	
	//==========================================================================================================
	//==========================================================================================================

	// draw text wrapping the long lines
	public final void drawWrapped(String text, Graphics g, int x, int y, int lineSepar, int justifyWidth, int wrapWidth) {
		
		int i;				// control index
		char c[] = text.toCharArray();
		int lineSize;		// size in pixel for actual line
		int firstChar;		// index for the first char in the line
		int lastChar;		// last character with a previously checked overflow condition
		int glyph, glyphCol, glyphLin;
		boolean hyphen;
		int tempWidth;
		
		int xatual = x;
		int yatual = y;
		
		firstChar = 0;
		lineSize = 0;
		lastChar = 0;
		hyphen = false;
		
		// The caller's clip is saved so it can be put back after every glyph. clipRect only
		// narrows the current clip, so without the reset each glyph would also be cut by the one
		// before.
		int clipxatual = g.getClipX();
		int clipyatual = g.getClipY();
		int clipwatual = g.getClipWidth();
		int cliphatual = g.getClipHeight();
		//--------------------------------------------------------------------------------------------------------------------------
		
		while (firstChar < c.length) {
			// Measures one line. lineSize holds the words already accepted, and tempWidth holds
			// the word being read plus the 5 px of the space before it. The line ends once their
			// sum passes 640, at '\n', or at the end of the text, and lastChar is where drawing
			// stops.
			tempWidth = 0;
			lineSize = 0;
			
			// check next
			for (i = firstChar; lineSize + tempWidth <= 640; i++) {
				if (i != c.length && c[i] != '\n') {

					// End of Word (or End of Line), update LineSize and pointers
					if (c[i] == ' ' || c[i] == (char) 160) {
						lineSize += tempWidth;
						lastChar = i;
						tempWidth = 5;
						continue;
					}
					if (c[i] >= 65 && c[i] - 65 < charWidths[0].length) {
						tempWidth += charWidths[0][c[i]-65] + 1;
						// A single word wider than 640 px is cut where it overflows. hyphen makes
						// the next line start at the cut character instead of skipping it as a
						// separator.
						if (lineSize == 0) {
							if (tempWidth > 640) {
								lineSize += tempWidth;
								lastChar = i;
								hyphen = true;
								i++;
								continue;
							}
						}
						continue;
					} else {
						// Characters without a cell in the sheet count 3 px and also end a word, so
						// a line may break there.
						lineSize += tempWidth;
						lastChar = i;
						tempWidth = 3;
						continue;
					}
				} else {
					lineSize += tempWidth;
					lastChar = i;
				}
				break;
			}

			xatual = x;
			// draw only lines that reach into the clip area
			if (yatual >= clipyatual - this.lineSize[1]) {
				
				for (i = firstChar; i < lastChar; i++) {
					// convert char to draw
					
					glyph = c[i] - 65;
					
					// spaces and control characters get a fixed width
					if (c[i] <= ' ' || c[i] == (char) 160) {
						xatual += 5;
						g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
						continue;
					}
					
					// characters without a cell in the sheet
					if (glyph < 0 || glyph >= charWidths[0].length) {
						
						// typographic single quotes are drawn as an apostrophe
						if (c[i] == (char) 8217 || c[i] == (char) 8216 || c[i] == (char) 8219) {  
							// This writes into the array copy of text, so the String passed in is
							// unchanged.
							c[i] = '\'';
							glyph = c[i] - 65;
							g.clipRect(xatual, yatual, charWidths[0][glyph] + 1, this.lineSize[1]);
							g.drawImage(mainFont[0], xatual - (glyph >> 4) * this.lineSize[0],
								yatual - (glyph & 15) * this.lineSize[1], Graphics.TOP|Graphics.LEFT);
							xatual += charWidths[0][glyph] + 1;
						} else
							xatual += 3;
						g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
						continue;
					}

					// get glyph row and column
					glyphCol = (glyph >> 4);		// equivalent to /16
					glyphLin = glyph & 15;			// equivalent to %16
					
					// Example: 'R' (82) is glyph 17, which is column 1 and row 1, so the sheet is
					// moved 25 px left and 18 px up.
					g.clipRect(xatual, yatual, charWidths[0][glyph] + 1, this.lineSize[1]);
					g.drawImage(mainFont[0], xatual - glyphCol * this.lineSize[0],
							yatual - glyphLin * this.lineSize[1], Graphics.TOP|Graphics.LEFT);
							
					xatual += charWidths[0][glyph] + 1;
					// restore previous clip
					g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
				}
			}
			
			g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
			
			// Each line advances by the 18 px cell height plus 2 px.
			yatual += this.lineSize[1] + 2;
			// firstChar normally moves past the separator at lastChar. After a forced cut, the
			// minus 1 cancels the increment below so the cut character starts the next line.
			firstChar = lastChar - (hyphen == true ? 1 : 0);
			hyphen = false;
			// Lines above the clip are measured but not drawn. The loop stops once the next line
			// would start below the clip.
			if (yatual > clipyatual + cliphatual) {
				break;
			}
			firstChar++;
		}
		//--------------------------------------------------------------------------------------------------------------------------
	}

	//==========================================================================================================
	//==========================================================================================================

	// draw time text only using [0-9][:] characters
	public final void drawTime(String text, Graphics g, int x, int y, int position, int separat) {

		byte i;				// control index
		int xatual = x;
		int yatual = y;
		int index = 0;
		
		int clipxatual = g.getClipX();
		int clipyatual = g.getClipY();
		int clipwatual = g.getClipWidth();
		int cliphatual = g.getClipHeight();
		
		for (i = 0; i < text.length(); i++) {
			// Characters not in timeChars are skipped and take no space.
			index = timeChars.indexOf(text.charAt(i));
			if (index >= 0) {
				// The sheet moves left by index * 13, so '7' shifts it 91 px. Each character then
				// advances 14 px.
				g.clipRect(xatual, yatual, timeCellSize[0], timeCellSize[1]);
				g.drawImage(timeFont[0], xatual - index * timeCellSize[0],
						yatual, Graphics.LEFT|Graphics.TOP);
				xatual += timeWidths[0][index] + 1;
			}
			g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
		}
		
		g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
	}

	//==========================================================================================================
	//==========================================================================================================
	// draw target text only using [0-9][:] characters
	public final void drawTarget(String text, Graphics g, int x, int y2, int position, int separat) {

		byte i;				// control index
		int xatual = x;
		// The vertical position is always 110, whatever y2 holds.
		int yatual = 110;
		int index = 0;
		
		int clipxatual = g.getClipX();
		int clipyatual = g.getClipY();
		int clipwatual = g.getClipWidth();
		int cliphatual = g.getClipHeight();
		
		for (i = 0; i < text.length(); i++) {
			index = targetChars.indexOf(text.charAt(i));
			if (index >= 0) {
				// Target cells are 18 px wide and 28 px tall, in targetChars order.
				g.clipRect(xatual, yatual, targetCellSize[0], targetCellSize[1]);
				g.drawImage(targetFont[0], xatual - index*targetCellSize[0],
						yatual, Graphics.LEFT|Graphics.TOP);
				// '1' advances 13 px and every other character advances 19 px.
				xatual += targetWidths[0][index] + 1;
			}
			g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
		}
		
		g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
	}
	
	//==========================================================================================================
	//==========================================================================================================

	// draw text centered wrapping the long lines
	public final void drawCenteredWrapped(String text, Graphics g, int x, int y, int lineSepar, int justifyWidth, int wrapWidth) {
		
		int i;				// control index
		// Same line breaking as drawWrapped, but with a 370 px limit and the secondary sheet and
		// widths.
		char c[] = text.toCharArray();
		int lineSize;		// size in pixel for actual line
		int firstChar;		// index for the first char in the line
		int lastChar;		// last character with a previously checked overflow condition
		int glyph, glyphCol, glyphLin;
		boolean hyphen;
		int tempWidth;
		int centeredPosition = 0;
		
		int xatual = x;
		int yatual = y;
		
		firstChar = 0;
		lineSize = 0;
		lastChar = 0;
		hyphen = false;
		
		int clipxatual = g.getClipX();
		int clipyatual = g.getClipY();
		int clipwatual = g.getClipWidth();
		int cliphatual = g.getClipHeight();
		//--------------------------------------------------------------------------------------------------------------------------
		
		while (firstChar < c.length) {
			tempWidth = 0;
			lineSize = 0;
			
			// check next
			for (i = firstChar; lineSize + tempWidth <= 370; i++) {
				if (i != c.length && c[i] != '\n') {

					// End of Word (or End of Line), update LineSize and pointers
					if (c[i] == ' ' || c[i] == (char) 160) {
						lineSize += tempWidth;
						lastChar = i;
						tempWidth = 5;
						continue;
					}
					if (c[i] >= 65 && c[i] - 65 < altCharWidths[0].length) {
						tempWidth += altCharWidths[0][c[i]-65] + 1;
						if (lineSize == 0) {
							if (tempWidth > 370) {
								lineSize += tempWidth;
								lastChar = i;
								hyphen = true;
								i++;
								continue;
							}
						}
						continue;
					} else {
						lineSize += tempWidth;
						lastChar = i;
						tempWidth = 3;
						continue;
					}
				} else {
					lineSize += tempWidth;
					lastChar = i;
				}
				break;
			}

			// Centers each line in the 370 px span that starts at 85, so the x argument does not
			// set the position. The shift applies after the subtraction. Example: a 200 px line
			// starts at (370 - 200) / 2 + 85 = 170.
			centeredPosition = (370-lineSize >> 1) + 85;
			xatual = centeredPosition;
			// draw only lines that reach into the clip area
			if (yatual >= clipyatual - altLineSize[1]) {
				
				for (i = firstChar; i < lastChar; i++) {
					// convert char to draw
					
					glyph = c[i] - 65;
					
					// spaces and control characters get a fixed width
					if (c[i] <= ' ' || c[i] == (char) 160) {
						xatual += 5;
						g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
						continue;
					}
					
					if (glyph < 0 || glyph >= altCharWidths[0].length) {
						// typographic single quotes are drawn as an apostrophe
						if (c[i] == (char) 8217 || c[i] == (char) 8216 || c[i] == (char) 8219) {  
							c[i] = '\'';
							glyph = c[i] - 65;
							g.clipRect(xatual, yatual, altCharWidths[0][glyph] + 1, altLineSize[1]);
							g.drawImage(secondaryFont[0], xatual - (glyph >> 4) * this.altLineSize[0],
								yatual - (glyph & 15) * this.altLineSize[1], Graphics.TOP|Graphics.LEFT);
							xatual += altCharWidths[0][glyph] + 1;
						} else 
							xatual += 3;
						g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
						continue;
					}

					// get glyph row and column
					glyphCol = (glyph >> 4);		// equivalent to /16
					glyphLin = glyph & 15;			// equivalent to %16
					
					g.clipRect(xatual, yatual, altCharWidths[0][glyph] + 1, altLineSize[1]);
					g.drawImage(secondaryFont[0], xatual - glyphCol * this.altLineSize[0],
							yatual - glyphLin * this.altLineSize[1], Graphics.TOP|Graphics.LEFT);
							
					xatual += altCharWidths[0][glyph] + 1;
					// restore previous clip
					g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
				}
			}
			
			g.setClip(clipxatual, clipyatual, clipwatual, cliphatual);
			
			yatual += altLineSize[1] + 2;
			firstChar = lastChar - (hyphen == true ? 1 : 0);
			hyphen = false;
			if (yatual > clipyatual + cliphatual) {
				break;
			}
			firstChar++;
		}
		//--------------------------------------------------------------------------------------------------------------------------
	}

}
