/*
 * Drives whole races through the Host helper. Each test starts the game at its main menu, stores a
 * profile and opens the shop with it, and starts a race against an opponent index. It plays the
 * race with pressed or held keys, then reads the saved profile back to check money, won flags and
 * tier. The menu field is set before each test and replaced by leaveShop, which every test calls
 * last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Whole races started from the opponent screen and played with keys, and the pause menu. */
public class RaceTest {
    /**
     * The main menu screen that leaveShop passes to Host.nextMainMenu and then replaces with the
     * screen it returns.
     */
    private GameScreen menu;

    @Before
    public void openMainMenu() {
        Host.start();
        menu = (GameScreen) Host.current();
    }

    /**
     * The won grid is read as [road][opponent], since each check after race(n) on road 0 uses
     * isWon(0, n); the three shorts after the first all take the given level.
     */
    private static PlayerRecord profile(int level, int money, boolean[][] won) {
        short l = (short) level;
        return new PlayerRecord("Ana", (short) 0, l, l, l, money, (short) 0, won);
    }

    private void leaveShop() {
        Host.press(Host.LEFT_SOFT);
        menu = Host.nextMainMenu(menu);
    }

    @Test
    public void wonRacesPayMarkTheOpponentAndThreeAdvanceTheTier() {
        // With opponent 1 already beaten, winning opponents 0 and 2 makes three wins on road 0,
        // which moves the tier from 0 to 1.
        boolean[][] won = new boolean[4][3];
        won[0][1] = true;
        // Engine, wheels and nitro at level 2 beat road 0's opponents by more than a second.
        PlayerRecord stored = profile(2, 1000, won);
        Host.shop(stored);
        Host.race(0);
        MenuCanvas shop = Host.drive();
        PlayerRecord saved = Host.stored(stored.getSelected());
        assertEquals("the first race pays 200", 1200, saved.getMoney());
        assertTrue(saved.isWon(0, 0));
        // The shop shown after the race holds the updated money as well as the stored record.
        assertEquals(1200, ((PlayerRecord) Host.field(shop, "profile")).getMoney());
        assertEquals(0, saved.getTier());

        Host.race(2);
        Host.drive();
        saved = Host.stored(stored.getSelected());
        assertEquals(1200 + GameData.bets[0][2], saved.getMoney());
        assertTrue(saved.isWon(0, 2));
        assertEquals("three wins on road 0", 1, saved.getTier());
        leaveShop();
    }

    @Test
    public void aBlownEngineEndsTheRaceAsALossThatCostsTheBetAndSevenLeavesTheResult() {
        PlayerRecord stored = profile(0, 1000, new boolean[4][3]);
        Host.shop(stored);
        RaceCanvas race = Host.race(1);
        Racer car = (Racer) Host.field(race, "playerMachine");
        // The throttle is held only once the race clock passes 3000 ms.
        Host.waitUntil(() -> RaceCanvas.getElapsedTime() > 3000, 5000);
        Host.hold(Host.UP, true);
        assertTrue("first gear, held over the red line", Host.waitUntil(car::isEngineBlown, 30000));
        Host.hold(Host.UP, false);
        // Once the engine has blown, key 7 leaves the result and should bring back a MenuCanvas.
        Host.press(Host.KEY_7);
        Host.await(MenuCanvas.class, 2000);
        assertTrue("ended long before the finish", car.getViewZ() < 170000);
        PlayerRecord saved = Host.stored(stored.getSelected());
        // A loss on road 0 against opponent 1 takes bets[0][1] from the starting 1000.
        assertEquals(1000 - GameData.bets[0][1], saved.getMoney());
        assertFalse(saved.isWon(0, 1));
        leaveShop();
    }

    @Test
    public void threeShiftsUpAndNineShiftsDownOnceAPress() {
        Host.shop(profile(0, 1000, new boolean[4][3]));
        RaceCanvas race = Host.race(0);
        Racer car = (Racer) Host.field(race, "playerMachine");
        // Shifting is tried only after 7000 ms on the race clock; the gear starts at first, so two
        // presses of 3 give 2 and one press of 9 gives 1.
        assertTrue(Host.waitUntil(() -> RaceCanvas.getElapsedTime() > 7000, 10000));
        Host.press(Host.UP);
        Host.press(Host.KEY_3);
        Host.press(Host.KEY_3);
        assertEquals("from first gear, two up", 2, car.getGear());
        Host.press(Host.KEY_9);
        assertEquals(1, car.getGear());
        // Right soft opens the pause menu, and down then fire picks its second item to quit the
        // race.
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.await(MenuCanvas.class, 3000);
        leaveShop();
    }

    @Test
    public void thePauseMenuContinuesAndQuitRaceCountsALoss() throws Exception {
        PlayerRecord stored = profile(0, 1000, new boolean[4][3]);
        Host.shop(stored);
        RaceCanvas race = Host.race(1);
        // In the countdown, whose key polling takes up the fire key that Continue leaves latched.
        assertTrue(Host.waitUntil(() -> RaceCanvas.getElapsedTime() > 3500, 6000));
        // Pausing and restarting through the MIDlet bridge keeps the same race current with its
        // paused flag set.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(race, Host.current());
        assertEquals("the host's pause leaves the race in its pause menu", true, Host.field(race, "paused"));
        // While paused, the race clock must not move across 500 ms of sleep.
        long paused = RaceCanvas.getElapsedTime();
        Host.sleep(500);
        assertEquals(paused, RaceCanvas.getElapsedTime());
        Host.press(Host.FIRE);
        assertTrue("Continue resumes", Host.waitUntil(() -> RaceCanvas.getElapsedTime() > paused + 200, 2000));

        Host.press(Host.RIGHT_SOFT);
        assertEquals(true, Host.field(race, "paused"));
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.await(MenuCanvas.class, 3000);
        PlayerRecord saved = Host.stored(stored.getSelected());
        assertEquals(1000 - GameData.bets[0][1], saved.getMoney());
        assertFalse(saved.isWon(0, 1));
        leaveShop();

        // A fresh profile quits its first race at once and keeps all 1000, read from the profile
        // of the screen shown afterwards.
        Host.shop(profile(0, 1000, new boolean[4][3]));
        Host.race(0);
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.await(MenuCanvas.class, 3000);
        assertEquals("the first race costs nothing", 1000, ((PlayerRecord) Host.field(Host.current(), "profile")).getMoney());
        leaveShop();
    }
}
