/*
 * Checks each rule by building cars, obstacles, a computer driver and a HUD directly, or by
 * calling the paused race's private finish methods by reflection. The tests write the static frame
 * length and race time into RaceCanvas themselves before every step. The one paused race is shared
 * by all tests: it is the owner of every new car, and the finish test changes its own cars and
 * fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The rules the race rests on, on the game's own classes. A race is started from the opponent
 * screen (road 0, first opponent) and the host's pause stops its thread, so that the tests set
 * each frame's time themselves.
 */
public class RaceRulesTest {
    /**
     * Shared by every test. New cars take it as their race, and the finish test changes its
     * fields, so its state carries over between tests.
     */
    private static RaceCanvas race;

    @BeforeClass
    public static void startAndStopARace() {
        Host.start();
        Host.shop(new PlayerRecord("Ana"));
        race = Host.race(0);
        MIDletBridge.getMIDletAccess().pauseApp();
        // Waits for the race thread to end, so no game loop runs alongside the tests' own calls.
        Host.waitUntil(() -> !race.gameThread.isAlive(), 2000);
    }

    /**
     * Writes a private field. target is null for static fields such as deltaMillis and
     * elapsedTime.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs frames of the given length: the car's engine, then its physics. */
    private static void drive(Racer car, int frames, long millis) throws Exception {
        set(RaceCanvas.class, null, "deltaMillis", millis);
        for (int i = 0; i < frames; i++) {
            car.applyGas();
            car.updatePhysics();
        }
    }

    private static Racer car(int x, int z, int lane, int mode) {
        return car(0, x, z, lane, mode);
    }

    /**
     * Builds a Racer from GameData's model and actions at index, placed at (x, 0, z), with the
     * same two fixed vectors for every car. In these tests mode 2 is used for the player's cars
     * and mode 1 for computer-driven ones.
     */
    private static Racer car(int index, int x, int z, int lane, int mode) {
        return new Racer(GameData.carModels[index], null, new Vector3D(x, 0, z), new Vector3D(0, 0, -2000),
                new Vector3D(0, 2048, 0), new Graphics3D(), GameData.carActions[index], (short) index, (short) lane, race,
                (short) mode);
    }

    /**
     * A bare Actor3D with no model, used only for its position.
     */
    private static Actor3D piece(int x, int z) {
        return new Actor3D(null, null, new Vector3D(x, 0, z), new Vector3D(0, 0, -2000), new Vector3D(0, 2048, 0),
                new Graphics3D());
    }

    @Test
    public void aLaunchOnTheGreenLightRevsBestAndTheEngineBlowsAfterTwoSecondsOverTheRedLine() throws Exception {
        // Two equal cars get a launch rpm before the first gear, 6000 and 8000. getRpm is compared
        // after dividing by 100.
        Racer green = car(-150, 400, 0, 2);
        Racer red = car(-150, 400, 0, 2);
        assertTrue(green.trySetRpm(6000));
        assertTrue(red.trySetRpm(8000));
        drive(green, 2, 20);
        drive(red, 2, 20);
        assertEquals(0, green.getGear());
        // After two 20 ms frames the car is still in gear 0, but trySetRpm already refuses. One
        // more applyGas shows green at 7000 and red below 4000.
        assertFalse("the rpm is set only before the first gear", green.trySetRpm(3000));
        green.applyGas();
        red.applyGas();
        assertEquals(7000, green.getRpm() / 100);
        assertTrue(red.getRpm() / 100 < 4000);

        Racer revving = car(-150, 400, 0, 2);
        revving.trySetRpm(7500);
        set(RaceCanvas.class, null, "deltaMillis", 500L);
        // At 7500 rpm with 500 ms frames, four frames make 2000 ms over the line and the engine
        // holds. The fifth frame, at 2500 ms, blows it.
        for (int i = 0; i < 4; i++) {
            revving.updatePhysics();
        }
        assertFalse("2 s over the line", revving.isEngineBlown());
        revving.updatePhysics();
        assertTrue(revving.isEngineBlown());
    }

