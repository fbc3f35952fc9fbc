/*
 * Checks that the shared MIDlet, once started, sits on the main menu at the 640 by 360 size that
 * Phone.start requests.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

  @Test
  public void splashGivesWayToTheMenu() throws Exception {
    WordGameCanvas canvas = Phone.start();
    assertEquals(0, canvas.screenState);
    assertEquals(1, canvas.menuScreen.state);
    assertEquals(640, canvas.screenWidth);
    assertEquals(360, canvas.screenHeight);
  }
}
