import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, in the test's own JVM (surefire gives every
 * test class a JVM of its own), and drives it with key presses as a player would.
 */
public class Host {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            CLEAR = -8, KEY_3 = 51, KEY_7 = 55;

    private static boolean started = false;

    /** Starts the MIDlet once and waits until the main menu takes input, 4 s after it opened. */
    public static synchronized Racha3D start() {
        if (!started) {
            started = true;
            Headless.main(new String[] { "--usesystemclassloader", "Racha3D" });
        }
        waitUntil(() -> Racha3D.getInstance() != null && current() instanceof GameScreen, 10000);
        sleep(4300);
        return Racha3D.getInstance();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, holding it long enough for the screens' 20 ms polling loops. */
    public static void press(int key) {
        display().keyPressed(key);
        sleep(120);
        display().keyReleased(key);
        sleep(120);
    }

    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