    @Test
    public void aLaneChangeMovesTheCar224AndStopsAtTheLanes() throws Exception {
        Racer car = car(-150, 400, 0, 2);
        car.trySetRpm(6000);
        // Forty 50 ms frames get the car moving first. Each lane change then gets 40 more frames
        // to finish.
        drive(car, 40, 50);
        int x = car.getViewX();
        car.changeLaneLeft();
        assertFalse("lane 0 is the last to the left", car.isShifting());
        car.changeLaneRight();
        assertTrue(car.isShifting());
        drive(car, 40, 50);
        assertFalse(car.isShifting());
        // Lane 0 to lane 1 moves x by exactly 224, and changing back restores the starting x.
        assertEquals(x + 224, car.getViewX());
        assertEquals(1, car.getLaneSide());
        car.changeLaneRight();
        assertFalse("lane 1 is the last to the right", car.isShifting());
        car.changeLaneLeft();
        drive(car, 40, 50);
        assertEquals(x, car.getViewX());
    }

    @Test
    public void anArrowSpeedsTheCarUpAndAStoneSlowsItDown() throws Exception {
        // Road 0's first events for the first opponent: stones in lane 0 at 16000, an arrow in
        // lane 1 at 18000.
        Actor3D[] obstacles = { piece(-150, 16000), piece(-374, 18000), piece(120, 16000), piece(344, 18000) };
        // Each of these rows gets actors at the origin. Only the obstacles row carries positions
        // under test.
        Actor3D[] strips = new Actor3D[10];
        Actor3D[] wide = new Actor3D[4];
        Actor3D[] far = new Actor3D[4];
        for (Actor3D[] row : new Actor3D[][] { strips, wide, far }) {
            for (int i = 0; i < row.length; i++) {
                row[i] = piece(0, 0);
            }
        }
        Racer car = car(-150, 15000, 0, 2);
        // twin starts the same as car but is not on the track, so its speed shows what car would
        // reach with no events.
        Racer twin = car(-150, 15000, 0, 2);
        ObstacleTrack track = new ObstacleTrack(obstacles, strips, wide, far, car, car(120, 0, 1, 2), new Graphics3D());
        car.trySetRpm(6000);
        twin.trySetRpm(6000);
        drive(car, 20, 50);
        drive(twin, 20, 50);
        track.update();

        // A 1500 jump forward carries the car onto the lane 0 stones at 16000, so its next frame
        // ends slower than the twin's.
        car.translate(0, 0, 1500);
        track.update();
        drive(car, 1, 50);
        drive(twin, 1, 50);
        assertTrue("the stone", car.getSpeed() < twin.getSpeed());

        // Moved 224 sideways into lane 1 and 2000 further, the car meets the arrow, and its
        // one-frame gain beats the twin's.
        car.translate(224, 0, 0);
        track.update();
        car.translate(0, 0, 2000);
        track.update();
        int before = car.getSpeed(), twinBefore = twin.getSpeed();
        drive(car, 1, 50);
        drive(twin, 1, 50);
        assertTrue("the arrow", car.getSpeed() - before > twin.getSpeed() - twinBefore);
    }

    @Test
    public void theComputerDriverDrivesItsCarForwardShiftsUpAndBurnsItsNitro() throws Exception {
        // A computer car in lane 1 with its tuning zeroed.
        Racer car = car(120, 400, 1, 1);
        car.setTuning((short) 0, (short) 0, (short) 0, (short) 0);
        // The last opponent of road 3: its shift points all lie within 50 of 7000, under the red
        // line, where other opponents may pick a late one now and then and blow their engine.
        AiDriver driver = new AiDriver(car, (short) 11, 3, 2);
        set(RaceCanvas.class, null, "deltaMillis", 20L);
        set(RaceCanvas.class, null, "elapsedTime", 40000L);
        // With elapsedTime set to 40000 the driver sees a race well under way. 500 frames of 20 ms
        // are 10 s of driving, enough to pass z 10000 from 400, shift up and empty the nitro.
        for (int i = 0; i < 500; i++) {
            driver.update();
        }
        assertTrue(car.getViewZ() > 10000);
        assertTrue(car.getGear() > 0);
        assertTrue(car.getNitroFuel() <= 0);
    }

    private static boolean[] arrows(Racer player) throws Exception {
        // Builds a fresh HUD for the given player against a car of the second model, paints one
        // 176 by 220 frame, and reads the three flags that frame set.
        Racer opponent = car(1, 120, 400, 1, 1);
        opponent.setTuning((short) 0, (short) 0, (short) 0, (short) 0);
        RaceScreen screen = new RaceScreen(player, opponent);
        screen.paint(Image.createImage(176, 220).getGraphics());
        return new boolean[] { (Boolean) Host.field(screen, "showRedArrow"), (Boolean) Host.field(screen, "showLeftArrow"),
                (Boolean) Host.field(screen, "showRightArrow") };
    }

