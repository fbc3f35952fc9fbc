/*
 * Drives the running canvas through the menus by tapping screen points and polling screenState and
 * menuScreen.state. choice and multiplayer are steps that BluetoothTest and RoundTest reuse. Each
 * test starts from Phone.menu, which forces the main menu whatever the previous test left.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play, Single player or Multiplayer, then Same phone or Bluetooth; Home from each. */
public class MenuTest {

  /**
   * Waits for menu state 5; Phone.waitFor fails after 800 polls of 25 ms.
   */
  static void choice(WordGameCanvas canvas) throws Exception {
    Phone.tap(canvas, 458, 65);
    Phone.waitFor(canvas, "player choice", 0, 5);
  }

  static void multiplayer(WordGameCanvas canvas) throws Exception {
    choice(canvas);
    Phone.tap(canvas, 320, 350);
    Phone.waitFor(canvas, "multiplayer mode", 0, 6);
  }

  @Test
  public void multiplayerLeadsToASamePhoneRoundAndToTheBluetoothScreen() throws Exception {
    WordGameCanvas canvas = Phone.menu();
    multiplayer(canvas);
    Phone.tap(canvas, 320, 357);
    Phone.startRound(canvas);
    assertTrue(canvas.disconnecting);
    assertFalse(canvas.disconnected);
    assertFalse(canvas.sendingFlag);

    // Phone.menu sets the menu state directly, so the second half doesn't depend on any way out of
    // the round.
    canvas = Phone.menu();
    multiplayer(canvas);
    Phone.tap(canvas, 320, 260);
    Phone.waitFor(canvas, "Bluetooth screen", 10, 0);
    Phone.tap(canvas, 605, 325);
    Phone.waitFor(canvas, "menu", 0, 1);
  }

  @Test
  public void homeLeavesEachChoice() throws Exception {
    WordGameCanvas canvas = Phone.menu();
    choice(canvas);
    Phone.tap(canvas, 595, 59);
    // The assert follows the tap with no wait, so Home has to set state 1 inside the tap itself.
    assertEquals(1, canvas.menuScreen.state);
    multiplayer(canvas);
    Phone.tap(canvas, 595, 59);
    assertEquals(1, canvas.menuScreen.state);
  }
}
