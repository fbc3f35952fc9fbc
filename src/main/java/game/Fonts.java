/*
 * Requests four system fonts once, when the class first loads, and exposes two of them for drawing
 * text. The getHeight results are discarded; the calls only query each font's metrics at load
 * time.
 */
package game;

import javax.microedition.lcdui.Font;

public final class Fonts {
 
  private static Font boldSmallFont;
  public static Font plainFont;
  public static Font plainLargeFont;
  private static Font boldLargeFont;

  
  static {
   
    boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    plainLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
   
    
    boldSmallFont.getHeight();
    plainFont.getHeight();
    plainLargeFont.getHeight();
    boldLargeFont.getHeight();
   
  }//end static block

  
}//end class
