/*
 * Picks puzzle words from bundled lists and checks guesses against a word list named after the
 * current puzzle. setDifficulty chooses which puzzle list nextPuzzle reads. nextPuzzle skips words
 * among the last 25 used, saves that history to the "puzzlewords" record store and sets
 * currentWord. checkWord then opens the answer file named by currentWord, so nextPuzzle must run
 * before it. The store keeps all history in record 1 as consecutive writeUTF strings.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class WordPuzzle {

  private Vector dictionary;
  private Vector usedWords;
  private Vector puzzles;
  private int difficulty;
  int dictionarySize;

  public String currentWord;

  public WordPuzzle() {

    loadUsedWords();
    puzzles = new Vector();
  }//end constructor


  /**
   * Both the guess and currentWord are lower-cased, so the comparison ignores case. Tokens are
   * split on newline, comma or space, and a token is stored only when a separator follows it. trim
   * drops carriage returns, and back-to-back separators add empty entries. If the file cannot be
   * opened, the exception is swallowed and the result is false. dictionarySize keeps the token
   * count after the list is emptied again.
   */
  public final boolean checkWord(String word) {
    boolean found = false;

    word = word.toLowerCase();
    currentWord = currentWord.toLowerCase();

    if(dictionary==null)
   dictionary = new Vector();
   dictionary.removeAllElements();
   dictionary.setSize(0);

    try {
      InputStream s = getClass().getResourceAsStream("/res/wordlist/newdicr/" + currentWord + ".txt");

      InputStreamReader r = new InputStreamReader(s, "UTF-8");
      int b = r.read();

      String line;
      StringBuffer sb = new StringBuffer();

      while (b != -1) {
        if (b == '\n' || b == ',' || b == '\n' || b == ' ') {
          line = sb.toString().trim();
          dictionary.addElement(line);
          sb.delete(0, sb.length());
        } else {

          sb.append((char) b);
        }
        b = r.read();
      }
      r.close();

    } catch (Exception ex) {

    }//end catch
    if (dictionary.contains(word)) {
      found = true;
    }
    dictionarySize = dictionary.size();
    System.out.println(" in wordlist class");

    dictionary.removeAllElements();
    dictionary.setSize(0);

    return found;
  }//end of checkword


  public final char[] nextPuzzle(int level) {

    try {

   puzzles.removeAllElements();

      // Only lines of at most 10 characters are kept, and they are upper-cased. The last line is
      // kept only if it ends with a newline.
      InputStream sd = null;
      // Difficulty 10 (level 1) picks puz1 and difficulty 9 (level 2) picks puz2. Every other
      // value, including the default 0, reads puz3.
      if(this.difficulty>9 && this.difficulty<11){
        sd = this.getClass().getResourceAsStream("/res/wordlist/puz1.txt");
      }else if(this.difficulty>=9 && this.difficulty<10){
         sd = this.getClass().getResourceAsStream("/res/wordlist/puz2.txt");
      }else{
        sd = this.getClass().getResourceAsStream("/res/wordlist/puz3.txt");
      }



      InputStreamReader r = new InputStreamReader(sd, "UTF-8");
      int b = r.read();

      String line;
      StringBuffer sb = new StringBuffer();

      while (b != -1) {
if( b == '\n'){
    line = sb.toString().trim();
if(line.length()<=10){
               puzzles.addElement(line.toUpperCase());
}

    sb.delete(0, sb.length());
}else{
            sb.append((char)b);
        }
          b = r.read();
         }
      r.close();

    } catch (Exception e) {
      e.printStackTrace();
    }//end catch

    String puzzle;
    do {
      // The index is the current time modulo the list size; for example, 12345 ms with 100 words
      // picks index 45. The loop retries while the pick is in usedWords.
      puzzle = puzzles.elementAt((int) (System.currentTimeMillis() % puzzles.size())).toString();

    } while (usedWords.contains(puzzle));


    usedWords.addElement(puzzle);

    // keep only the 25 most recent words
    while (usedWords.size() > 25) {
      usedWords.removeElementAt(0);
    }

      saveUsedWords();

    currentWord = puzzle;
    return puzzle.toCharArray();

  }//end next puzzle


  /**
   * Levels 1 to 6 map to difficulty 10 down to 5. Any other level leaves difficulty as it was, and
   * only 10 and 9 get their own list.
   */
  public final void setDifficulty(int level) {

    switch (level) {
      case 1:
        difficulty = 10;
        break;

      case 2:
        difficulty = 9;
        break;

      case 3:
        difficulty = 8;
        break;

      case 4:
        difficulty = 7;
        break;

      case 5:
        difficulty = 6;
        break;

      case 6:
        difficulty = 5;
        break;
    }
  }//end setDifficulty



  /**
   * Writes the whole history in order, oldest first, as one record. Record 1 is overwritten if the
   * store has any record; otherwise a record is added.
   */
  private void saveUsedWords() {

    try {
      RecordStore rs = RecordStore.openRecordStore("puzzlewords", true);

      ByteArrayOutputStream outbuf = new ByteArrayOutputStream(60);
      DataOutputStream outstr = new DataOutputStream(outbuf);

      for (int loop = 0; loop < usedWords.size(); loop++) {
        outstr.writeUTF(usedWords.elementAt(loop).toString());
      }

      byte data[] = outbuf.toByteArray();
      System.out.println("rms stored byte length " + data.length);
      outstr.close();
      if (rs.getNumRecords() > 0) {
        rs.setRecord(1, data, 0, data.length);
      } else {
        rs.addRecord(data, 0, data.length);
      }
      rs.closeRecordStore();
      
         for (int loop = 0; loop < usedWords.size(); loop++) {
        System.out.println(""+usedWords.elementAt(loop));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }//end catch

  }//end saveUsedWords()


  /**
   * usedWords is created before the store is opened, so any failure leaves an empty history.
   * Strings are read until the bytes run out, keeping the oldest-first order that the 25-word trim
   * relies on.
   */
  private void loadUsedWords() {

    try {


      usedWords = new Vector();
      RecordStore rs = RecordStore.openRecordStore("puzzlewords", true);

      if (rs.getNumRecords() > 0) {

              byte data[] = rs.getRecord(1);

      DataInputStream instr = new DataInputStream(new ByteArrayInputStream(data));
      while(instr.available() > 0) {
        String s = instr.readUTF();
        usedWords.addElement(s);

       }//end while
      instr.close();

      } else {
        System.out.println("no puzzles saved");
      }
        rs.closeRecordStore();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }//end loadusedWords()
}//end class