    @Test
    public void theHudPointsAtEventsLessThan15000Ahead() throws Exception {
        // Road 0 for the first opponent: stones in lane 0 at 16000, an arrow in lane 1 at 18000,
        // stones in lane 1 at 45000 and an arrow in lane 0 at 50000.
        assertArraysEqual(new boolean[] { true, false, false }, arrows(car(-150, 2000, 0, 2)));
        // At z 4000 in lane 0 the stones are 12000 ahead in the same lane (red) and the lane 1
        // arrow is 14000 ahead (right). At 17000 in lane 1 the stones lie behind, the arrow is in
        // the car's own lane, and the next stones are 28000 away, so nothing shows.
        assertArraysEqual(new boolean[] { true, false, true }, arrows(car(-150, 4000, 0, 2)));
        assertArraysEqual(new boolean[] { true, true, false }, arrows(car(-150, 36000, 1, 2)));
        assertArraysEqual(new boolean[] { false, false, false }, arrows(car(-150, 17000, 1, 2)));
    }

    private static void assertArraysEqual(boolean[] expected, boolean[] actual) {
        // Compares the string forms, so a failure prints both arrays.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
    }

    /** Runs the race's own end of race checks, as its loop does, and says whether the player won. */
    private static boolean finish() throws Exception {
        Method check = RaceCanvas.class.getDeclaredMethod("checkFinishTimes");
        Method result = RaceCanvas.class.getDeclaredMethod("finishRace");
        check.setAccessible(true);
        result.setAccessible(true);
        set(RaceCanvas.class, race, "raceConcluded", false);
        check.invoke(race);
        result.invoke(race);
        return (Boolean) Host.field(race, "playerWon");
    }

    @Test
    public void theFinishRulesJudgeABlownEngineAndAFasterOpponent() throws Exception {
        Racer player = (Racer) Host.field(race, "playerMachine");
        Racer opponent = (Racer) Host.field(race, "enemyMachine");
        set(RaceCanvas.class, null, "elapsedTime", 40000L);
        // The opponent jumps 170000 ahead at race time 40000 and crosses with 32.0.
        opponent.translate(0, 0, 170000);
        player.trySetRpm(7500);
        set(RaceCanvas.class, null, "deltaMillis", 600L);
        // Four 600 ms frames at 7500 rpm are 2400 ms over the line, which blows the engine, so the
        // player loses without a finish time and keeps -1.
        for (int i = 0; i < 4; i++) {
            player.updatePhysics();
        }
        assertTrue(player.isEngineBlown());
        assertFalse(finish());
        assertEquals("finished without crossing", -1.0F, race.getPlayerFinishTime(), 0);
        assertEquals(32.0F, race.getAiFinishTime(), 0);

        set(RaceCanvas.class, null, "elapsedTime", 41000L);
        set(Racer.class, player, "engineBlown", false);
        player.trySetRpm(1000);
        // One second later the repaired player crosses. Its time, 33.0, is one more than the
        // opponent's 32.0, so it loses again.
        player.translate(0, 0, 170000);
        assertFalse("the opponent crossed first", finish());
        assertEquals("crossing replaces the -1", 33.0F, race.getPlayerFinishTime(), 0);

        set(RaceCanvas.class, race, "aiFinishTime", 34.0F);
        // Against road 0's second opponent for 300, and then Quit Race from the pause menu while
        // the result shows: the win is paid once and no loss is counted.
        set(RaceCanvas.class, race, "opponentLevel", 1);
        set(RaceCanvas.class, race, "bet", 300);
        PlayerRecord profile = (PlayerRecord) Host.field(race, "gameRecord");
        // Money is read before finish, so the expected total is money plus the 300 bet, paid once.
        int money = profile.getMoney();
        assertTrue(finish());
        set(RaceCanvas.class, race, "selectedIndex", (short) 1);
        // selectedIndex 1 makes applyPauseChoice take Quit Race.
        Method quitRace = RaceCanvas.class.getDeclaredMethod("applyPauseChoice");
        quitRace.setAccessible(true);
        quitRace.invoke(race);
        assertEquals(money + 300, profile.getMoney());
    }
}
