/*
 * Drives the game's menus. state picks the screen: 0 splash, 1 main menu, 2 sound and vibrate
 * options, 3 help, 4 a screen with only a home button, 5 single or multiplayer, 6 multiplayer
 * kind. setState lazily loads the images and Buttons a screen needs, then records the state.
 * handlePress hit-tests the current screen's buttons, and handleKey moves the keypad selection.
 * Both lead to activateSelection, which acts on selectedItem. Starting a game sets the owner's
 * disconnected and disconnecting flags before initGame, and inGame changes which main-menu items
 * appear.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen{


  WordGameCanvas owner;
  /**
   * Screen number from 0 to 6, read by handlePress and handleKey to choose which buttons and keys
   * apply.
   */
  int state;
  int width, height;

  Image logoImage;
  Image menuBgImage;
  Image menuLogoImage;
  Image aboutLogoImage;
  Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  boolean inGame;

  boolean soundOn = true, vibrateOn = true;
  Button continueButton, playButton, optionButton, helpButton, aboutButton, exitButton;
  Button soundOnButton, soundOffButton, vibrateOnButton, vibrateOffButton, homeButton, helpScreen;

  Image helpTextImage, lineImage;
  /**
   * Main-menu index used by activateSelection: 0 continue, 1 play, 2 options, 3 help, 4 about, 5
   * exit.
   */
  int selectedItem = 1;
  /**
   * Options row under the keypad cursor: 0 sound, 1 vibrate, 2 a third row that '5' does not
   * toggle.
   */
  byte optionSelection;


  Button singlePlayerButton, multiplayerButton;
  Button bluetoothButton, samePhoneButton;

  /**
   * Screen size is copied once here, so every layout below uses the size at construction.
   */
  public MenuScreen(WordGameCanvas owner, BitmapFont defaultFont) {

    this.owner = owner;
    width = owner.screenWidth;
    height =  owner.screenHeight;
  }


  public final void loadImages() {

    try {
      logoImage = Image.createImage("/res/menu/logo.png");
      menuBgImage = Image.createImage("/res/menu/splash.png");
      aboutLogoImage = Image.createImage("/res/menu/aboutLogo.png");
      lineImage = Image.createImage("/res/menu/line.png");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // State 0 is set even when an image fails; a failed image is printed and its field stays null.
    state = 0;
  }


  public final void setState(int state) {

    switch (state) {
    case 0:
      loadImages();
      break;

    case 1:
      // loadImages already stores splash.png in menuBgImage. After state 0 this branch is skipped
      // and menuLogoImage stays null.
      if (menuBgImage == null) {
        try {
          menuBgImage = Image.createImage("/res/menu/menuBg.png");
          menuLogoImage = Image.createImage("/res/menu/menuLogo.png");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      layoutButtons();
      break;

    case 2:


      break;

    case 3:

      if (helpScreen == null) {
        try {
          try {
            helpTextImage = Image.createImage("/res/menu/helpText.png");
            // arrow images are loaded but not kept
            Image.createImage("/res/menu/upArrow.png");
            Image.createImage("/res/menu/downArrow.png");
          } catch (Exception e) {
          }
          // Subtraction binds tighter than the shift, so x is (width - imageWidth) / 2. For
          // example, width 640 and image width 400 give 120.
          helpScreen = new Button(width - helpTextImage.getWidth() >> 1, 137, helpTextImage.getWidth(), 365, -1, -1);
          helpScreen.active = true;
          helpScreen.textX = helpScreen.posX;
          helpScreen.textY = helpScreen.posY;
          helpScreen.label = null;
          helpScreen.images = null;
        } catch (Exception e) {
        }
      }
      // Each time help opens, the text position goes back to the button's top.
      helpScreen.textY = helpScreen.posY;
      break;

    case 4:

      break;
    case 5:

      if (singlePlayerButton == null) {

        // Centred the same way as the help text: width 640 gives (640 - 282) >> 1 = 179.
        singlePlayerButton = new Button(width - 282 >> 1, 265, "/res/menu/singleplayer0.png", "/res/menu/singleplayer1.png");
        multiplayerButton = new Button(width - 242 >> 1, 339, "/res/menu/multiplayer0.png", "/res/menu/multiplayer1.png");
      }
      break;

    case 6:

      if (bluetoothButton == null) {
        // Positioned from the state-5 buttons, so state 6 needs state 5 first; only the
        // multiplayer button in state 5 opens it.
        bluetoothButton = new Button(width - 253 >> 1, singlePlayerButton.posY - 30, "/res/menu/nfc0.png", "/res/menu/nfc1.png");
        samePhoneButton = new Button(width - 243 >> 1, multiplayerButton.posY + 15, "/res/menu/samephone0.png", "/res/menu/samephone1.png");
      }
      break;
    }

    // Case 1 has already set state 1 in layoutButtons; the assignment here records every other
    // case.
    this.state = state;
  }


  private void layoutButtons() {

    if (menuBgImage == null) {
      try {
        menuBgImage = Image.createImage("/res/menu/menuBg.png");
      } catch (Exception ex) {
      }
    }

    // The Buttons are created only once. The main-menu column below is re-placed on every call
    // because inGame can change between calls.
    if (continueButton == null) {

      continueButton = new Button(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
      playButton = new Button(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
      optionButton = new Button(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
      helpButton = new Button(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
      aboutButton = new Button(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
      exitButton = new Button(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");
      soundOnButton = new Button(width - 194 >> 1, 270, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
      soundOffButton = new Button(width - 211 >> 1, 270, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
      vibrateOnButton = new Button(width - 273 >> 1, soundOnButton.posY + 80, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
      vibrateOffButton = new Button(width - 290 >> 1, soundOnButton.posY + 80, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
      homeButton = new Button(570, 34, "/res/menu/home0.png", "/res/menu/home1.png");

      // These positions, centred on x = 320, replace the positions passed to the constructors
      // above.
      soundOnButton.setPosition(320 - soundOnButton.width / 2, 128);
      soundOffButton.setPosition(320 - soundOffButton.width / 2, 128);
      vibrateOnButton.setPosition(320 - vibrateOnButton.width / 2, 184);
      vibrateOffButton.setPosition(320 - vibrateOffButton.width / 2, 184);
    }


    if (inGame) {

      // Each button is centred in a 363-pixel column at the right edge. For width 640 and a
      // 200-pixel button, x = 277 + 81 = 358. Rows are 55 apart with continue shown and 60 apart
      // without it.
      continueButton.setPosition(width - 363 + (363 - continueButton.width >> 1), 15);
      playButton.setPosition(width - 363 + (363 - playButton.width >> 1), continueButton.posY + 55);
      optionButton.setPosition(width - 363 + (363 - optionButton.width >> 1), playButton.posY + 55);
      helpButton.setPosition(width - 363 + (363 - helpButton.width >> 1), optionButton.posY + 55);
      aboutButton.setPosition(width - 363 + (363 - aboutButton.width >> 1), helpButton.posY + 55);
      exitButton.setPosition(width - 363 + (363 - exitButton.width >> 1), aboutButton.posY + 55);
    } else {

      playButton.setPosition(width - 363 + (363 - playButton.width >> 1), 43);
      optionButton.setPosition(width - 363 + (363 - optionButton.width >> 1), playButton.posY + 60);
      helpButton.setPosition(width - 363 + (363 - helpButton.width >> 1), optionButton.posY + 60);
      aboutButton.setPosition(width - 363 + (363 - aboutButton.width >> 1), helpButton.posY + 60);
      exitButton.setPosition(width - 363 + (363 - exitButton.width >> 1), aboutButton.posY + 60);
    }

    // Every path out of options, help or about that goes through here lands on the main menu.
    state = 1;

  }


  protected final void handlePress(int x, int y) {

    switch (state) {

    case 1:
      boolean flag;

      // Exit is tested first. A hit on any main-menu button runs activateSelection, which acts on
      // selectedItem, not on the button that was hit.
      if (flag = exitButton.release(x, y)) {
        activateSelection();
        return;
      }

      // Continue is tested only during a game. If it hits, flag stays true and the remaining
      // buttons are skipped.
      if (inGame) {
        if (flag = continueButton.release(x, y)) {
          activateSelection();
        }
      }

      if (!flag) {
        if (flag = playButton.release(x, y)) {
          activateSelection();
          return;
        }

        if (flag = optionButton.release(x, y)) {
          activateSelection();
          return;
        }

        if (flag = helpButton.release(x, y)) {
          activateSelection();
          return;
        }

        if (flag = aboutButton.release(x, y)) {
          activateSelection();
          return;
        }
      }
      break;

    case 2:
      // Only the button for the current value is tested, so a tap on it flips the option.
      if (soundOn) {
        if (flag = soundOnButton.release(x, y)) {
          soundOn = false;
        }
      } else {
        if (flag = soundOffButton.release(x, y)) {
          soundOn = true;
        }
      }


      if (vibrateOn) {
        if (flag = vibrateOnButton.release(x, y)) {
          vibrateOn = false;
        }
      } else if (flag = vibrateOffButton.release(x, y)) {
        vibrateOn = true;
      }

      // flag now holds only the vibrate test's result, so home is tested whenever the vibrate
      // button was not hit.
      if (!flag) {
        if (flag = homeButton.release(x, y)) {
          layoutButtons();
          return;
        }
      }
      break;

    case 3:

      if (flag = homeButton.release(x, y)) {
        // Set directly instead of through setState, so the menu layout is not recomputed.
        state = 1;
        return;
      } else {
        // Any tap outside home is passed to the help text button.
        helpScreen.release(x, y);
        return;
      }

    case 4:
      if (flag = homeButton.release(x, y)) {
        state = 1;
        return;
      }
      break;

    case 5:
      if (flag = singlePlayerButton.release(x, y)) {


        // Single player and same-phone both start through initGame. They differ only in the
        // disconnected and disconnecting flags.
        owner.disconnected = true;
        // Single player and same-phone both call initGame. Single player sets disconnected true;
        // same-phone sets disconnecting true.
        owner.disconnecting = false;
        owner.initGame();
        inGame = true;
        return;
      }

      if (flag = multiplayerButton.release(x, y)) {
        setState(6);
        return;
      }

      if (flag = homeButton.release(x, y)) {
        state = 1;
        return;
      }
      break;

    case 6:
      if (flag = bluetoothButton.release(x, y)) {

        owner.disconnected = false;
        owner.disconnecting = false;
        inGame = false;

        // Bluetooth does not start a game here. inGame stays false and the canvas switches to
        // its Bluetooth mode.
        owner.enterBluetoothMode((byte) 10);
        return;
      }

      if (flag = samePhoneButton.release(x, y)) {
        owner.disconnected = false;
        owner.disconnecting = true;
        owner.initGame();
        inGame = true;
        return;
      }

      if (flag = homeButton.release(x, y)) {
        state = 1;
        return;
      }
      break;
    }

  }


  /**
   * Chooses the action from selectedItem, whether it came from a tap or the keypad.
   */
  private void activateSelection() {
    switch (selectedItem) {

    case 0:

      // Continue loads the continue image and sets screenState 5. It sends message 0 only when
      // canSend allows; otherwise it clears pendingKey.
      owner.loadContinueImage();
      owner.screenState = 5;
      if (!owner.canSend()) {
        owner.pendingKey = 0;
        return;
      }
      owner.sendMessage(0);
      return;


    case 1:
      // Play opens the mode choice (state 5) and does not start a game directly.
      setState(5);
      return;


    case 2:

      setState(2);
      return;

    case 3:

      setState(3);
      return;


    case 4:

      setState(4);
      return;

    case 5:

      owner.midlet.exit();
      return;
    }

  }


  /**
   * Left soft key or '*' only clears pendingKey. Right soft key or '#' goes from options, help or
   * about back to the main menu. '5' activates the selection, '2' moves up and '8' moves down.
   */
  public final void handleKey(int keycode) {


    if(keycode == owner.keyLeft || keycode == '*') {
      owner.pendingKey = 0;

    } else if(keycode == owner.keyRight || keycode == '#') {

      switch (state) {

      case 2:
      case 3:
      case 4:
        layoutButtons();
        break;
      }

    } else if(keycode == '5') {

      switch (state) {

      case 1:
        activateSelection();
        break;


      case 2:
        if (optionSelection == 0) {
          soundOn = !soundOn;
        } else if (optionSelection == 1) {
          vibrateOn = !vibrateOn;
        }
        break;
      }

    } else if (keycode == '2') {
      switch (state) {

      case 1:
        if (inGame) {
          // In a game the six items wrap: up from 0 gives (0 + 5) % 6 = 5, and up from 1 gives 0.
          selectedItem = (selectedItem + 5) % 6;
        } else {
          // Outside a game only items 1 to 5 are reachable: up from 1 gives 0, which wraps to 5,
          // so continue is never selected.
          selectedItem--;
          if (selectedItem == 0) {
            selectedItem = 5;
          } else if (selectedItem == 6) {
          selectedItem = 5;
          }
        }

        break;


      case 2:
        // optionSelection cycles through 0, 1, 2. Only 0 (sound) and 1 (vibrate) are toggled by
        // '5'.
        if (optionSelection == 0) {
          optionSelection = 2;
        } else if (optionSelection == 1) {
          optionSelection = 0;
        } else if (optionSelection == 2) {
          optionSelection = 1;
        }
        break;
      }

      owner.pendingKey = 0;

    } else if (keycode == '8') {

      switch (state) {

      case 1:
        if (inGame) {
          // Down wraps 5 to (5 + 1) % 6 = 0 during a game; outside a game, 5 goes to 6 and then
          // back to 1.
          selectedItem = (selectedItem + 1) % 6;
        } else {
          selectedItem++;
          if (selectedItem == 6) {
          selectedItem = 1;
          }
        }
        break;

      case 2:
        if (optionSelection == 0) {
          optionSelection = 1;
        } else if (optionSelection == 1) {
          optionSelection = 2;
        } else if (optionSelection == 2) {
          optionSelection = 0;
        }
        break;
      }

    }

    // pendingKey is cleared after every key, including the keys handled above.
    owner.pendingKey = 0;

  }

}
