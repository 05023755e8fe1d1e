import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Holds one screen at a time. Each switch shows the new screen, drops the reference to the screen
 * it replaced and asks for garbage collection.
 */
public class Racha3D extends MIDlet {
    public Display display = null;
    private static Racha3D instance = null;
    private PlayerRecord raceSettings = null;
    private RaceCanvas race = null;
    private MenuCanvas results = null;
    private GameScreen menu;
    private NewProfileForm replay = null;
    private HelpForm help = null;
    public static boolean gameRunning = false;
    private boolean started = false;
    private static boolean soundOn = true;
    private static boolean musicOn = true;
    private short[] scores = { 0, 0, 0, 0, 0 };
    private short[] times = { 1, 0, 0, 0, 0 };
    private short difficulty = 0;
    private int stage = 0;

    public Racha3D() {
        AssetCache.initCaches();
        this.menu = new GameScreen();
        collectGarbage();
    }

    public void destroyApp(boolean unconditional) {
        instance = null;
        collectGarbage();
    }

    /**
     * Stops the race thread as well as pausing the race. startApp starts the thread again if the
     * race is the screen that resumes.
     */
    public void pauseApp() {
        if (race != null) {
            race.pauseGame();
            race.stopGame();
        }
    }

    /**
     * The first call binds the display and the static instance. Later calls resume the first
     * non-null screen, checked in the order menu, results, race, replay.
     */
    public void startApp() {
        if (!started) {
            started = true;
            display = Display.getDisplay(this);
            instance = this;
            display.setCurrent(menu);
        } else if (menu != null) {
            display.setCurrent(menu);
        } else if (results != null) {
            display.setCurrent(results);
        } else if (race != null) {
            race.startGameThread();
            display.setCurrent(race);
        } else if (replay != null) {
            display.setCurrent(replay);
        }
    }

    /**
     * Null before the first startApp and again after destroyApp.
     */
    public static Racha3D getInstance() {
        return instance;
    }

    public void startRace() {
        race = new RaceCanvas(scores, times, difficulty, raceSettings, stage);
        display.setCurrent(race);
        results = null;
        collectGarbage();
    }

    public void showResults() {
        results = new MenuCanvas(raceSettings);
        display.setCurrent(results);
        race = null;
        collectGarbage();
    }

    public void returnToMenu() {
        menu = new GameScreen();
        display.setCurrent(menu);
        results = null;
        replay = null;
        collectGarbage();
    }

    public void showSetup() {
        // The profile must be read before menu is cleared below.
        raceSettings = menu.getSelectedProfile();
        results = new MenuCanvas(raceSettings);
        display.setCurrent(results);
        menu = null;
        collectGarbage();
    }

    public void showReplayMenu() {
        replay = new NewProfileForm();
        display.setCurrent(replay);
        menu = null;
        collectGarbage();
    }

    public void playReplay() {
        // The profile must be read before replay is cleared below.
        raceSettings = replay.getProfile();
        results = new MenuCanvas(raceSettings);
        display.setCurrent(results);
        replay = null;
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

    public static void drawLoading(Graphics g, int width, int height) {
        g.setColor(0,0,0);
        g.fillRect(0, 0, width + 1, height + 1);
        Image imgaux = AssetCache.loadImage("/fontes.png");
        Sprite buf = new Sprite(imgaux, 6, 9);
        // Ten characters at 6 pixels each make 60 pixels, so starting 30 pixels left of centre
        // centres the text.
        GameUtil.drawText(buf, "loading...", GameData.fontChars, g, width / 2 - 30, height / 2, 176, 0);
    }

    private void collectGarbage() {
        System.gc();
        Runtime.getRuntime().gc();
    }

    public void setDifficulty(short difficulty) {
        this.difficulty = difficulty;
    }

    public void setScores(short[] scores) {
        // Any array whose length is not five is ignored. An accepted array is kept as the same
        // object, not copied.
        if (scores.length == this.scores.length) {
            this.scores = scores;
        }
    }

    public void setTimes(short[] times) {
        if (times.length == this.times.length) {
            this.times = times;
        }
    }

    public void setStage(int stage) {
        this.stage = stage;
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

    public static boolean isMusicOn() {
        return musicOn;
    }

    public static void setMusicOn(boolean value) {
        musicOn = value;
    }

    public void exitApp() {
        // destroyApp clears the static instance before the platform is told the MIDlet has ended.
        destroyApp(true);
        notifyDestroyed();
    }
}
