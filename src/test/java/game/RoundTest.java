/*
 * Plays single-player rounds on the live canvas, reading and writing its private fields through
 * Phone.get and Phone.set to learn the letters, target and score. newRound reaches a running round
 * from the menu. type taps a free tile for each letter. playToWin enters the target number of
 * dictionary words, checks the score against points, then forces the clock to end the round.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Single-player rounds through the running canvas, from the menu on. */
public class RoundTest {

  /** Play, Single player, and the host's tap on the waiting screen. */
  static WordGameCanvas newRound() throws Exception {
    WordGameCanvas canvas = Phone.menu();
    // Zeroing the high score lets the lose-screen test see the round's score become the new best.
    canvas.midlet.highScore = 0;
    MenuTest.choice(canvas);
    Phone.tap(canvas, 320, 290);
    Phone.startRound(canvas);
    return canvas;
  }

  static List<String> dictionary(WordGameCanvas canvas) throws Exception {
    // wordList is private, so it is read by reflection.
    return dictionary((WordPuzzle) Phone.get(canvas, "wordList"));
  }

  /** The current puzzle's word list, upper case. */
  static List<String> dictionary(WordPuzzle wordList) throws Exception {
    // The file name is the current word lower-cased, e.g. a current word ABC reads
    // /res/wordlist/newdicr/abc.txt.
    return lines("/res/wordlist/newdicr/" + wordList.currentWord.toLowerCase() + ".txt");
  }

  /** A word list resource's lines, upper case. */
  static List<String> lines(String resource) throws Exception {
    // getResourceAsStream returns null for a missing resource, so an absent list fails here.
    BufferedReader in = new BufferedReader(new InputStreamReader(
        RoundTest.class.getResourceAsStream(resource), "UTF-8"));
    List<String> words = new ArrayList<String>();
    for (String line; (line = in.readLine()) != null; ) {
      // Lines are upper-cased so that tests can compare them with targetWord and the tile letters.
      words.add(line.toUpperCase());
    }
    return words;
  }

  /** Taps the tiles that spell the word, then Enter. */
  static void type(WordGameCanvas canvas, String word, boolean enter) throws Exception {
    char[] letters = (char[]) Phone.get(canvas, "letters");
    boolean[] used = (boolean[]) Phone.get(canvas, "tileUsed");
    for (char c : word.toCharArray()) {
      int k = 0;
      // Each letter takes the first tile that holds it and isn't used yet. A letter with no free
      // tile runs k past the array and throws.
      while (letters[k] != c || used[k]) {
        k++;
      }
      // Tiles sit 63 pixels apart from x 46, so tile 3 is tapped at 46 + 189 = 235.
      Phone.tap(canvas, 46 + 63 * k, 328);
    }
    if (enter) {
      // Without Enter the letters stay typed, as the Back steps in
      // bannersForRejectedWordsAndNoPoints need.
      Phone.tap(canvas, 560, 260);
    }
  }

  static int points(String word) {
    // Up to 4 letters give 4, 5 or 6 give 5, 7 or 8 give 6, and longer give 0; a 6-letter word
    // scores 5.
    return word.length() <= 4 ? 4 : word.length() <= 6 ? 5 : word.length() <= 8 ? 6 : 0;
  }

  static int score(WordGameCanvas canvas) throws Exception {
    return ((Integer) Phone.get(canvas, "roundScore")).intValue();
  }

  static void timeOut(WordGameCanvas canvas, int screen) throws Exception {
    // Setting timeLeft to 1 leaves the ending to the canvas's own countdown. The tests expect
    // screen 3 after a win and screen 4 after a loss.
    Phone.set(canvas, "timeLeft", Integer.valueOf(1));
    Phone.waitFor(canvas, "end of round", screen, 0);
  }

  /** Types the round's target of real words, longest first, and lets the clock run out. */
  static int playToWin(WordGameCanvas canvas) throws Exception {
    String puzzle = (String) Phone.get(canvas, "targetWord");
    List<String> words = dictionary(canvas);
    // Sorted longest first; expected still adds points per word, so any word over 8 letters adds
    // 0.
    java.util.Collections.sort(words, (a, b) -> b.length() - a.length());
    // The puzzle word is taken off because entering it raises the showMaster banner instead of
    // scoring.
    words.remove(puzzle);
    int target = ((Integer) Phone.get(canvas, "targetCount")).intValue();
    // Starts from the current score, which after a next level still holds earlier rounds' points.
    int expected = score(canvas);
    // subList throws if the list holds fewer words than the target.
    for (String word : words.subList(0, target)) {
      type(canvas, word, true);
      expected += points(word);
    }
    assertEquals(target, ((Vector) Phone.get(canvas, "wordsFound")).size());
    assertEquals(expected, score(canvas));
    timeOut(canvas, 3);
    return expected;
  }

  @Test
  public void roundFromTheMenuToTheWinScreenAndHome() throws Exception {
    WordGameCanvas canvas = newRound();
    // More than 115 left means the clock has only just started.
    assertTrue(((Integer) Phone.get(canvas, "timeLeft")).intValue() > 115);
    // the lists hold under 90 words, so the target is drawn from 10 to 17
    assertEquals(dictionary(canvas).size(), ((WordPuzzle) Phone.get(canvas, "wordList")).dictionarySize);
    int target = ((Integer) Phone.get(canvas, "targetCount")).intValue();
    assertTrue(target >= 10 && target <= 17);
    assertTrue(lines("/res/wordlist/puz" + Phone.get(canvas, "level") + ".txt").contains(Phone.get(canvas, "targetWord")));
    playToWin(canvas);
    Phone.tap(canvas, 595, 59);
    Phone.waitFor(canvas, "menu", 0, 1);
    // Home from the win screen leaves inGame true, unlike Phone.menu, which clears it.
    assertTrue(canvas.menuScreen.inGame);
  }

