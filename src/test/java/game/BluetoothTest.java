package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/** Two phones on BlueCove's emulated radio: the running MIDlet's canvas and a second one. */
public class BluetoothTest {

  static void bluetoothScreen(WordGameCanvas canvas) throws Exception {
    MenuTest.multiplayer(canvas);
    Phone.tap(canvas, 320, 260);
    Phone.waitFor(canvas, "Bluetooth screen", 10, 0);
  }

  /**
   * Runs the canvas's game loop on a thread bound to a device of its own; threads that no device
   * is bound to, as the one that waits for a peer, take the last phone's.
   */
  static void ownDevice(final WordGameCanvas canvas) throws Exception {
    EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
      public void run() {
        try {
          Phone.set(canvas, "gameThread", Thread.currentThread());
          BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        canvas.run();
      }
    });
  }

  @Test
  public void newGameAndJoinStartARoundOnBothPhonesByTheHostsTap() throws Exception {
    EmulatorTestsHelper.startInProcessServer();
    WordGameCanvas host = Phone.menu();
    WordGameCanvas joining = new WordGameCanvas(host.midlet);
    ownDevice(host);
    ownDevice(joining);
    Phone.waitFor(joining, "second phone's menu", 0, 1);

    bluetoothScreen(joining);
    Phone.tap(joining, 120, 250);
    Phone.waitFor(joining, "waiting screen", 5, 0);

    bluetoothScreen(host);
    Phone.tap(host, 400, 250);
    // the emulated inquiry reports a device at a random time within its duration
    for (int i = 0; i < 1200 && host.foundDevices.isEmpty(); i++) {
      Thread.sleep(25);
    }
    assertEquals("phones listed", 1, host.foundDevices.size());
    Phone.tap(host, 320, 95);
    Phone.waitFor(host, "host's waiting screen", 5, 0);
    for (int i = 0; i < 800 && !joining.pendingDisconnect; i++) {
      Thread.sleep(25);
    }
    assertTrue("a link on both sides", host.pendingDisconnect && joining.pendingDisconnect);

    Phone.startRound(host);
    Phone.waitFor(joining, "round on the joining phone", 1, 0);
    // the Menu button on the joining phone sends the host to the menu too
    Phone.tap(joining, 70, 260);
    Phone.waitFor(host, "host's menu", 0, 1);
  }
}
