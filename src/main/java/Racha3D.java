/*
 * Runs the game as a MIDlet that keeps at most one screen of each kind and switches between them.
 * Each transition method builds the next screen, makes it current, drops the reference to the
 * screen it leaves and asks for garbage collection. The chosen profile, car setups, category and
 * bet are held here until startRace hands them to RaceCanvas. A static instance, set on the first
 * start, lets screens call back into these methods.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class Racha3D extends MIDlet {
    public Display display = null;
    /**
     * Set on the first startApp and cleared by destroyApp, so getInstance returns null before
     * start and after destroy.
     */
    private static Racha3D instance = null;
    private PlayerRecord profile = null;
    private RaceCanvas race = null;
    private MenuCanvas setup = null;
    private GameScreen menu;
    private NewProfileForm newProfileForm = null;
    private HelpForm help = null;
    /**
     * Sound and vibration flags are static, so they are shared across screens and outlive this
     * instance.
     */
    public static boolean gameRunning = false;
    private boolean started = false;
    private static boolean soundOn = true;
    private static boolean vibrationOn = true;
    /**
     * Five entries; the setters below ignore arrays of any other length and keep the passed array
     * itself, not a copy.
     */
    private short[] playerSetup = { 0, 0, 0, 0, 0 };
    private short[] opponentSetup = { 1, 0, 0, 0, 0 };
    private short category = 0;
    private int bet = 0;

    public Racha3D() {
        AssetCache.initCaches();
        this.menu = new GameScreen();
        collectGarbage();
    }

    public void destroyApp(boolean unconditional) {
        instance = null;
        collectGarbage();
    }

    public void pauseApp() {
        // The race is paused and then stopped; a later startApp restarts its thread only when no
        // menu or setup screen is held.
        if (race != null) {
            race.pauseGame();
            race.stopGame();
        }
    }

    /**
     * The first call binds the display and the static instance. Later calls resume the first
     * non-null screen, checked in the order menu, setup, race, newProfileForm.
     */
    public void startApp() {
        if (!started) {
            started = true;
            display = Display.getDisplay(this);
            instance = this;
            display.setCurrent(menu);
        } else if (menu != null) {
            display.setCurrent(menu);
        } else if (setup != null) {
            display.setCurrent(setup);
        } else if (race != null) {
            race.startGameThread();
            display.setCurrent(race);
        } else if (newProfileForm != null) {
            display.setCurrent(newProfileForm);
        }
    }

    public static Racha3D getInstance() {
        return instance;
    }

    public void startRace() {
        // The setup arrays are passed as held, so later calls to the setters replace them here but
        // not in a race already built.
        race = new RaceCanvas(playerSetup, opponentSetup, category, profile, bet);
        display.setCurrent(race);
        setup = null;
        collectGarbage();
    }

    public void raceFinished() {
        setup = new MenuCanvas(profile);
        display.setCurrent(setup);
        race = null;
        collectGarbage();
    }

    public void returnToMenu() {
        menu = new GameScreen();
        display.setCurrent(menu);
        setup = null;
        newProfileForm = null;
        collectGarbage();
    }

    public void showSetup() {
        // Must run before menu is cleared below.
        profile = menu.getSelectedProfile();
        setup = new MenuCanvas(profile);
        display.setCurrent(setup);
        menu = null;
        collectGarbage();
    }

    public void showNewProfileForm() {
        newProfileForm = new NewProfileForm();
        display.setCurrent(newProfileForm);
        menu = null;
        collectGarbage();
    }

    public void onProfileCreated() {
        // The profile must be read before newProfileForm is cleared below.
        profile = newProfileForm.getProfile();
        setup = new MenuCanvas(profile);
        display.setCurrent(setup);
        newProfileForm = null;
        collectGarbage();
    }

    public void showHelp() {
        help = new HelpForm();
        display.setCurrent(help);
        menu = null;
        collectGarbage();
    }

    public void showMenu() {
        menu = new GameScreen();
        display.setCurrent(menu);
        help = null;
        collectGarbage();
    }

    /**
     * Fills one pixel past the given size on each axis. The Sprite cuts the font image into 6 by 9
     * frames, and width / 2 - 30 starts the ten characters of the text 30 pixels left of centre,
     * half of 60 if each takes one frame.
     */
    public static void drawLoading(Graphics g, int width, int height) {
        g.setColor(0,0,0);
        g.fillRect(0, 0, width + 1, height + 1);
        Image imgaux = AssetCache.loadImage("/fontes.png");
        Sprite buf = new Sprite(imgaux, 6, 9);
        GameUtil.drawText(buf, "loading...", GameData.fontChars, g, width / 2 - 30, height / 2, 176, 0);
    }

    private void collectGarbage() {
        System.gc();
        Runtime.getRuntime().gc();
    }

    public void setCategory(short category) {
        this.category = category;
    }

    public void setPlayerSetup(short[] playerSetup) {
        if (playerSetup.length == this.playerSetup.length) {
            this.playerSetup = playerSetup;
        }
    }

    public void setOpponentSetup(short[] opponentSetup) {
        if (opponentSetup.length == this.opponentSetup.length) {
            this.opponentSetup = opponentSetup;
        }
    }

    public void setBet(int bet) {
        this.bet = bet;
    }

    public Display getDisplay() {
        return display;
    }

    public static void setSoundOn(boolean value) {
        soundOn = value;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public static void setVibrationOn(boolean value) {
        vibrationOn = value;
    }

    /**
     * destroyApp runs first because the platform does not call it after notifyDestroyed.
     */
    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
