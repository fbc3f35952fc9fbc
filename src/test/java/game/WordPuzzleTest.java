/*
 * Tests WordPuzzle apart from the canvas, once Phone.start has the MIDlet running. Word checks
 * accept a listed word and refuse unknown and two-letter ones. Each difficulty level draws from
 * its own puz list, and no puzzle repeats within 25 draws, even across a new instance.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class WordPuzzleTest {

  @Test
  public void checkWordTakesOnlyThePuzzlesWordsInAnyCase() throws Exception {
    Phone.start();
    WordPuzzle puzzle = new WordPuzzle();
    String word = new String(puzzle.nextPuzzle(5)).toLowerCase();
    List<String> words = RoundTest.dictionary(puzzle);
    // The list word comes upper-cased from lines, while the refused inputs are lower case.
    assertTrue(puzzle.checkWord(words.get(words.size() - 1)));
    assertEquals(words.size(), puzzle.dictionarySize);
    assertFalse(puzzle.checkWord("zzz"));
    // Two letters taken from the puzzle itself are still refused.
    assertFalse(puzzle.checkWord(word.substring(0, 2)));
  }

  @Test
  public void eachLevelDrawsFromItsOwnPuzzleList() throws Exception {
    Phone.start();
    WordPuzzle puzzle = new WordPuzzle();
    for (int level = 1; level <= 3; level++) {
      puzzle.setDifficulty(level);
      String word = new String(puzzle.nextPuzzle(5));
      assertTrue(word + " in puz" + level, RoundTest.lines("/res/wordlist/puz" + level + ".txt").contains(word));
    }
  }

  @Test
  public void aPuzzleIsNotRepeatedAmongTheLast25EvenAfterARestart() throws Exception {
    Phone.start();
    WordPuzzle puzzle = new WordPuzzle();
    List<String> seen = new ArrayList<String>();
    for (int i = 0; i < 25; i++) {
      seen.add(new String(puzzle.nextPuzzle(5)));
    }
    // All 25 draws are distinct.
    assertEquals(25, new HashSet<String>(seen).size());
    WordPuzzle restarted = new WordPuzzle();
    // A new WordPuzzle still avoids the 25 just seen, so the record of recent puzzles outlives the
    // instance.
    assertFalse(seen.contains(new String(restarted.nextPuzzle(5))));
  }
}
