/*
 * Runs the word game as a MIDlet, shows the one WordGameCanvas, and keeps a high score in the
 * "SCORE" record store. The constructor builds the canvas and display, then loads the stored score
 * into highScore. exit() may send the canvas a -1 message, saves highScore and then tells the
 * platform the MIDlet is destroyed. Each score record holds a single int written with
 * DataOutputStream, so it is 4 bytes long.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class ALineThreeMidlet extends MIDlet {

  /**
   * Static so other code can reach the canvas without a MIDlet reference. Each run of the
   * constructor replaces it.
   */
  public static WordGameCanvas canvas;
  Display display;


  int highScore;

  public ALineThreeMidlet() {
    canvas = new WordGameCanvas(this);
    display = Display.getDisplay(this);
    getHighScores();
  }//end constructor


  public void startApp() {
    display.setCurrent(canvas);
  }


  public void pauseApp() {
 
  }


  public void destroyApp(boolean unconditional) {
 
  }


  public void exit() {
    // The -1 message goes out only while the canvas has a disconnect pending, and before the score
    // is saved and the MIDlet ends.
    if(canvas.pendingDisconnect)
      canvas.sendMessage(-1);

    setHighScore();
    destroyApp(true);
    notifyDestroyed();
  }//end exit()



  public void vibrate() {
    // Vibration depends on the menu's vibrate option; the 300 ms call is repeated once if the
    // first one throws.
    if(canvas.menuScreen.vibrateOn) {
      try{
        display.vibrate(300);
      }catch(Exception e){
        display.vibrate(300);
      }
    }//end if
  }//end vibrate()


  /**
   * If the store is empty, adds one record holding 0 and leaves highScore at its default of 0.
   * Otherwise it reads from the highest issued ID down to 1, so highScore ends with record 1's
   * value. An exception, for example from a deleted ID, stops the reading silently and keeps the
   * last value read.
   */
  public void getHighScores(){

    try{
      RecordStore readrs = RecordStore.openRecordStore("SCORE", true);
      int records=readrs.getNumRecords();
      if( records == 0){
        ByteArrayOutputStream outbuf = new ByteArrayOutputStream(60);
        DataOutputStream outstr = new DataOutputStream(outbuf);
        outstr.writeInt(0);
        outstr.flush();
        outstr.close();
        byte data[] = outbuf.toByteArray();
        outbuf.close();
        readrs.addRecord(data,0,data.length);
      }else{
        for(int loop = readrs.getNextRecordID() - 1; loop > 0; loop--){
          byte data[] = readrs.getRecord(loop);
          ByteArrayInputStream inpbuf  = new ByteArrayInputStream(data,0,data.length);
          DataInputStream inpstr = new DataInputStream(inpbuf);
          highScore = inpstr.readInt();
          inpstr.close();
        }//end loop
      }//end else
      readrs.closeRecordStore();
    }catch(Exception e) { }

  }//end getHighScores()

  /**
   * Zeroes highScore in memory first. Only record 1 in the store is overwritten. If record 1 does
   * not exist, setRecord throws and the exception is ignored.
   */
  public void resetHighScore() {
    try {
      RecordStore rs = RecordStore.openRecordStore("SCORE", true);
      ByteArrayOutputStream outbuf = new ByteArrayOutputStream(60);
      DataOutputStream outstr = new DataOutputStream(outbuf);
      highScore = 0;
      outstr.writeInt(0);
      outstr.flush();
      outstr.close();
      byte[] data = outbuf.toByteArray();
      outbuf.close();
      rs.setRecord(1, data, 0, data.length);
      rs.closeRecordStore();
    }catch (Exception e) { }
  }


  /**
   * Called from exit() so that the in-memory highScore is written back before the MIDlet ends.
   */
  public void setHighScore() {
    try {
      RecordStore rs = RecordStore.openRecordStore("SCORE", true);
      // Writes the same score to those of record IDs 1 to 5 that the store has given out. Any
      // exception ends the loop and is ignored.
      for(int loop = 1; loop<6 && loop<rs.getNextRecordID(); loop++) {
        ByteArrayOutputStream outbuf = new ByteArrayOutputStream(60);
        DataOutputStream outstr = new DataOutputStream(outbuf);
        outstr.writeInt(highScore);
        outstr.flush();
        outstr.close();
        byte data[] = outbuf.toByteArray();
        outbuf.close();
        rs.setRecord(loop,data,0,data.length);
      }//end for
      rs.closeRecordStore();
    }catch (Exception e){ }
  }

}//end
