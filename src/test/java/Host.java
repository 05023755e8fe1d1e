import java.lang.reflect.Field;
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
    /**
     * Navigation and soft keys use negative codes; the digit keys use their character codes, 51
     * being '3'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            CLEAR = -8, KEY_3 = 51, KEY_7 = 55, KEY_9 = 57;

    private static boolean started = false;

    /** Starts the MIDlet once and waits until the main menu takes input, 4 s after it opened. */
    public static synchronized Racha3D start() {
        // Every test class and every @Before calls start, so this guard keeps Headless.main to a
        // single launch per JVM.
        if (!started) {
            started = true;
            Headless.main(new String[] { "--usesystemclassloader", "Racha3D" });
        }
        waitUntil(() -> Racha3D.getInstance() != null && current() instanceof GameScreen, 10000);
        // 4300 ms covers the menu's 4 s before it takes input, with some margin.
        sleep(4300);
        return Racha3D.getInstance();
    }

    /** Waits for a main menu other than the one shown now, then until it takes input. */
    public static GameScreen nextMainMenu(Object previous) {
        // The check is by identity. The menu just left may stay current for a moment after a key,
        // and a plain instanceof check would return it.
        if (!waitUntil(() -> current() instanceof GameScreen && current() != previous, 5000)) {
            throw new AssertionError("no new main menu but " + current());
        }
        sleep(4300);
        return (GameScreen) current();
    }

    /**
     * Empties the record store "DragRaceBD", then stores a profile for each name. The store is left open: the host's memory store is one object for every opener, and
     * closing it would close it under the main menu too.
     */
    public static void profiles(String... names) {
        RecordStoreDatabase store = new RecordStoreDatabase("DragRaceBD");
        // After each delete, asks again for the first id until -1 says the store is empty.
        for (int id = store.firstRecordId(); id != -1; id = store.firstRecordId()) {
            store.deleteRecord(id);
        }
        for (String name : names) {
            store(new PlayerRecord(name));
        }
    }

    /** Stores a profile as the new game form does, under its own record id. */
    public static int store(PlayerRecord profile) {
        RecordStoreDatabase store = new RecordStoreDatabase("DragRaceBD");
        // The id is known only once the record has been added. The profile is then written again
        // with its own id as selected, which MainMenuTest checks on read back.
        profile.setSelected(store.addRecord(profile));
        store.updateRecord(profile, profile.getSelected());
        return profile.getSelected();
    }

    /** Makes the profile the only one stored, loads it from the main menu and returns the shop. */
    public static MenuCanvas shop(PlayerRecord profile) {
        // With no names this only empties the store.
        profiles();
        store(profile);
        // Fire opens the top row, as choose(0) does in MainMenuTest. The right soft key then loads
        // the profile.
        press(FIRE);
        press(RIGHT_SOFT);
        return await(MenuCanvas.class, 3000);
    }

    public static PlayerRecord stored(int id) {
        return new RecordStoreDatabase("DragRaceBD").readRecord(id);
    }

    /** From the shop, picks road 0 and the opponent on the given page and starts the race. */
    public static RaceCanvas race(int opponent) {
        // The first right soft key goes to the road and class screen. The second accepts road 0
        // for the opponent and bet screen. Each right press moves one opponent page on.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        for (int i = 0; i < opponent; i++) {
            press(RIGHT);
        }
        press(RIGHT_SOFT);
        return await(RaceCanvas.class, 5000);
    }

    /**
     * Plays the race on the screen now with keys until the race hands over to the shop: revs to
     * the green light in the countdown, then holds up, shifts with '3' before the red line, and
     * holds fire for nitro from the tenth second.
     */
    public static MenuCanvas drive() {
        RaceCanvas race = (RaceCanvas) current();
        Racer car = (Racer) field(race, "playerMachine");
        boolean up = false, fire = false;
        // Ends the loop after 80 s of real time if the race never hands over; await then fails.
        long end = System.currentTimeMillis() + 80000;
        while (current() == race && System.currentTimeMillis() < end) {
            long time = RaceCanvas.getElapsedTime();
            // getRpm is 100 times the scale trySetRpm takes, so this compares on the 6000 and 7000
            // scale.
            int rpm = car.getRpm() / 100;
            // Before 7 s, up is held only after 3 s while under 6000, which revs for the launch.
            // After 7 s it is held until the engine blows.
            boolean wantUp = time < 7000 ? time > 3000 && rpm < 6000 : !car.isEngineBlown();
            boolean wantFire = time > 10000 && car.getNitroFuel() > 0;
            // Keys are sent only when the wish changes, so the host sees one press and one
            // release, not repeats.
            if (wantUp != up) {
                hold(UP, up = wantUp);
            }
            if (wantFire != fire) {
                hold(FIRE, fire = wantFire);
            }
            // Each press takes 240 ms, so above 7000 the car is shifted at most about four times a
            // second.
            if (time > 7000 && rpm > 7000) {
                press(KEY_3);
            }
            sleep(10);
        }
        // Releases both keys so that neither is still down when the shop opens.
        hold(UP, false);
        hold(FIRE, false);
        return await(MenuCanvas.class, 10000);
    }

    public static void hold(int key, boolean down) {
        if (down) {
            display().keyPressed(key);
        } else {
            display().keyReleased(key);
        }
    }

    /** Reads a private field the game keeps its state in. */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, not
            // inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, holding it long enough for the screens' 20 ms polling loops. */
    public static void press(int key) {
        hold(key, true);
        // The 120 ms after the release keeps two presses in a row from reading as one held key.
        sleep(120);
        hold(key, false);
        sleep(120);
    }

    /** Waits until the screen shown is of the given type, and returns it. */
    public static <T> T await(Class<T> type, long millis) {
        if (!waitUntil(() -> type.isInstance(current()), millis)) {
            throw new AssertionError("no " + type.getName() + " but " + current());
        }
        return type.cast(current());
    }

    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after the condition fails, and the condition is polled
            // every 20 ms.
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
            // Rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
