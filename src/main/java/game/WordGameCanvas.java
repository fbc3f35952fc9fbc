/*
 * Runs a timed word-building game on a full-screen MIDP canvas, with a Bluetooth link that lets
 * two phones pass inputs to each other. A game thread started by the constructor paces each frame
 * to at least 35 ms. In each frame, handleInput consumes the single pendingKey latch, the play
 * logic counts down timeLeft, pays bonuses and picks the win or game-over screen, and repaint lets
 * paint draw whatever screenState selects. Touch handlers split every action into a press that
 * highlights or selects and a release that commits it, such as appending a tile's letter to
 * typedWord or calling submitWord. initGame must run before the play screens, since it creates
 * wordList and the word slots and loads their images through setScreen(5). Outgoing messages from
 * sendMessage and incoming ones in onDataReceived or processData start with a one-byte type, and
 * all three share the sendingFlag and receivingFlag guard.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.BluetoothClient;
import unnamed.BluetoothHost;
import unnamed.BluetoothServer;
import unnamed.ConnectionListener;
import unnamed.MessageSink;

public final class WordGameCanvas extends Canvas implements ConnectionListener, MessageSink, Runnable {
    /**
     * Owning MIDlet. Its highScore seeds bestScore and receives new records, and its display gives
     * the vibration on a rejected word.
     */
    public ALineThreeMidlet midlet;
    /**
     * Static, so the bitmap font is built by the first canvas and reused by any later one. It
     * draws the clock, the scores, the target count and the found words.
     */
    private static BitmapFont sharedFont;
    MenuScreen menuScreen;
    private Thread gameThread;
    private long frameStartTime;
    /**
     * Selects what run, handleInput, paint and the touch handlers do: 0 menu, 1 playing, 3 round
     * won, 4 game over, 5 waiting for the start touch, 10 Bluetooth setup. setScreen assigns it
     * after loading that screen's images, while enterBluetoothMode and the type 0 message handlers
     * write it directly.
     */
    int screenState;
    private int sceneOffset;
    /**
     * Fixed 640 by 360 layout used for centring and for the background fill. The hit boxes and
     * image positions in this class are written in the same pixel coordinates.
     */
    private int designWidth;
    private int designHeight;
    /**
     * One-slot input latch. Key and touch handlers and remote type 1 and 2 messages store a code
     * here, and handleInput reads it on the next frame and sets it back to 0, so a newer event
     * overwrites one not yet read.
     */
    int pendingKey = 0;
    /**
     * Values keyPressed stores for key codes whose absolute value is 6 or 7. keyRight on the play
     * or win screen sends the player back to the menu.
     */
    int keyLeft = 6;
    int keyRight = 7;
    /**
     * Counted up once per pass of run. setScreen resets it for screens 4 and 5, and also for 3
     * when that screen's image is first loaded. The start key resets it too. It times the splash,
     * the countdown and the input lockouts.
     */
    int frameCounter;
    int screenWidth;
    int screenHeight;
    /**
     * Index of the option or device picked by touch, -1 for none. A later KEY_NUM5 in handleInput
     * acts on it, and type 2 messages overwrite it with the peer's value.
     */
    private int menuChoice;
    /**
     * Cycles from 0 to 20 while play runs.
     */
    private byte animFrame;
    private Random rng;
    private Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Button homeButton;
    private Image backgroundImage;
    private Image continueImage;
    private Button playAgainButton;
    private Button endHomeButton;
    private Player correctSound;
    private Player wrongSound;
    private Player catchSound;
    /**
     * Sent and received as single bytes in type 2 messages. It starts at -1, and initGame sets it
     * back to -1.
     */
    private byte selectedCoin = -1;
    private byte selectedPosition = -1;
    /**
     * Whose move it is on the link. canSend lets the host act only at 0 and the client only at 1,
     * and the last byte of a type 2 message sets it.
     */
    private byte turnState;
    /**
     * Sent as a boolean in type 2 messages. When true, two extra bytes follow it in the message.
     */
    private boolean opponentReady;
    /**
     * While either disconnected or disconnecting is set, sendMessage sends nothing and canSend
     * returns true without checking the turn.
     */
    public boolean disconnected;
    public boolean disconnecting;
    /**
     * Tile backgrounds btn0 to btn2. drawGame uses index 0 for an idle tile and 1 for the tile
     * under the finger.
     */
    private Image[] buttonImages = new Image[3];
    private Button enterButton;
    private Button menuButton;
    private Button backButton;
    private Image rightArrowImage;
    private Image leftArrowImage;
    private Image wordExistImage;
    /**
     * Tile pressed but not yet released, or -1. A release over the same unused tile commits its
     * letter.
     */
    private int selectedTile;
    /**
     * Puzzle letters, one per tile. resetLevel replaces the array with the one returned by
     * wordList.nextPuzzle(5).
     */
    private char[] letters = new char[11];
    /**
     * Accepted words in the order found. Its size drives the words-left counter, the bonus test,
     * the column layout and the win check.
     */
    private Vector wordsFound;
    /**
     * resetLevel appends each new puzzle's letter array here.
     */
    private Vector roundHistory;
    private WordPuzzle wordList;
    private StringBuffer typedWord;
    private Image whiteAlphaImage;
    /**
     * True for a tile whose letter is already in typedWord. Such a tile is hidden and cannot be
     * picked again until the word is submitted, cleared or backed out.
     */
    private boolean[] tileUsed = new boolean[11];
    /**
     * Left edge of each tile's glyph. initGame sets fixed values, and drawGame rewrites them as 16
     * + i * 63 + 15 for every tile not under the finger.
     */
    private int[] tileX = new int[10];
    /**
     * Separate generator, used only by randomRange.
     */
    private Random roundRandom;
    private boolean showDuplicate;
    /**
     * Where the next found word is written. It starts at 46,86, moves 30 down after each word and
     * moves 180 right before the fifth and the ninth word.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Tile index of each typed letter, indexed by the letter's position in typedWord, so Back can
     * unhide the right tile.
     */
    private int[] tileOrder = new int[12];
    /**
     * Counts letters typed since the last submit. Back lowers it (not below 0) and Enter sets it
     * to 0.
     */
    private int typedLength = 0;
    private int minutes;
    private int seconds;
    /**
     * Seconds left in the round. resetTimer sets 120, and run removes one every 20th frame while
     * play is under way.
     */
    private int timeLeft = 20;
    /**
     * Difficulty passed to wordList. A won round raises it when roundCount is a multiple of 4, and
     * it wraps from 4 back to 1, so it stays between 1 and 3.
     */
    private int level = 1;
    /**
     * Points of the whole game so far. roundBonus holds the share earned since the last round
     * change.
     */
    private int roundScore;
    /**
     * Puzzles played since the last reset. resetLevel increments it, and the win check uses it to
     * decide when the level rises.
     */
    private int roundCount = 0;
    /**
     * Screen positions of the found words: word i is drawn at slot i + 1, and slot 0 is only
     * shifted along with the others. submitWord grows the array by 31 when the next word would not
     * fit.
     */
    private Flipper[] wordTiles = new Flipper[31];
    /**
     * Words needed to win the round. resetLevel derives it from the dictionary size.
     */
    private int targetCount;
    private boolean roundOver;
    /**
     * Frame count shared by all message overlays. Each overlay hides itself once this passes 30
     * and resets it.
     */
    private int blinkTimer;
    /**
     * Word count at which the last 10-point bonus was paid, so the same count does not pay again
     * on the following frames.
     */
    private int lastWordCount;
    /**
     * Highest score shown on the board. It starts from midlet.highScore and is raised by the run
     * loop.
     */
    private int bestScore;
    private Image wordNotImage;
    private Image startImage;
    private Image masterWordImage;
    private Image limitedWordImage;
    private Image bestScoreImage;
    private Image bestImage;
    private boolean showWordNot;
    private boolean showStart;
    private boolean showMaster;
    private boolean showLimited;
    /**
     * Set when the clock runs out without the target reached. paint then keeps the board visible
     * under a blinking best-score image before showing the lose picture.
     */
    private boolean gameOverShown;
    private int gameOverTimer;
    private Image[] winImages = new Image[2];
    private Image[] loseImages = new Image[5];
    private int winIndex;
    private int loseIndex;
    private Button nextLevelButton;
    /**
     * Points earned since the last next-level or restart, so Replay can take them back off
     * roundScore.
     */
    private int roundBonus;
    /**
     * Full puzzle word from wordList.currentWord. Typing it shows the master-word overlay instead
     * of adding it to the list.
     */
    private String targetWord;
    /**
     * extraArrows counts the left shifts of the word list made once three columns are full.
     * scrollSteps and scrollBack follow drags, and together with extraArrows they decide which
     * arrows drawGame shows.
     */
    private int extraArrows;
    private int scrollSteps;
    private int scrollBack;
    /**
     * x where a touch in the word area began. A drag more than 10 pixels away from it scrolls the
     * list.
     */
    private int dragStartX;
    private Button replayButton;
    private Image gameLineImage;
    /**
     * Set by loadContinueImage. drawGame then draws the continue picture 20 pixels lower and
     * without the target count.
     */
    private boolean startPressed;
    private Image wordsLeftImage;
    private Image scoreImage;
    private Image targetImage;
    /**
     * Glyph widths in the letter atlas, indexed by letter - 'A'. drawLetter clips each glyph to
     * its width + 1.
     */
    private static byte[] letterWidths;
    private BluetoothHost host;
    /**
     * Chooses the server or the client for sending, and which turnState value lets this side act.
     */
    private boolean isHost = false;
    private BluetoothClient client;
    private BluetoothServer server;
    /**
     * Names of devices offered to the host. The Bluetooth screen lists them, and a confirmed pick
     * is passed to host.selectDevice.
     */
    public Vector foundDevices = new Vector();
    /**
     * Asks the next enterBluetoothMode call to tell the peer and close every connection. The
     * Cancel touch and requestDisconnect set it.
     */
    public boolean pendingDisconnect;
    /**
     * sendingFlag and receivingFlag keep sending and decoding from overlapping. A message that
     * arrives while either is set is dropped, and sendMessage does nothing while either is set.
     */
    public boolean sendingFlag;
    private boolean receivingFlag;
    public String playerName;
    private Image phoneImage;
    private Image bluetoothImage;
    private Image friendImage;
    private Button joinButton;
    private Button newGameButton;
    private Button cancelButton;
    /**
     * One button is moved to each row in turn: deviceTemplate paints every listed device, and
     * deviceHit is moved the same way to test touches.
     */
    private Button deviceTemplate;
    private Button deviceHit;
    /**
     * Static phase of the Bluetooth screen: 0 while choosing join or new game, 1 for the host's
     * device list.
     */
    private static int bluetoothMode;

    static {
        // glyph widths of the letters A..Z in the letter atlas
        letterWidths = new byte[]{30, 25, 30, 27, 21, 21, 27, 27, 18, 22, 25, 22, 32, 26, 27, 25, 29, 25, 24, 27, 27, 26, 39,
                27, 27, 26};
    }

    /**
     * Sizes the canvas, builds the menu, shared with any earlier canvas through sharedFont, and
     * starts the game thread. bestScore starts from the stored high score.
     */
    public WordGameCanvas(ALineThreeMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.designWidth = 640;
        this.designHeight = 360;
        if (this.menuScreen == null) {
            if (sharedFont == null) {
                sharedFont = new BitmapFont();
            }
            this.menuScreen = new MenuScreen(this, sharedFont);
        }
        this.menuScreen.loadImages();
        // The thread starts at once, and with screenState still 0 its first frames run the menu
        // splash.
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.rng = new Random();
        this.wordsFound = new Vector();
        this.roundHistory = new Vector();
        this.typedWord = new StringBuffer();
        this.roundRandom = new Random();
        this.level = 1;
        this.bestScore = midlet.highScore;
    }

    /**
     * Loads the touch-to-continue picture unless the held image already has width 529, the same
     * width test initGame makes with 457 for the touch-to-start picture. It then sets
     * startPressed, so drawGame places the picture lower and without the target count. A failed
     * load keeps the old image and leaves startPressed unchanged.
     */
    public final void loadContinueImage() {
        if (this.continueImage == null || (this.continueImage != null && this.continueImage.getWidth() != 529)) {
            try {
                this.continueImage = Image.createImage("/res/touchToContinue.png");
                this.startPressed = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts a fresh game. It clears the selection, cursor, score, counters and overlays, builds a
     * new WordPuzzle and 31 empty word slots, draws the first puzzle with resetLevel, sets the
     * clock with resetTimer and shows the start screen. resetLevel must follow the new WordPuzzle
     * because it reads wordList, and it raises roundCount from 0 to 1.
     */
    public final void initGame() {
        System.out.println("initGame()");
        if (this.continueImage == null || (this.continueImage != null && this.continueImage.getWidth() != 457)) {
            try {
                this.continueImage = Image.createImage("/res/touchToStart.png");
            } catch (Exception e) {
            }
        }
        this.selectedCoin = -1;
        this.cursorX = 46;
        this.cursorY = 86;
        this.showDuplicate = false;
        this.selectedTile = -1;
        this.wordList = new WordPuzzle();
        // Fixed glyph x positions for the ten tiles, used until drawGame recomputes them.
        this.tileX[0] = 20;
        this.tileX[1] = 82;
        this.tileX[2] = 146;
        this.tileX[3] = 211;
        this.tileX[4] = 275;
        this.tileX[5] = 339;
        this.tileX[6] = 402;
        this.tileX[7] = 469;
        this.tileX[8] = 533;
        this.tileX[9] = 598;
        this.cursorX = 46;
        this.cursorY = 86;
        this.roundScore = 0;
        this.roundCount = 0;
        // Slots 0 to 30 are recreated, so no positions carry over from the last game; a slot
        // added past them gets its position when its word is placed.
        for (int i = 0; i <= 30; i++) {
            this.wordTiles[i] = new Flipper(44, 66, false, false);
        }
        // resetLevel below overwrites this with the target derived from the new puzzle.
        this.targetCount = 30;
        this.roundOver = false;
        this.blinkTimer = 0;
        this.lastWordCount = 0;
        this.bestScore = this.midlet.highScore;
        this.showWordNot = false;
        this.showStart = false;
        this.showMaster = false;
        this.showLimited = false;
        this.gameOverTimer = 0;
        this.gameOverShown = false;
        this.winIndex = 0;
        this.roundBonus = 0;
        this.extraArrows = 0;
        this.scrollSteps = 0;
        this.scrollBack = 0;
        this.dragStartX = 0;
        this.startPressed = false;

        this.resetLevel();
        this.resetTimer();
        this.setScreen(5);
    }

    /**
     * Loads what a screen needs, then records the screen in screenState. Screen 0 switches the
     * menu to its main state. Screen 3 loads the win picture for winIndex and its buttons the
     * first time that picture is needed. Screen 4 loads the five lose pictures once, stopping at
     * the first failure. Screen 5 keeps the home button and background once made but reloads the
     * board images and buttons on every call. Any other value only sets screenState.
     */
    private void setScreen(int screen) {
        switch (screen) {
            case 0: {
                this.menuScreen.setState(1);
                break;
            }
            case 3: {
                if (this.winImages[this.winIndex] == null) {
                    try {
                        this.winImages[this.winIndex] = Image.createImage("/res/game/win" + (this.winIndex + 1) + ".png");
                        this.endHomeButton = new Button(570, 34, "/res/menu/home0.png", "/res/menu/home0.png");
                        this.replayButton = new Button(158, 211, "/res/game/replay0.png", "/res/game/replay1.png");
                        this.nextLevelButton = new Button(371, 211, "/res/game/nextlevel0.png", "/res/game/nextlevel1.png");
                        this.gameLineImage = Image.createImage("/res/game/gameline.png");
                    } catch (Exception e) {
                    }
                    // frameCounter is reset only when the picture has just been loaded.
                    this.frameCounter = 0;
                }
                break;
            }
            case 4: {
                int roll = Math.abs(this.rng.nextInt() % 4);
                if (this.playAgainButton == null) {
                    this.playAgainButton = new Button(227, 217, "/res/playagain0.png", "/res/playagain1.png");
                    this.endHomeButton = new Button(570, 34, "/res/menu/home0.png", "/res/menu/home0.png");

                    byte i = 0;
                    try {

                        while (i < 5) {
                            this.loseImages[i] = Image.createImage("/res/game/lose" + (i + 1) + ".png");
                            ++i;
                        }

                        this.gameLineImage = Image.createImage("/res/game/gameline.png");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The reset makes pointerPressed ignore Play Again and Home for the first 25
                // frames of this screen.
                this.frameCounter = 0;
                break;
            }
            case 5: {
                if (this.homeButton == null) {
                    this.homeButton = new Button(screenWidth - 60, screenHeight - 60, "/res/menu/home0.png", "/res/menu/home1.png");
                }
                if (this.backgroundImage == null) {
                    try {
                        this.backgroundImage = Image.createImage("/res/game/gameBg.png");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // This reset gives the 15-frame pause that handleInput waits before it accepts the
                // start key.
                this.frameCounter = 0;
                this.pendingKey = 0;
                this.sceneOffset = 0;
                try {
                    int i = 0;
                    while (i <= 2) {
                        this.buttonImages[i] = Image.createImage("/res/game/btn" + i + ".png");
                        i++;
                    }

                    this.enterButton = new Button(525, 240, "/res/game/enter_1.png", "/res/game/enter_11.png");
                    this.menuButton = new Button(35, 239, "/res/game/MENU.png", "/res/game/MENU_MO.png");
                    this.backButton = new Button(426, 247, "/res/game/BACK.png", "/res/game/BACK1.png");
                    this.leftArrowImage = Image.createImage("/res/game/leftArrow.png");
                    this.rightArrowImage = Image.createImage("/res/game/rightArrow.png");
                    this.wordExistImage = Image.createImage("/res/game/wordexist.png");
                    Image.createImage("/res/game/enter.png");
                    Image.createImage("/res/game/p1.png");
                    Image.createImage("/res/game/p2.png");
                    this.whiteAlphaImage = Image.createImage("/res/menu/whitealpha.png");
                    this.wordNotImage = Image.createImage("/res/game/wordnot.png");
                    this.startImage = Image.createImage("/res/touchToStart.png");
                    this.masterWordImage = Image.createImage("/res/game/masterword.png");
                    this.limitedWordImage = Image.createImage("/res/game/limitedword.png");
                    this.bestScoreImage = Image.createImage("/res/game/bestscoreis.png");
                    this.bestImage = Image.createImage("/res/game/best.png");
                    this.wordsLeftImage = Image.createImage("/res/game/miini.png");
                    this.scoreImage = Image.createImage("/res/game/score.png");
                    this.targetImage = Image.createImage("/res/game/target.png");

                } catch (Exception ex) {
                    System.out.println(ex);
                }
                break;
            }
            default:
                break;
        }

        screenState = screen;
    }

    /**
     * Game loop, which ends once gameThread no longer refers to this thread. Each pass counts the
     * frame, applies pending input, advances the menu splash or the running round, repaints and
     * then sleeps for the rest of a 35 ms frame. An exception is printed, and the loop goes on.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        while (current == this.gameThread) {
            this.frameStartTime = System.currentTimeMillis();
            try {
                this.frameCounter++;

                this.handleInput();
                switch (this.screenState) {
                    case 0: {
                        MenuScreen menu = this.menuScreen;
                        switch (menu.state) {
                            case 0: {
                                // The splash lasts 60 frames, and paint shows the logo for the
                                // first 40 of them.
                                if (menu.owner.frameCounter > 60) {
                                    menu.logoImage = null;
                                    menu.menuBgImage = null;
                                    menu.setState(1);

                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 1: {
                        this.animFrame++;
                        if (this.animFrame > 20) {
                            this.animFrame = 0;
                        }

                        // The clock runs only once the start overlay is gone. timeLeft drops by
                        // one every 20th frame and is split into minutes and seconds, so 75 shows
                        // as 1 and 15.
                        if (this.screenState == 1 && this.showStart == false) {
                            this.timeLeft = this.frameCounter % 20 == 0 ? this.timeLeft - 1 : this.timeLeft;
                        }
                        if (!this.showStart) {
                            this.minutes = this.timeLeft / 60;
                            this.seconds = this.timeLeft % 60;
                        }

                        // Pays a 10-point bonus each time the count reaches a further multiple of
                        // the target. With a target of 12 it pays at 24, 36 and so on, but not at
                        // 12 itself. lastWordCount stops the same count from paying again on the
                        // next frames.
                        if (this.wordsFound.size() > 0 && this.wordsFound.size() > this.targetCount && this.wordsFound.size() % this.targetCount == 0 && this.lastWordCount != this.wordsFound.size()) {
                            this.roundBonus += 10;
                            this.roundScore += 10;

                            if (this.menuScreen.soundOn) {
                                try {
                                    if (this.catchSound == null) {
                                        this.catchSound = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/iconCatched.wav"), "audio/X-wav");
                                        // A sound still playing is not restarted; any sound error
                                        // is ignored.
                                        if (this.catchSound.getState() != Player.STARTED) {
                                            this.catchSound.realize();
                                            this.catchSound.prefetch();
                                            this.catchSound.start();
                                        }
                                    } else if (this.catchSound.getState() != Player.STARTED) {
                                        this.catchSound.start();

                                    }
                                } catch (Exception e) {
                                }
                            }

                            this.lastWordCount = this.wordsFound.size();
                        }

                        // The best score follows the running score live only once a best above 0
                        // exists. Otherwise the game-over branch records it.
                        if (this.roundScore > this.bestScore && this.bestScore > 0) {
                            this.bestScore = this.roundScore;
                        }

                        if (this.roundScore >= this.bestScore && this.gameOverShown) {
                            this.gameOverTimer++;
                        }

                        // Play continues while time remains, even after the target is met. At 0:00
                        // the round is won if the target was met, and the game is over if not. For
                        // example, a target of 15 with 17 words at 0:00 shows the win screen,
                        // while 10 words would end the game.
                        if (this.seconds > 0 || this.minutes > 0 || this.wordsFound.size() >= this.targetCount) {
                            if (this.seconds <= 0 && this.minutes <= 0 && this.targetCount <= this.wordsFound.size()) {
                                this.winIndex = this.randomRange(0, 1);
                                this.setScreen(3);
                                // A win when roundCount is a multiple of 4 raises the level,
                                // cycling 1, 2, 3, 1.
                                if (this.roundCount % 4 == 0) {
                                    this.level++;
                                    if (this.level >= 4) {
                                        this.level = 1;
                                    }
                                }
                            }
                        } else {
                            // gameOverShown is set on both paths, so paint first shows the board
                            // with the blinking best-score image. When the score beats bestScore,
                            // it is also saved to midlet.highScore here.
                            this.gameOverShown = true;
                            if (this.roundScore > this.bestScore) {
                                this.bestScore = this.roundScore;
                                this.midlet.highScore = this.bestScore;
                                this.gameOverTimer = 0;
                                this.setScreen(4);
                            } else {
                                // randomRange excludes its upper bound, so this picks lose picture
                                // 0 to 3.
                                this.loseIndex = this.randomRange(0, 4);
                                this.setScreen(4);
                            }
                            System.out.println(" in game over navigation");
                        }
                        break;
                    }
                    default:
                        break;
                }

                this.repaint();
                // frameStartTime now holds how long the frame took. For example, 12 ms of work
                // leads to a 23 ms sleep, and a frame over 35 ms goes straight into the next one.
                this.frameStartTime = System.currentTimeMillis() - this.frameStartTime;
                if (this.frameStartTime < 35L) {
                    Thread.sleep(35L - this.frameStartTime);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Consumes pendingKey for the current screen and clears it. It also runs on the caller's
     * thread when a type 1 or 2 message arrives, so the peer's keys take the same paths as local
     * ones.
     */
    private void handleInput() {
        switch (this.screenState) {
            case 0:
                this.menuScreen.handleKey(this.pendingKey);
                this.pendingKey = 0;
                break;
            case 1: {
                // keyRight pauses to the menu with inGame set, which makes paint offer the
                // Continue button.
                if (this.pendingKey == this.keyRight) {
                    this.menuScreen.inGame = true;
                    this.setScreen(0);
                }
                this.pendingKey = 0;
                break;
            }
            case 3: {
                if (this.pendingKey == this.keyRight) {
                    this.menuScreen.inGame = true;
                    this.setScreen(0);
                }
                this.pendingKey = 0;
                break;
            }
            case 4: {
                // Confirm on the game-over screen. Choice 0 restarts and sends type 5, so the
                // peer's message handler also calls initGame. Any other choice returns to the menu
                // without Continue.
                if (this.pendingKey == KEY_NUM5) {
                    if (this.menuChoice == 0) {
                        this.initGame();

                        this.sendMessage(5);
                    } else {
                        this.menuScreen.inGame = false;
                        this.setScreen(0);
                    }
                }
                this.pendingKey = 0;
                break;
            }
            case 5: {

                // The start key is ignored for the first 15 frames after the start screen appears.
                // Accepting it refreshes the clock digits, hides the start overlay and opens play.
                if (this.frameCounter > 15) {
                    if (this.pendingKey == KEY_NUM5) {
                        this.frameCounter = 0;
                        this.minutes = this.timeLeft / 60;
                        this.seconds = this.timeLeft % 60;
                        this.showStart = false;
                        this.startPressed = false;

                        this.setScreen(1);

                    }
                }
                this.pendingKey = 0;
                break;
            }

            case 10: {
                if (this.pendingKey == KEY_NUM5) {
                    // Bluetooth confirm. In phase 0, choice 0 joins as client and choice 1 hosts.
                    // In phase 1 it connects to the highlighted device.
                    switch (bluetoothMode) {
                        case 0:
                            if (this.menuChoice >= 0) {
                                if (this.menuChoice == 0) {
                                    this.isHost = false;
                                } else if (this.menuChoice == 1) {
                                    this.isHost = true;
                                }
                                String errorText;
                                // Host side: clears the device list and switches to phase 1, where
                                // paint lists foundDevices under the new BluetoothHost.
                                if (this.isHost) {
                                    System.out.println("server sideeeeeeeeeeeee newgame");
                                    this.foundDevices = new Vector();
                                    bluetoothMode = 1;
                                    this.host = new BluetoothHost(this, "4af244c22f8f46d6b8ba64595b0fd7e1", 10390323);
                                } else {
                                    // Client side: makes the phone discoverable, builds an L2CAP
                                    // URL on localhost with the same service UUID the host uses
                                    // and with authentication, authorisation and encryption off,
                                    // and starts a game at once. A failure to make the phone
                                    // discoverable is caught, and the join still goes ahead.
                                    System.out.println("client sideeeeeeeeeeee join game");
                                    try {
                                        LocalDevice.getLocalDevice().setDiscoverable(10390323);
                                    } catch (BluetoothStateException e) {
                                        errorText = "Error changing inquiry access type: " + e.getMessage();
                                    }
                                    StringBuffer buffer = new StringBuffer("btl2cap://localhost:4af244c22f8f46d6b8ba64595b0fd7e1");
                                    buffer.append(";authenticate=false");
                                    buffer.append(";authorize=false");
                                    buffer.append(";encrypt=false");
                                    buffer.append(";name=btl2capEcho");
                                    buffer.append(";TransmitMTU=672");
                                    this.client = new BluetoothClient(this, buffer.toString());
                                    this.initGame();
                                }
                            }
                            break;
                        case 1:
                            System.out.println("selectIndex:" + this.menuChoice);
                            // Needs a valid choice and at least one listed device. The list holds
                            // device names as strings.
                            if (this.menuChoice >= 0 && this.foundDevices.size() > 0) {
                                this.host.selectDevice((String) this.foundDevices.elementAt(this.menuChoice));
                            }
                            break;
                        default:
                            break;
                    }
                }
                this.pendingKey = 0;
                break;
            }
            default:
                break;
        }

    }

    /**
     * Returns a value from min up to max - 1, so max must exceed min; for example, randomRange(10,
     * 18) gives 10 to 17.
     */
    private int randomRange(int min, int max) {
        return min + Math.abs(this.roundRandom.nextInt()) % (max - min);
    }

    /**
     * Replays the current puzzle. letters, targetWord and targetCount stay, while found words,
     * typed letters, overlays, cursor and scroll state are cleared and the start overlay is shown
     * again. Callers reset the clock and the score themselves.
     */
    private void resetRound() {

        this.wordList.setDifficulty(this.level);
        this.wordsFound.removeAllElements();
        this.typedWord.delete(0, this.typedWord.length());
        for (int i = 0; i < 10; i++) {
            this.tileUsed[i] = false;
        }

        System.out.println(" target" + this.targetCount);

        this.showDuplicate = false;
        this.showWordNot = false;
        this.showMaster = false;
        this.showLimited = false;
        this.cursorX = 46;
        this.cursorY = 86;
        this.showStart = true;
        this.extraArrows = 0;
        this.scrollSteps = 0;
        this.scrollBack = 0;
    }

    /**
     * Draws a new puzzle at the current level and clears the found and typed words, the tile flags
     * and the scroll state. The target is dictionarySize / 9, read from wordList after checkWord
     * runs. A value outside 10 to 30 is replaced by a random one.
     */
    private void resetLevel() {
        System.out.println("in reset");
        this.wordList.setDifficulty(this.level);
        this.letters = this.wordList.nextPuzzle(5);
        this.targetWord = this.wordList.currentWord;
        this.roundCount++;
        this.roundHistory.addElement(this.letters);
        this.wordsFound.removeAllElements();
        for (int i = 0; i < 10; i++) {
            this.tileUsed[i] = false;
        }

        this.typedWord.delete(0, this.typedWord.length());
        this.wordList.checkWord(this.letters.toString());
        // Examples: 180 gives 20 and is kept, 60 gives 6 and is replaced by 10 to 17, and 300
        // gives 33 and is replaced by 20 to 25.
        this.targetCount = this.wordList.dictionarySize / 9;
        if (this.targetCount < 10) {
            this.targetCount = this.randomRange(10, 18);
        } else if (this.targetCount > 30) {
            this.targetCount = this.randomRange(20, 26);
        }

        System.out.println(" target" + this.targetCount);

        this.extraArrows = 0;
        this.scrollSteps = 0;
        this.scrollBack = 0;
        this.cursorX = 46;
        this.cursorY = 86;
    }

    /**
     * Draws one capital from the white letter atlas. It clips a window of the glyph's width + 1 by
     * 28 pixels at x and y 310, then draws the atlas shifted so the wanted cell lands in that
     * window. The caller's clip is restored afterwards, and characters outside A to Z draw
     * nothing.
     */
    private void drawLetter(char letter, Graphics graphics, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int index;
        // letters 'A'..'Z' are cut out of the white letter atlas
        if ((index = letter - 'A') >= 0 && index < 26) {
            graphics.clipRect(x, 310, letterWidths[index] + 1, 28);
            // The atlas holds 16 letters per 40-pixel column in 28-pixel rows. 'C' (index 2) is
            // column 0, row 2, so the atlas is drawn 56 pixels up. 'R' (index 17) is column 1, row
            // 1, so it is drawn 40 pixels left and 28 up.
            graphics.drawImage(this.whiteAlphaImage, x - (index >> 4) * 40, 310 - (index & 15) * 28, 20);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }

    }

    /**
     * Checks typedWord when Enter is released. Fewer than three letters shows the limited-word
     * overlay, and the puzzle's own word shows the master overlay. A dictionary word not found
     * before is placed, scored and confirmed by sound. Anything else buzzes and shows the
     * duplicate or not-a-word overlay. Except in the short case, the typed word is then cleared
     * and the tiles freed.
     */
    private void submitWord() {
        if (this.typedWord.length() > 2) {
            System.out.println("user word" + this.typedWord);
            String word = this.typedWord.toString();
            if (this.targetWord.equals(word)) {
                this.showMaster = true;
            } else {
                if (this.wordList.checkWord(word) && !this.wordsFound.contains(word)) {
                    // Word i is kept in slot i + 1, so 31 more slots are added when the next word
                    // would not fit.
                    if (this.wordsFound.size() + 1 >= this.wordTiles.length) {
                        Flipper[] tiles = new Flipper[this.wordTiles.length + 31];
                        System.arraycopy(this.wordTiles, 0, tiles, 0, this.wordTiles.length);
                        for (int i = this.wordTiles.length; i < tiles.length; i++) {
                            tiles[i] = new Flipper(44, 66, false, false);
                        }
                        this.wordTiles = tiles;
                    }
                    // Runs before the fifth, ninth, thirteenth word and so on. The first two times
                    // it opens a new column 180 px to the right, at x 226 and then 406. From 12
                    // found words on, every placed slot shifts 180 left instead, so new words keep
                    // filling the column at 406.
                    if (this.wordsFound.size() % 4 == 0 && this.wordsFound.size() > 0) {
                        if (this.wordsFound.size() < 12) {
                            this.cursorX += 180;
                            this.cursorY = 86;
                        } else {
                            this.extraArrows++;
                            this.scrollBack++;
                            for (int i = 0; i <= this.wordsFound.size(); i++) {
                                this.wordTiles[i].x -= 180;
                                this.cursorY = 86;
                            }
                        }
                    }
                    // After a right drag, every placed slot also shifts 180 left and scrollSteps
                    // is cleared before the new word is placed.
                    if (this.scrollSteps > 0) {
                        for (int i = 0; i <= this.wordsFound.size(); i++) {
                            this.wordTiles[i].x -= 180;
                        }
                        this.scrollSteps = 0;
                    }
                    this.wordsFound.addElement(word);
                    // A Flipper's x and y are where drawGame prints the matching word. Slot 0 is
                    // never drawn, so word i is kept in slot i + 1.
                    this.wordTiles[this.wordsFound.size()].x = this.cursorX;
                    this.wordTiles[this.wordsFound.size()].y = this.cursorY;

                    // The cursor moves 30 below the new word. The first word goes to 46,86 and
                    // leaves the cursor at 46,116, and the fourth sits at y 176.
                    this.cursorX = this.wordTiles[this.wordsFound.size()].x;
                    this.cursorY = this.wordTiles[this.wordsFound.size()].y + 30;

                    // Score by length: 3 or 4 letters give 4 points, 5 or 6 give 5, 7 or 8 give 6,
                    // and longer words nothing. roundBonus gets the same amount, so Replay can
                    // remove it.
                    switch (this.typedWord.length()) {
                        case 3:
                        case 4: {
                            this.roundBonus += 4;
                            this.roundScore += 4;
                            break;
                        }
                        case 5:

                        case 6: {
                            this.roundBonus += 5;
                            this.roundScore += 5;
                            break;
                        }
                        case 7:
                        case 8: {
                            this.roundBonus += 6;
                            this.roundScore += 6;
                            break;
                        }
                        default:
                            break;
                    }

                    if (this.menuScreen.soundOn) {
                        try {
                            if (this.correctSound == null) {
                                this.correctSound = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/Correct.wav"), "audio/X-wav");
                                if (this.correctSound.getState() != Player.STARTED) {
                                    this.correctSound.realize();
                                    this.correctSound.prefetch();
                                    this.correctSound.start();
                                }
                            } else if (this.correctSound.getState() != Player.STARTED) {
                                this.correctSound.start();

                            }
                        } catch (Exception ex) {
                        }
                    }

                    System.out.println("coreect      ");
                } else {
                    if (this.menuScreen.soundOn) {
                        try {
                            if (this.wrongSound == null) {
                                this.wrongSound = Manager.createPlayer(getClass().getResourceAsStream("/res/sounds/Wrong.wav"), "audio/X-wav");
                                if (this.wrongSound.getState() != Player.STARTED) {
                                    this.wrongSound.realize();
                                    this.wrongSound.prefetch();
                                    this.wrongSound.start();
                                }
                            } else if (this.wrongSound.getState() != Player.STARTED) {
                                this.wrongSound.start();
                            }
                        } catch (Exception ex) {
                        }
                    }

                    if (this.menuScreen.vibrateOn) {
                        try {
                            this.midlet.display.vibrate(300);

                        } catch (Exception e) {

                        }
                    }

                    // This branch also runs for unknown words, so the contains test tells a repeat
                    // from a word the list rejected.
                    if (this.wordsFound.contains(word)) {
                        this.showDuplicate = true;
                    } else {
                        this.showWordNot = true;
                    }
                }
            }
            // word is the whole buffer, so this empties it.
            this.typedWord.delete(0, word.length());
            for (int i = 0; i < 10; i++) {
                this.tileUsed[i] = false;
            }
            System.out.println("word submit");
        } else {
            this.showLimited = true;
        }
    }

    /**
     * Draws the play and start screens: tile backgrounds and unused letters, clock, scores, the
     * typed word, the found words at their slots, the message overlays, the scroll arrows and the
     * buttons. It also advances blinkTimer for each overlay it shows, so overlays time out at the
     * rate paint runs.
     */
    private void drawGame(Graphics graphics) {
        if (this.disconnected || this.disconnecting || this.pendingDisconnect) {
            graphics.drawImage(this.backgroundImage, 0, 0, 20);

            int i;
            for (i = 0; i <= 9; i++) {
                // The tile under the finger gets the pressed image and keeps its last glyph
                // position. Every other tile's glyph x is set 15 px into its 63-px cell, so tile 3
                // at 205 puts its letter at 220.
                if (this.selectedTile != i) {
                    graphics.drawImage(this.buttonImages[0], 16 + i * 63, 298, 20);
                    this.tileX[i] = 16 + i * 63 + 15;
                } else if (this.selectedTile >= 0) {
                    graphics.drawImage(this.buttonImages[1], 16 + this.selectedTile * 63, 298, 20);
                }
            }

            if (this.screenState == 1 && this.showStart == false) {

                // Shows how many words are still needed, or the target image once that count
                // reaches zero.
                if (this.targetCount - this.wordsFound.size() > 0) {
                    graphics.drawImage(this.wordsLeftImage, (640 - this.wordsLeftImage.getWidth()) >> 1, 52, 20);
                    if (this.targetCount - this.wordsFound.size() > 9) {
                        sharedFont.drawTime("" + (this.targetCount - this.wordsFound.size()), graphics, ((640 - this.wordsLeftImage.getWidth()) >> 1) + this.wordsLeftImage.getWidth(), 56, 0, 0);
                    } else {
                        sharedFont.drawTime("" + (this.targetCount - this.wordsFound.size()), graphics, ((640 - this.wordsLeftImage.getWidth()) >> 1) + this.wordsLeftImage.getWidth(), 56, 0, 0);

                    }

                } else {
                    graphics.drawImage(targetImage, 249, 52, 20);

                }
            }

            for (int tile = 0; tile < this.letters.length; tile++) {
                if (!this.tileUsed[tile]) {
                    // W is drawn 9 px further left because its glyph is the widest, at 39 px.
                    if (this.letters[tile] != 'W') {
                        this.drawLetter(this.letters[tile], graphics, this.tileX[tile], 310);
                    } else {
                        this.drawLetter(this.letters[tile], graphics, this.tileX[tile] - 9, 310);
                        System.out.println("here in w");
                    }
                }
            }

            graphics.setColor(0, 0, 0);
            graphics.setFont(Fonts.plainFont);

            // After resetTimer the minutes are at most 2, so one leading zero pads them. Seconds
            // under 10 get a zero too, so 65 seconds shows as 01:05.
            sharedFont.drawTime("0" + this.minutes, graphics, 49, 15, 0, 0);
            if (this.seconds < 10) {
                sharedFont.drawTime("0" + this.seconds, graphics, 87, 15, 0, 0);
            } else {
                sharedFont.drawTime("" + this.seconds, graphics, 87, 15, 0, 0);
            }
            sharedFont.drawTime(":", graphics, 72, 15, 0, 0);
            sharedFont.drawTime("" + this.bestScore, graphics, 528, 16, 0, 0);

            graphics.drawImage(this.scoreImage, 201, 6, 20);
            sharedFont.drawTime("" + this.roundScore, graphics, 295, 16, 0, 0);
            sharedFont.drawCenteredWrapped(typedWord.toString(), graphics, 85, 247, 0, 370, 1);
            if (this.screenState == 1) {
                for (i = 0; i < this.wordsFound.size(); i++) {

                    sharedFont.drawWrapped((String) this.wordsFound.elementAt(i), graphics,
                            this.wordTiles[i + 1].x, this.wordTiles[i + 1].y, 0, 640, 0);
                }
            }
            int halfHeight;

            // The start overlay takes priority. Otherwise the not-a-word, too-short and
            // master-word overlays show in that order of priority, one at a time, each cleared
            // once blinkTimer passes 30.
            if (this.showStart) {
                halfHeight = this.startImage.getHeight() / 2;
                graphics.drawImage(this.startImage, this.designWidth >> 1, 65 + halfHeight, 3);

                sharedFont.drawTarget("" + this.targetCount, graphics, 310, 110, 0, 0);

                ++this.blinkTimer;
                if (this.blinkTimer > 30) {
                    this.blinkTimer = 0;
                }
            } else {

                if (this.showWordNot) {
                    graphics.drawImage(this.wordNotImage, 104, 197, 20);
                    ++this.blinkTimer;
                    if (this.blinkTimer > 30) {
                        this.blinkTimer = 0;
                        this.showWordNot = false;
                    }
                } else {

                    if (this.showLimited) {
                        graphics.drawImage(this.limitedWordImage, 106, 198, 20);
                        ++this.blinkTimer;
                        if (this.blinkTimer > 30) {
                            this.blinkTimer = 0;
                            this.showLimited = false;
                        }
                    } else {
                        if (this.showMaster) {
                            graphics.drawImage(this.masterWordImage, 106, 198, 20);
                            ++this.blinkTimer;
                            if (this.blinkTimer > 30) {
                                this.blinkTimer = 0;
                                this.showMaster = false;
                            }
                        }
                    }
                }
            }
            this.enterButton.paint(graphics);
            this.backButton.paint(graphics);
            // The duplicate overlay shares blinkTimer with the others, so when it shows together
            // with another, both add to the counter on the same frame.
            if (this.showDuplicate) {
                graphics.drawImage(this.wordExistImage, 193, 187, 20);
                ++this.blinkTimer;
                if (this.blinkTimer > 30) {
                    this.blinkTimer = 0;
                    this.showDuplicate = false;
                }
            }
            // Once the list has shifted, the arrows show which ways it can still move. Only the
            // left arrow shows when extraArrows equals scrollBack, only the right one when it
            // equals scrollSteps, and both otherwise.
            if (this.extraArrows > 0) {
                if (this.extraArrows == this.scrollBack) {
                    graphics.drawImage(this.leftArrowImage, 21, 113, 20);
                } else if (this.extraArrows == this.scrollSteps) {
                    graphics.drawImage(this.rightArrowImage, 608, 113, 20);
                } else {
                    graphics.drawImage(this.leftArrowImage, 21, 113, 20);
                    graphics.drawImage(this.rightArrowImage, 608, 113, 20);
                }
            }
            graphics.drawImage(this.bestImage, 447, 4, 20);

            this.menuButton.paint(graphics);

            // On the start screen the touch picture carries the target count. When
            // loadContinueImage has set startPressed, the picture sits 20 px lower and the count
            // is left out.
            if (this.screenState == 5) {

                if (!this.startPressed) {
                    halfHeight = this.continueImage.getHeight() / 2;
                    graphics.drawImage(this.continueImage, this.designWidth >> 1, 65 + halfHeight, 3);
                    sharedFont.drawTarget("" + this.targetCount, graphics, 310, 110, 0, 0);
                } else {
                    halfHeight = this.continueImage.getHeight() / 2;
                    graphics.drawImage(this.continueImage, this.designWidth >> 1, 85 + halfHeight, 3);
                }
            }

        }
    }

    /**
     * Sets a two-minute round and the matching digits, 120 seconds shown as 2 and 0.
     */
    private void resetTimer() {
        this.timeLeft = 120;
        this.minutes = this.timeLeft / 60;
        this.seconds = this.timeLeft % 60;
    }

    /**
     * Clears the design area and draws the screen that screenState selects. Menu screens read
     * MenuScreen's images and buttons, and the play and start screens go to drawGame. Anchor 20 is
     * top-left, 3 is centred, 17 is top-centre and 24 is top-right, as Graphics defines them.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(527368);
        graphics.fillRect(0, 0, this.designWidth, this.designHeight);
        graphics.setFont(this.bodyFont);
        switch (this.screenState) {
            case 0: {
                MenuScreen m = this.menuScreen;
                graphics.setFont(m.labelFont);

                switch (m.state) {
                    case 0:
                        // The splash shows the logo on white for 40 frames, then the menu
                        // background until run changes state after frame 60.
                        if (m.owner.frameCounter < 40) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, m.width, m.height);
                            graphics.drawImage(m.logoImage, m.width >> 1, m.height >> 1, 3);

                        } else {

                            graphics.drawImage(m.menuBgImage, 0, 0, 20);

                        }
                        break;
                    case 1:
                        graphics.drawImage(m.menuBgImage, 0, 0, 20);
                        // Shift binds looser than minus, so this is (width - logo width) / 2,
                        // moved 30 left.
                        graphics.drawImage(m.menuLogoImage, (m.width - m.menuLogoImage.getWidth() >> 1) - 30, 111, 17);
                        if (m.inGame) {
                            m.continueButton.paint(graphics);
                        }
                        m.playButton.paint(graphics);
                        m.optionButton.paint(graphics);
                        m.helpButton.paint(graphics);
                        m.aboutButton.paint(graphics);
                        m.exitButton.paint(graphics);

                        break;
                    case 2:
                        graphics.drawImage(m.menuBgImage, 0, 0, 20);
                        graphics.drawImage(m.lineImage, 41, 32, 20);
                        graphics.drawImage(m.optionButton.images[1], m.width >> 1, 13, 17);
                        if (m.soundOn) {
                            m.soundOnButton.paint(graphics);
                        } else {
                            m.soundOffButton.paint(graphics);
                        }
                        if (m.vibrateOn) {
                            m.vibrateOnButton.paint(graphics);
                        } else {
                            m.vibrateOffButton.paint(graphics);
                        }
                        m.homeButton.paint(graphics);
                        break;
                    case 3:
                        graphics.drawImage(m.menuBgImage, 0, 0, 20);
                        graphics.drawImage(m.lineImage, 41, 32, 20);
                        graphics.drawImage(m.helpButton.images[1], m.width >> 1, 12, 17);
                        graphics.drawImage(m.helpTextImage, m.width >> 1, m.height >> 1, 3);
                        m.homeButton.paint(graphics);

                        break;
                    case 4:
                        graphics.drawImage(m.menuBgImage, 0, 0, 20);
                        graphics.drawImage(m.lineImage, 41, 32, 20);
                        graphics.drawImage(m.aboutButton.images[1], m.width >> 1, 12, 17);
                        if (m.aboutLogoImage != null) {
                            graphics.drawImage(m.aboutLogoImage, m.width >> 1, 73, 17);
                        }
                        m.homeButton.paint(graphics);

                        break;
                    case 5:
                        graphics.drawImage(m.menuBgImage, 0, 0, 20);
                        graphics.drawImage(m.menuLogoImage, m.width >> 1, 48, 3);
                        m.singlePlayerButton.paint(graphics);
                        m.multiplayerButton.paint(graphics);
                        m.homeButton.paint(graphics);

                        break;
                    case 6:
                        graphics.drawImage(m.menuBgImage, 0, 0, 20);
                        graphics.drawImage(m.menuLogoImage, m.width >> 1, 48, 3);
                        m.bluetoothButton.paint(graphics);
                        m.samePhoneButton.paint(graphics);
                        m.homeButton.paint(graphics);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 1:
            case 5:
                drawGame(graphics);
                return;

            case 3: {

                graphics.drawImage(this.menuScreen.menuBgImage, 0, 0, 20);
                graphics.drawImage(this.gameLineImage, 41, 32, 20);
                // Centred the same way, as (screenWidth - picture width) >> 1.
                graphics.drawImage(this.winImages[this.winIndex], this.screenWidth - this.winImages[this.winIndex].getWidth() >> 1, 70, 20);

                this.nextLevelButton.setPosition(371, 211);
                this.replayButton.setPosition(158, 211);

                this.endHomeButton.setPosition(570, 34);
                this.nextLevelButton.paint(graphics);
                this.endHomeButton.paint(graphics);
                this.replayButton.paint(graphics);
                break;

            }

            case 4:
                // After a timeout the board stays visible with the best-score image, which is
                // hidden on every eighth frame so it blinks. After 30 frames the flag clears and
                // lose picture 0 to 2 is picked.
                if (this.gameOverShown) {
                    drawGame(graphics);

                    this.gameOverTimer++;
                    if (this.gameOverTimer % 8 != 0) {
                        graphics.drawImage(this.bestScoreImage, 640 - this.bestScoreImage.getWidth() >> 1, 96, 20);
                    }
                    if (this.gameOverTimer > 30) {
                        this.gameOverShown = false;
                        this.gameOverTimer = 0;
                        this.loseIndex = this.randomRange(0, 3);
                        return;
                    }
                    break;
                }
                graphics.drawImage(this.menuScreen.menuBgImage, 0, 0, 20);
                graphics.drawImage(this.gameLineImage, 41, 32, 20);
                graphics.drawImage(this.loseImages[this.loseIndex], this.screenWidth - this.loseImages[this.loseIndex].getWidth() >> 1, 70, 20);
                // Saves a best score raised during play to the MIDlet and ends the best-score
                // overlay.
                if (this.midlet.highScore < this.bestScore) {
                    this.midlet.highScore = this.bestScore;
                    this.gameOverShown = false;
                    this.gameOverTimer = 0;
                }
                this.playAgainButton.setPosition(227, 217);

                this.endHomeButton.setPosition(570, 34);
                this.playAgainButton.paint(graphics);
                this.endHomeButton.paint(graphics);
                return;
            case 10:
                switch (bluetoothMode) {
                    case 0:
                        graphics.drawImage(this.menuScreen.menuBgImage, 0, 0, 20);
                        graphics.drawImage(this.bluetoothImage, this.designWidth >> 1, 45, 3);
                        graphics.drawImage(this.friendImage, this.designWidth >> 1, 144, 3);
                        graphics.drawImage(this.phoneImage, 40, 175, 20);
                        graphics.drawImage(this.phoneImage, this.designWidth - 40, 175, 24);

                        this.joinButton.paint(graphics);
                        this.newGameButton.paint(graphics);
                        this.homeButton.paint(graphics);
                        break;
                    case 1:
                        graphics.drawImage(this.menuScreen.menuBgImage, 0, 0, 20);
                        graphics.drawImage(this.bluetoothImage, this.designWidth >> 1, 45, 3);
                        graphics.drawImage(this.friendImage, this.designWidth >> 1, 144, 3);
                        graphics.drawImage(this.phoneImage, 40, 175, 20);
                        graphics.drawImage(this.phoneImage, this.designWidth - 40, 175, 24);
                        // Phase 1 shows SEARCHING and Cancel until a device is listed. After that
                        // it draws one row per device from y 75 (360 - 285), rows
                        // deviceTemplate.height + 2 apart, so with a height of 40 row 2 sits at
                        // 159. The row matching menuChoice is drawn highlighted.
                        if (this.foundDevices != null) {
                            if (this.foundDevices.size() <= 0) {

                                graphics.setColor(16711680);
                                graphics.drawString("SEARCHING", this.screenWidth - this.bodyFont.stringWidth("SEARCHING") >> 1, this.joinButton.posY, 20);
                                this.cancelButton.paint(graphics);

                            } else {
                                this.deviceTemplate.posY = this.designHeight - 285;

                                for (byte i = 0; i < this.foundDevices.size(); i++) {
                                    this.deviceTemplate.label = this.foundDevices.elementAt(i).toString();
                                    this.deviceTemplate.posY = this.designHeight - 285 + i * (this.deviceTemplate.height + 2);
                                    // The label is centred in the row, and again minus binds
                                    // tighter than >>.
                                    this.deviceTemplate.textX = this.deviceTemplate.posX + (this.deviceTemplate.width - this.bodyFont.stringWidth(this.deviceTemplate.label) >> 1);
                                    this.deviceTemplate.textY = this.deviceTemplate.posY + (this.deviceTemplate.height - this.bodyFont.getHeight() >> 1);
                                    if (this.menuChoice == i) {
                                        this.deviceTemplate.state = 1;
                                    } else {
                                        this.deviceTemplate.state = 0;
                                    }
                                    this.deviceTemplate.paint(graphics);
                                }

                            }
                        }

                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Each key press is stored in pendingKey, and the run loop acts on it at the next frame.
     */
    protected final void keyPressed(int keyCode) {
        // Loops so that FIRE, rewritten below, passes through the checks once more. Codes with
        // absolute value 6 or 7 become keyLeft or keyRight, and the number keys, star and pound
        // are stored as they are. Other keys are looked up by game action, and UP, LEFT, RIGHT and
        // DOWN become 2, 4, 6 and 8 by calling this method again.
        while (true) {
            if (Math.abs(keyCode) == 6) {
                this.pendingKey = this.keyLeft;
                return;
            }
            if (Math.abs(keyCode) == 7) {
                this.pendingKey = this.keyRight;
                return;
            }
            if (keyCode == KEY_NUM2) {
                this.pendingKey = KEY_NUM2;
                return;
            }
            if (keyCode == KEY_NUM4) {
                this.pendingKey = KEY_NUM4;
                return;
            }
            if (keyCode == KEY_NUM5) {
                this.pendingKey = KEY_NUM5;
                return;
            }
            if (keyCode == KEY_NUM6) {
                this.pendingKey = KEY_NUM6;
                return;
            }
            if (keyCode == KEY_NUM8) {
                this.pendingKey = KEY_NUM8;
                return;
            }
            if (keyCode == KEY_STAR) {
                this.pendingKey = KEY_STAR;
                return;
            }
            if (keyCode == KEY_POUND) {
                this.pendingKey = KEY_POUND;
                return;
            }
            // map game actions (up, left, right, down, fire) onto the number keys
            switch (getGameAction(keyCode)) {
                case UP:
                    this.keyPressed(KEY_NUM2);
                    return;
                case LEFT:
                    this.keyPressed(KEY_NUM4);
                    return;
                case RIGHT:
                    this.keyPressed(KEY_NUM6);
                    return;
                case DOWN:
                    this.keyPressed(KEY_NUM8);
                    return;
                // Fire is turned into KEY_NUM5 and run through the checks again, so it acts like the
                // confirm key that touch input also uses.
                case FIRE:
                    keyCode = KEY_NUM5;
                    continue;
                default:
                    return;
            }
        }
    }

    /**
     * When the canvas is hidden during live play, the round is paused to the menu with Continue
     * offered. A round still on its start overlay is left as it is.
     */
    protected final void hideNotify() {
        if (this.screenState == 1 && this.showStart == false) {
            this.menuScreen.inGame = true;
            this.setScreen(0);
        }
    }

    /**
     * Releasing a key clears the latch, so a press reaches handleInput only if a frame runs while
     * the key is down.
     */
    protected final void keyReleased(int keyCode) {
        this.pendingKey = 0;
    }

    /**
     * Held keys produce nothing beyond the first press.
     */
    protected final void keyRepeated(int keyCode) {
    }

    /**
     * Touch-down only highlights or selects, and pointerReleased performs the action, so most
     * actions need the release over the same control.
     */
    protected final void pointerPressed(int x, int y) {
        switch (this.screenState) {
            case 0: {
                MenuScreen m = this.menuScreen;
                boolean pressed = false;
                switch (m.state) {
                    case 0:
                        break;
                    case 1:
                        // Continue is tested only while a game is paused, and a hit on it skips
                        // the other buttons.
                        if (m.inGame && (pressed = m.continueButton.press(x, y))) {
                            m.selectedItem = 0;
                        }

                        if (!pressed) {
                            if (m.playButton.press(x, y)) {
                                m.selectedItem = 1;
                            } else if (m.optionButton.press(x, y)) {
                                m.selectedItem = 2;
                            } else if (m.helpButton.press(x, y)) {
                                m.selectedItem = 3;
                            } else if (m.aboutButton.press(x, y)) {
                                m.selectedItem = 4;
                            } else if (m.exitButton.press(x, y)) {
                                m.selectedItem = 5;
                            }
                        }

                        break;
                    case 2:
                        // Only the sound and vibration buttons matching the current setting are
                        // tested, so each toggle has a single live hit area.
                        if (m.soundOn) {
                            if (pressed = m.soundOnButton.press(x, y)) {
                                m.optionSelection = 0;
                            }
                        } else if (pressed = m.soundOffButton.press(x, y)) {
                            m.optionSelection = 0;
                        }

                        if (m.vibrateOn) {
                            if (pressed = m.vibrateOnButton.press(x, y)) {
                                m.optionSelection = 1;
                            }
                        } else if (pressed = m.vibrateOffButton.press(x, y)) {
                            m.optionSelection = 1;
                        }

                        if (!pressed) {
                            m.homeButton.press(x, y);

                        }
                        break;
                    case 3:
                        if (!(pressed = m.helpScreen.press(x, y))) {
                            // A touch in the 30 px strip at the right edge, within the help area,
                            // stores y as the starting point for drag scrolling.
                            if (x > m.width - 30 && y > m.helpScreen.posY && y < m.helpScreen.posY + m.helpScreen.height) {
                                m.helpScreen.pressedY = y;

                            }
                        }

                        if (!pressed) {
                            m.homeButton.press(x, y);

                        }
                        break;
                    case 4:
                        m.homeButton.press(x, y);
                        break;
                    case 5:
                        if (!m.singlePlayerButton.press(x, y) && !m.multiplayerButton.press(x, y)) {
                            m.homeButton.press(x, y);
                        }
                        break;
                    case 6:
                        if (!m.bluetoothButton.press(x, y) && !m.samePhoneButton.press(x, y)) {
                            m.homeButton.press(x, y);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 1:
                this.showStart = false;
                // Control row, y 230 to 288: Menu is left of 145, Back is from 402 to 497 and
                // Enter from 497 to 640. A touch elsewhere may pick a tile.
                if (x > 0 && x < 145 && y > 230 && y < 288) {
                    menuButton.state = 1;
                } else if (x > 402 && x < 497 && y > 230 && y < 288) {
                    backButton.state = 1;
                } else if (x > 497 && x < 640 && y > 230 && y < 288) {
                    enterButton.state = 1;
                } else {
                    for (int tile = 0; tile < this.letters.length; tile++) {
                        // Tile hit boxes are 60 px wide on a 63 px stride along y 298 to 358. A
                        // used tile cannot be picked, and picking any other tile clears every
                        // overlay.
                        if (x > 16 + tile * 63 && x < 16 + tile * 63 + 60 && y > 298 && y < 358 && !this.tileUsed[tile]) {
                            this.showDuplicate = false;
                            this.showWordNot = false;
                            this.showMaster = false;
                            this.showLimited = false;
                            this.showStart = false;

                            this.selectedTile = tile;
                            System.out.println("here in touch");
                            break;
                        }
                    }

                }
                // Touches in the word area, y 42 to 206, mark the start of a possible drag.
                if (x > 0 && x < 640 && y > 42 && y < 206) {
                    this.dragStartX = x;
                }

                break;
            case 3:
                // Highlights the first of Next Level, Replay and Home under the finger.
                if (!this.nextLevelButton.press(x, y) && !this.replayButton.press(x, y) && this.endHomeButton.press(x, y)) {
                    return;
                }

                break;
            case 4:
                // Touches are ignored for 25 frames after the game-over screen appears. The hit
                // button's index is kept in menuChoice.
                if (this.frameCounter > 25) {
                    if (this.playAgainButton.press(x, y)) {
                        this.menuChoice = 0;
                    } else if (this.endHomeButton.press(x, y)) {
                        this.menuChoice = 1;
                    }
                }
                break;
            case 5:
                if (!this.disconnected && !this.disconnecting && !this.pendingDisconnect) {
                    this.cancelButton.press(x, y);

                }

                break;

            case 10: {
                switch (bluetoothMode) {
                    case 0:
                        // Phase 0: the Join button or the left phone picture selects choice 0, and
                        // New Game or the right phone picture selects choice 1. A hit on a phone
                        // picture also lights the matching button.
                        if (this.joinButton.press(x, y)) {
                            this.menuChoice = 0;
                        } else if (y > 175 && y < 175 + this.phoneImage.getHeight() && x > 52 && x < 52 + this.phoneImage.getWidth()) {

                            this.menuChoice = 0;
                            this.joinButton.state = 1;

                        } else if (this.newGameButton.press(x, y)) {

                            this.menuChoice = 1;
                        } else if (y > 175 && y < 175 + this.phoneImage.getHeight() && x > 208 && x < this.designWidth - 40) {
                            this.menuChoice = 1;
                            this.newGameButton.state = 1;

                        } else {

                            this.homeButton.press(x, y);
                        }

                        break;
                    case 1:
                        // With devices listed, menuChoice becomes the touched row, or stays -1
                        // when no row is hit. deviceHit is moved row by row for the test.
                        if (this.foundDevices.size() > 0) {
                            this.menuChoice = -1;
                            this.deviceHit.posY = this.designHeight - 285;
                            for (byte i = 0; i < this.foundDevices.size(); i++) {
                                this.deviceHit.posY = this.designHeight - 285 + i * (this.deviceTemplate.height + 2);
                                if (this.deviceHit.press(x, y)) {
                                    this.menuChoice = i;
                                    break;
                                }
                            }
                        } else {
                            this.cancelButton.press(x, y);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Commits the action that pointerPressed selected, screen by screen.
     */
    protected final void pointerReleased(int x, int y) {
        switch (this.screenState) {
            case 0:
                this.menuScreen.handlePress(x, y);
                return;

            case 1:
                // Releasing over Menu queues keyRight, which handleInput turns into a pause, and
                // sends that key to the peer as a type 1 message.
                if (x > 0 && x < 145 && y > 230 && y < 288) {
                    this.menuButton.state = 0;
                    this.pendingKey = this.keyRight;
                    sendMessage(1);
                    return;
                }
                // Back acts only when the press also started on it, and it removes the last typed
                // letter. For example, typing C, A, T from tiles 4, 0, 7 and then pressing Back
                // leaves CA and shows tile 7 again.
                if (x > 402 && x < 497 && y > 230 && y < 288 && this.backButton.state == 1) {
                    System.out.println("user word length" + this.typedWord.length());
                    this.backButton.state = 0;
                    if (this.typedWord.length() > 0) {
                        // tileOrder is written and read at the typed word's length, so Back frees
                        // the tile of the last letter.
                        this.tileUsed[this.tileOrder[this.typedWord.length() - 1]] = false;
                        this.typedWord.deleteCharAt(this.typedWord.length() - 1);
                        --this.typedLength;
                        if (this.typedLength < 0) {
                            this.typedLength = 0;
                        }

                    }

                } else if (x > 497 && x < 640 && y > 230 && y < 288) {
                    // Enter submits the word, then drops the tile selection and the letter count,
                    // whatever the outcome.
                    this.submitWord();
                    this.selectedTile = -1;
                    this.typedLength = 0;
                    this.enterButton.state = 0;

                } else if (this.selectedTile >= 0) {
                    // A letter is typed only when the finger lifts over the same unused tile it
                    // went down on. Lifting anywhere else just drops the selection.
                    if (x > 16 + this.selectedTile * 63 && x < 16 + this.selectedTile * 63 + 60 && y > 298 && y < 358 && !this.tileUsed[this.selectedTile]) {
                        this.tileOrder[this.typedWord.length()] = this.selectedTile;
                        this.typedLength++;
                        // typedLength wraps to 0 after nine letters.
                        if (this.typedLength > 9) {
                            this.typedLength = 0;
                        }
                        this.tileUsed[selectedTile] = true;
                        this.typedWord.append(this.letters[selectedTile]);
                        this.selectedTile = -1;

                        return;

                    }
                    this.selectedTile = -1;
                }

                if (!canSend()) {
                    pendingKey = 0;
                    return;
                }

                return;
            case 3:
                // Home queues keyRight, so handleInput returns to the menu with Continue. Next
                // Level draws a new puzzle and keeps the score. Replay restarts this puzzle and
                // subtracts its roundBonus, so 50 points with 14 earned this round leaves 36.
                if (this.endHomeButton.release(x, y)) {
                    this.pendingKey = this.keyRight;
                    return;
                }
                if (this.nextLevelButton.release(x, y)) {
                    this.resetTimer();
                    this.resetLevel();
                    this.showDuplicate = false;
                    this.showWordNot = false;
                    this.showMaster = false;
                    this.showLimited = false;
                    this.showStart = true;
                    this.roundBonus = 0;
                    this.setScreen(1);
                    return;
                }
                if (this.replayButton.release(x, y)) {
                    this.resetRound();
                    this.resetTimer();

                    this.roundScore -= this.roundBonus;
                    this.roundBonus = 0;
                    this.roundCount = 0;
                    this.showStart = true;
                    this.setScreen(1);
                    return;
                }
                break;

            case 4:
                // Play Again restarts the current puzzle with a full clock and a score of 0.
                if (this.playAgainButton.release(x, y)) {
                    this.showStart = true;
                    this.resetRound();
                    this.resetTimer();
                    this.minutes = this.timeLeft / 60;
                    this.seconds = this.timeLeft % 60;
                    this.roundScore -= this.roundBonus;
                    this.roundScore = 0;
                    this.roundBonus = 0;
                    this.roundCount = 0;
                    System.out.println("here");
                    this.setScreen(1);
                } else if (this.endHomeButton.release(x, y)) {
                    this.menuScreen.inGame = false;
                    this.setScreen(0);
                }

                // Without a pending key, the selection made on press is dropped.
                if (this.pendingKey == 0) {
                    this.menuChoice = -1;
                    return;
                }
                break;

            case 5:
                // On the start screen the touch counts only when canSend allows it. It then queues
                // the start key and sends it to the peer, whose handleInput receives the same key.
                if (!canSend()) {
                    pendingKey = 0;
                    return;
                }
                pendingKey = KEY_NUM5;
                this.sendMessage(1);
                return;
            case 10:
                switch (bluetoothMode) {
                    case 0:
                        // Join or New Game confirms on release by queueing KEY_NUM5, which
                        // handleInput resolves through menuChoice. A phone picture confirms only
                        // if the press chose the same option, and either way it unlights the
                        // buttons.
                        if (this.joinButton.release(x, y)) {
                            this.pendingKey = KEY_NUM5;
                            return;
                        }
                        if (y > 175 && y < 175 + this.phoneImage.getHeight() && x > 52 && x < 52 + this.phoneImage.getWidth()) {
                            if (this.menuChoice == 0) {
                                this.pendingKey = KEY_NUM5;
                            }

                            this.joinButton.state = 0;
                            this.newGameButton.state = 0;
                            return;
                        }
                        if (this.newGameButton.release(x, y)) {
                            this.pendingKey = KEY_NUM5;
                            return;
                        }
                        if (y > 175 && y < 175 + this.phoneImage.getHeight() && x > 208 && x < this.designWidth - 40) {
                            if (this.menuChoice == 1) {
                                this.pendingKey = KEY_NUM5;
                            }

                            this.newGameButton.state = 0;
                            return;
                        }
                        if (this.homeButton.release(x, y)) {
                            this.setScreen(0);
                            return;
                        }
                        return;
                    case 1:
                        // A device row confirms only if it is the row that was pressed. Releasing
                        // on another row clears the choice.
                        if (this.foundDevices.size() > 0) {
                            this.deviceHit.posY = this.designHeight - 285;
                            byte i = 0;
                            while (i < this.foundDevices.size()) {
                                this.deviceHit.posY = this.designHeight - 285 + i * (this.deviceTemplate.height + 2);
                                this.deviceHit.state = 0;
                                if (!this.deviceHit.press(x, y)) {
                                    i++;
                                    continue;
                                }
                                if (this.menuChoice == i) {
                                    this.pendingKey = KEY_NUM5;
                                } else {
                                    this.menuChoice = -1;
                                }
                                break;
                            }
                            this.deviceHit.state = 0;
                            return;
                        }
                        // Cancel during the search flags a disconnect and re-enters phase 0, and
                        // that call closes every connection this side holds.
                        if (this.cancelButton.release(x, y)) {
                            this.pendingDisconnect = true;
                            this.enterBluetoothMode((byte) 10);
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Scrolls the help text on the menu, or the found-word list during play.
     */
    protected final void pointerDragged(int x, int y) {
        switch (this.screenState) {
            case 0:
                MenuScreen m = this.menuScreen;
                if (m.state == 3 && m.helpScreen.active && m.helpScreen.state == 1) {
                    // The help text follows the finger and is clamped between posY and posY minus
                    // the part that does not fit. A 600 px text in a 200 px view with posY 50
                    // stays between -350 and 50.
                    m.helpScreen.textY += y - m.helpScreen.pressedY;
                    m.helpScreen.pressedY = y;
                    if (m.helpScreen.textY > m.helpScreen.posY) {
                        m.helpScreen.textY = m.helpScreen.posY;
                    } else if (m.helpScreen.textY < m.helpScreen.posY - (m.helpTextImage.getHeight() - m.helpScreen.height)) {
                        m.helpScreen.textY = m.helpScreen.posY - (m.helpTextImage.getHeight() - m.helpScreen.height);
                    }
                }
                break;
            case 1:
                if (x > 0 && x < 640 && y > 42 && y < 206) {

                    // Both directions need extraArrows above 0. A drag of more than 10 px right
                    // raises scrollSteps and, if the first word slot is left of 46, steps every
                    // slot forward. A drag of more than 10 px left lowers scrollBack and
                    // scrollSteps and, if the last word sits at x 406 or further right, steps
                    // every slot backward.
                    if (x > this.dragStartX && x - this.dragStartX > 10) {
                        if (this.extraArrows > 0) {
                            this.scrollSteps++;
                            if (this.wordTiles[1].x < 46) {
                                for (int i = this.wordsFound.size(); i >= 0; i--) {
                                    this.wordTiles[i].turnForward = true;
                                    this.wordTiles[i].step();
                                    System.out.println("here");
                                }
                            }
                        }
                    } else if (x < this.dragStartX && this.dragStartX - x > 10) {
                        if (this.extraArrows > 0) {
                            this.scrollBack--;
                            this.scrollSteps--;
                            if (this.wordTiles[this.wordsFound.size()].x >= 406) {
                                for (int i = 0; i <= this.wordsFound.size(); i++) {
                                    this.wordTiles[i].turnBackward = true;
                                    this.wordTiles[i].step();
                                }
                            }
                            System.out.println("there");
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Decodes one message from the peer: a type byte, then the fields sendMessage writes for that
     * type. A message that arrives while this side is sending or already decoding is dropped, and
     * an IOException from a short message is printed.
     */
    public final void onDataReceived(byte[] data) {
        if (!this.receivingFlag && !this.sendingFlag) {
            this.receivingFlag = true;

            try {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
                switch (stream.readByte()) {
                    // -1: the peer has left, so the link is marked down and the host role is
                    // dropped.
                    case -1: {
                        this.pendingDisconnect = false;
                        this.disconnected = true;
                        this.disconnecting = false;
                        this.isHost = false;
                        break;
                    }
                    // 0 followed by 5 shows the start screen with the continue picture. It sets
                    // screenState directly, so the loading in setScreen is skipped.
                    case 0:
                        if (stream.readByte() == 5) {
                            this.loadContinueImage();
                            this.screenState = 5;
                        }
                        break;
                    case 1:
                        // 1: the peer's key runs through handleInput at once and is then cleared.
                        this.pendingKey = stream.readInt();
                        this.handleInput();
                        this.pendingKey = 0;
                        break;
                    case 2:
                        // 2: the fields come in sendMessage's order. These are two bytes, the
                        // ready flag and, when the flag is set, two more bytes, then menuChoice,
                        // the key and turnState.
                        this.selectedCoin = stream.readByte();
                        this.selectedPosition = stream.readByte();
                        if (opponentReady) {
                            this.opponentReady = stream.readBoolean();
                            if (!opponentReady) {
                                ((Button) null).state = 0;
                                ((Button) null).state = 0;
                            } else {
                                ((Button) null).state = stream.readByte();
                                ((Button) null).state = stream.readByte();
                            }
                        } else {
                            this.opponentReady = stream.readBoolean();
                            if (opponentReady) {
                                ((Button) null).state = stream.readByte();
                                ((Button) null).state = stream.readByte();
                            }
                        }

                        this.menuChoice = stream.readInt();
                        this.pendingKey = stream.readInt();
                        this.handleInput();
                        this.pendingKey = 0;
                        this.turnState = stream.readByte();
                        break;
                    case 3:
                        // 3: the peer ended the session, so every connection object this side
                        // holds is closed. The trailing boolean the sender writes is not read.
                        if (this.host != null) {
                            this.host.disconnect();
                        }

                        if (this.server != null) {
                            this.server.stop();
                        }

                        if (this.client != null) {
                            this.client.disconnect();
                        }
                        this.pendingDisconnect = false;
                        this.isHost = false;
                        this.disconnected = true;
                        this.disconnecting = false;
                        break;

                    case 5:
                        if (stream.readByte() == 5) {
                            // 5 followed by 5 means the peer restarted, so a new game starts here
                            // too.
                            this.initGame();
                        }
                        break;
                    default:
                        break;
                }

                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.receivingFlag = false;
        }
    }

    /**
     * Stores the player's name, falling back to NONAME when it is null.
     */
    public final void setPlayerName(String name) {
        try {
            this.playerName = name;
        } catch (Exception e) {
        }

        if (this.playerName == null) {
            this.playerName = "NONAME";
        }

    }

    /**
     * Marks the link for teardown by the next enterBluetoothMode call.
     */
    public final void requestDisconnect(boolean flag) {
        this.pendingDisconnect = true;
    }

    /**
     * Decodes peer messages exactly as onDataReceived does, under the same sendingFlag and
     * receivingFlag guard.
     */
    public final void processData(byte[] data) {
        if (!this.receivingFlag && !this.sendingFlag) {
            this.receivingFlag = true;

            try {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
                switch (stream.readByte()) {
                    case -1: {
                        this.pendingDisconnect = false;
                        this.disconnected = true;
                        this.disconnecting = false;
                        this.isHost = false;
                        break;
                    }
                    case 0:
                        if (stream.readByte() == 5) {
                            this.loadContinueImage();
                            this.screenState = 5;
                        }
                        break;
                    case 1:
                        this.pendingKey = stream.readInt();
                        this.handleInput();
                        this.pendingKey = 0;
                        break;
                    case 2:
                        this.selectedCoin = stream.readByte();
                        this.selectedPosition = stream.readByte();
                        if (opponentReady) {
                            this.opponentReady = stream.readBoolean();
                            if (!opponentReady) {
                                ((Button) null).state = 0;
                                ((Button) null).state = 0;
                            } else {
                                ((Button) null).state = stream.readByte();
                                ((Button) null).state = stream.readByte();
                            }
                        } else {
                            this.opponentReady = stream.readBoolean();
                            if (opponentReady) {
                                ((Button) null).state = stream.readByte();
                                ((Button) null).state = stream.readByte();
                            }
                        }

                        this.menuChoice = stream.readInt();
                        this.pendingKey = stream.readInt();
                        this.handleInput();
                        this.pendingKey = 0;
                        this.turnState = stream.readByte();
                        break;
                    case 3:
                        if (this.host != null) {
                            this.host.disconnect();
                        }

                        if (this.server != null) {
                            this.server.stop();
                        }

                        if (this.client != null) {
                            this.client.disconnect();
                        }
                        this.pendingDisconnect = false;
                        this.isHost = false;
                        this.disconnected = true;
                        this.disconnecting = false;
                        break;

                    case 5:
                        if (stream.readByte() == 5) {
                            this.initGame();
                        }
                        break;
                    default:
                        break;
                }

                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.receivingFlag = false;
        }
    }

    /**
     * Given the found service record, starts a BluetoothServer on it and begins a new game.
     */
    public final void onServiceFound(ServiceRecord serviceRecord) {
        server = new BluetoothServer(this);
        this.server.start(serviceRecord, 0);
        initGame();
    }

    /**
     * Builds a message that starts with the type byte and sends it through the server when
     * hosting, or through the client otherwise. Nothing is sent while disconnected or
     * disconnecting, or while another send or decode is in progress. A send error is printed and
     * the message is lost.
     */
    public final void sendMessage(int type) {

        if (!this.disconnected && !this.disconnecting) {
            if (!this.sendingFlag && !this.receivingFlag) {
                this.sendingFlag = true;

                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream(60);
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeByte(type);
                    switch (type) {
                        // -1 marks this side disconnected before sending and clears isHost after
                        // sending.
                        case -1:
                            this.pendingDisconnect = false;
                            this.disconnected = true;
                            this.disconnecting = false;
                            break;
                        // Types 0 and 5 carry a 5, which the receiver checks before it acts.
                        case 0: {
                            out.writeByte(5);
                            break;
                        }
                        // Type 1 carries the current pendingKey, so callers set it first, as the
                        // Menu and start touches do.
                        case 1:
                            out.writeInt(this.pendingKey);
                            break;
                        case 2:
                            System.out.println("selectedCoin::" + this.selectedCoin);
                            System.out.println("selectedPosition::" + this.selectedPosition);
                            out.writeByte(this.selectedCoin);
                            out.writeByte(this.selectedPosition);
                            out.writeBoolean(this.opponentReady);
                            if (this.opponentReady) {
                                out.writeByte(((Button) null).state);
                                out.writeByte(((Button) null).state);
                            }

                            out.writeInt(this.menuChoice);
                            out.writeInt(this.pendingKey);
                            out.writeByte(this.turnState);
                            break;
                        // Type 3 asks the peer to close all its connections.
                        case 3:
                            out.writeBoolean(true);
                            break;
                        case 5:
                            out.writeByte(5);
                            break;
                        default:
                            break;
                    }

                    byte[] bs = bytes.toByteArray();
                    // isHost picks the server path, so the matching server or client must already
                    // exist.
                    if (this.isHost) {
                        this.server.send(bs);
                    } else {
                        this.client.send(bs);
                    }

                    bytes.close();
                } catch (IOException e) {
                    System.out.println("Error on Sending data");
                }

                if (type == -1) {
                    this.isHost = false;
                }

                this.sendingFlag = false;
            }
        }
    }

    /**
     * Opens the Bluetooth screen in phase 0 with nothing chosen. If a disconnect is pending, it
     * first sends type 3 to the peer unless the screen is already showing, waits 50 ms and then
     * closes host, server and client. The screen's images and buttons are created on the first
     * call only, with joinButton as the marker.
     */
    public final void enterBluetoothMode(byte mode) {

        if (this.pendingDisconnect) {
            this.pendingDisconnect = false;
            if (this.screenState != 10) {
                this.sendMessage(3);

                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                }
            }

            if (this.host != null) {
                this.host.disconnect();
            }

            if (this.server != null) {
                this.server.stop();
            }

            if (this.client != null) {
                this.client.disconnect();
            }

            this.isHost = false;

        }

        if (this.joinButton == null) {
            try {
                this.phoneImage = Image.createImage("/res/new_phone.png");
                this.bluetoothImage = Image.createImage("/res/bluetooth.png");
                this.friendImage = Image.createImage("/res/playWithFriend.png");
            } catch (Exception e) {
            }

            this.joinButton = new Button(37, 400, "/res/join0.png", "/res/join1.png");
            this.newGameButton = new Button(185, this.joinButton.posY, "/res/new0.png", "/res/new1.png");
            // Centres a width of 118 on the design width: (640 - 118) >> 1 = 261, at y 200.
            this.cancelButton = new Button(this.designWidth - 118 >> 1, this.designHeight - 160, "/res/cancel0.png", "/res/cancel1.png");
            // deviceTemplate is a 200 by 40 row centred on the screen width. deviceHit copies its
            // geometry and colours, so touches are tested against the same rectangle that is
            // painted.
            this.deviceTemplate = new Button(this.screenWidth - 200 >> 1, this.joinButton.posY, 200, 40, 4479096, 4342082);
            this.deviceTemplate.textColor = 16777215;
            this.deviceHit = new Button(this.deviceTemplate.posX, this.deviceTemplate.posY, this.deviceTemplate.width, this.deviceTemplate.height, this.deviceTemplate.colors[0], this.deviceTemplate.colors[1]);
            this.deviceHit.textColor = this.deviceTemplate.textColor;
        }

        if (this.homeButton == null) {
            this.homeButton = new Button(this.screenWidth - 60, this.screenHeight - 60, "/res/menu/home0.png", "/res/menu/home1.png");
        }

        this.menuChoice = -1;
        System.out.println("resetBlueToothMode");
        this.screenState = 10;
        bluetoothMode = 0;
    }

    /**
     * Tells whether this side may act. It returns true while the link is down, and otherwise only
     * on this side's turn when no message is being sent or decoded.
     */
    public final boolean canSend() {
        if (!this.disconnected && !this.disconnecting) {
            boolean ready = true;
            // host moves on turn 0, client on turn 1
            if (this.isHost) {
                if (this.turnState != 0) {
                    ready = false;
                }
            } else if (this.turnState != 1) {
                ready = false;
            }

            if (this.sendingFlag || this.receivingFlag) {
                ready = false;
            }
            return ready;
        }
        return true;
    }

}