  @Test
  public void replayTakesTheRoundsPointsBack() throws Exception {
    WordGameCanvas canvas = newRound();
    char[] letters = (char[]) Phone.get(canvas, "letters");
    playToWin(canvas);
    Phone.tap(canvas, 213, 236);
    Phone.waitFor(canvas, "replay", 1, 0);
    assertEquals(0, score(canvas));
    assertEquals(0, ((Vector) Phone.get(canvas, "wordsFound")).size());
    // Replay keeps the same letters array, checked by identity;
    // nextLevelKeepsTheScoreAndTheLoseScreenKeepsANewBest shows that a next level replaces it.
    assertTrue(letters == Phone.get(canvas, "letters"));
    // a second win and replay take back only the second round's points
    Phone.tap(canvas, 320, 150);
    playToWin(canvas);
    Phone.tap(canvas, 213, 236);
    Phone.waitFor(canvas, "replay", 1, 0);
    assertEquals(0, score(canvas));
  }

  @Test
  public void aRoundTakesMoreThanThirtyWords() throws Exception {
    WordGameCanvas canvas = newRound();
    List<String> words = dictionary(canvas);
    words.remove(Phone.get(canvas, "targetWord"));
    // The list needs at least 31 words besides the puzzle word for this to run.
    for (String word : words.subList(0, 31)) {
      type(canvas, word, true);
    }
    assertEquals(31, ((Vector) Phone.get(canvas, "wordsFound")).size());
  }

  @Test
  public void nextLevelKeepsTheScoreAndTheLoseScreenKeepsANewBest() throws Exception {
    WordGameCanvas canvas = newRound();
    char[] letters = (char[]) Phone.get(canvas, "letters");
    int won = playToWin(canvas);
    Phone.tap(canvas, 426, 236);
    Phone.waitFor(canvas, "next level", 1, 0);
    // The next level carries the won points into the new round's score.
    assertEquals(won, score(canvas));
    assertFalse(letters == Phone.get(canvas, "letters"));
    Phone.tap(canvas, 320, 150);
    // No words are typed this time, so timing out ends on screen 4, the lose screen.
    timeOut(canvas, 4);
    assertEquals(won, canvas.midlet.highScore);
    // what Exit does, then what a new start does
    canvas.midlet.setHighScore();
    canvas.midlet.highScore = 0;
    // getHighScores reloads the saved best from the in-memory record store that Phone.start asks
    // for, so it replaces the zero.
    canvas.midlet.getHighScores();
    assertEquals(won, canvas.midlet.highScore);
  }

  @Test
  public void theWordFontsPassOverCharactersWithoutACell() throws Exception {
    Phone.start();
    Graphics graphics = Image.createImage(640, 360).getGraphics();
    BitmapFont font = new BitmapFont();
    // The strings mix upper case, a digit, lower case, a space and a full stop; the test passes if
    // drawing throws nothing.
    font.drawWrapped("LIVE 4 live.", graphics, 46, 86, 0, 640, 0);
    font.drawCenteredWrapped("LIVE 4 live.", graphics, 85, 247, 0, 370, 1);
  }

  @Test
  public void bannersForRejectedWordsAndNoPoints() throws Exception {
    WordGameCanvas canvas = newRound();
    List<String> words = dictionary(canvas);
    String puzzle = (String) Phone.get(canvas, "targetWord");
    // Takes the first list word unless that word is the puzzle word itself.
    String word = words.get(0).equals(puzzle) ? words.get(1) : words.get(0);
    type(canvas, word, true);
    int scored = score(canvas);
    type(canvas, word, true);
    assertTrue((Boolean) Phone.get(canvas, "showDuplicate"));
    type(canvas, puzzle, true);
    assertTrue((Boolean) Phone.get(canvas, "showMaster"));
    String unknown = puzzle.substring(0, 3);
    // Slides a three-letter window along the puzzle until the letters are no listed word; if the
    // first three form a word, letters 2 to 4 are tried next.
    for (int i = 1; words.contains(unknown); i++) {
      unknown = puzzle.substring(i, i + 3);
    }
    type(canvas, unknown, true);
    assertTrue((Boolean) Phone.get(canvas, "showWordNot"));
    Phone.set(canvas, "tileOrder", new int[12]); // as in a new game
    // A two-letter word is refused as too short and stays typed.
    type(canvas, puzzle.substring(0, 2), true);
    assertTrue((Boolean) Phone.get(canvas, "showLimited"));
    assertEquals(puzzle.substring(0, 2), Phone.get(canvas, "typedWord").toString());
    // Back frees the tile of the letter typed after the too-short word
    type(canvas, puzzle.substring(2, 3), false);
    // The first Back removes the third letter, so only its tile is free again.
    Phone.tap(canvas, 450, 260);
    boolean[] used = (boolean[]) Phone.get(canvas, "tileUsed");
    assertTrue(used[0] && used[1] && !used[2]);
    Phone.tap(canvas, 450, 260);
    assertEquals(puzzle.substring(0, 1), Phone.get(canvas, "typedWord").toString());
    // Only the first entry scored: the duplicate, the puzzle word, the unknown word and the short
    // word add nothing.
    assertEquals(scored, score(canvas));
    assertEquals(1, ((Vector) Phone.get(canvas, "wordsFound")).size());
  }
}
