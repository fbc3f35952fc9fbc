package game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator once per JVM, and taps its canvas as the host does. */
final class Phone {

  static WordGameCanvas start() throws Exception {
    if (ALineThreeMidlet.canvas == null) {
      Headless.main(new String[] {"--resizableDevice", "640", "360", "--rms", "memory",
          "--appclassloader", "system", "game.ALineThreeMidlet"});
      waitFor(ALineThreeMidlet.canvas, "main menu", 0, 1);
    }
    return ALineThreeMidlet.canvas;
  }

  /** Back to the main menu, whatever screen the canvas is on. */
  static WordGameCanvas menu() throws Exception {
    WordGameCanvas canvas = start();
    canvas.menuScreen.inGame = false;
    canvas.menuScreen.setState(1);
    canvas.screenState = 0;
    return canvas;
  }

  static void tap(WordGameCanvas canvas, int x, int y) {
    canvas.pointerPressed(x, y);
    canvas.pointerReleased(x, y);
  }

  /** Waits until the canvas shows screen (and, on the menu, that menu state). */
  static void waitFor(WordGameCanvas canvas, String what, int screen, int menuState) throws Exception {
    for (int i = 0; i < 800; i++) {
      if (canvas.screenState == screen && (screen != 0 || canvas.menuScreen.state == menuState)) {
        return;
      }
      Thread.sleep(25);
    }
    assertTrue("no " + what + ": screen " + canvas.screenState + ", menu " + canvas.menuScreen.state, false);
  }

  /** Waits past the frames in which the waiting screen ignores the start tap, then taps. */
  static void startRound(WordGameCanvas canvas) throws Exception {
    waitFor(canvas, "waiting screen", 5, 0);
    while (canvas.frameCounter <= 20) {
      Thread.sleep(25);
    }
    tap(canvas, 320, 150);
    waitFor(canvas, "round", 1, 0);
  }

  static Object get(Object target, String name) throws Exception {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }

  static void set(Object target, String name, Object value) throws Exception {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }
}
