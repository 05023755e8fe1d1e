/*
 * Each test loads a profile into the shop through Host and presses keys. It checks the shop's
 * private fields screen, category, betIndex, lastResult and notEnoughMoney, or the setups passed
 * to the race, and then the stored record. Every test ends by leaving the shop for a new main
 * menu, so the next test's setup finds one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The shop, the road and class screen and the opponent and bet screen, played with keys. */
public class RaceSetupTest {
    private GameScreen menu;

    @Before
    public void openMainMenu() {
        Host.start();
        menu = (GameScreen) Host.current();
    }

    /**
     * A standard profile, with state 0, at the same level in all three rows, with no wins.
     */
    private static PlayerRecord profile(int level, int money, int tier) {
        short l = (short) level;
        return new PlayerRecord("Ana", (short) 0, l, l, l, money, (short) tier, new boolean[4][3]);
    }

    private static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            Host.press(key);
        }
    }

    private void leaveShop() {
        Host.press(Host.LEFT_SOFT);
        menu = Host.nextMainMenu(menu);
    }

    @Test
    public void aPurchaseCostsItsPriceRaisesTheLevelAndExitSavesIt() {
        PlayerRecord stored = profile(0, 1000, 0);
        MenuCanvas shop = Host.shop(stored);
        PlayerRecord profile = (PlayerRecord) Host.field(shop, "profile");
        // RIGHT moves to column 1 of row 0 and FIRE buys it for prices[0][1], which raises nitro
        // to 1.
        Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
        assertEquals(1000 - GameData.prices[0][1], profile.getMoney());
        assertEquals(1, profile.getNitroLevel());
        // Two DOWNs reach row 2, and its purchase at column 1 raises the engine to 1.
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertEquals(1, profile.getEngineLevel());

        // The stored record is read after leaving, because the exit key is what saves the profile.
        // Expected money: 1000 minus prices[0][1] minus prices[2][1].
        leaveShop();
        PlayerRecord saved = Host.stored(stored.getSelected());
        assertEquals(1000 - GameData.prices[0][1] - GameData.prices[2][1], saved.getMoney());
        assertEquals(1, saved.getNitroLevel());
        assertEquals(0, saved.getWheelLevel());
        assertEquals(1, saved.getEngineLevel());
    }

    private String hint(MenuCanvas shop) {
        // lastResult can be negative, and its absolute value indexes purchaseMessages.
        return GameData.purchaseMessages[Math.abs((Integer) Host.field(shop, "lastResult"))];
    }

    @Test
    public void eachPurchaseAnswerShowsItsHint() {
        // Engine 2, nitro 0 and wheel 2, with 30000 to spend. The cursor starts on row 0, the
        // nitro row.
        MenuCanvas shop = Host.shop(new PlayerRecord("Ana", (short) 0, (short) 2, (short) 0, (short) 2, 30000, (short) 0,
                new boolean[4][3]));
        PlayerRecord profile = (PlayerRecord) Host.field(shop, "profile");
        Host.press(Host.FIRE);
        assertEquals("you already have this!", hint(shop));
        press(Host.RIGHT, 2);
        Host.press(Host.FIRE);
        assertEquals("levels are bought in order", "you can't buy this yet.", hint(shop));
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        assertEquals("it's yours!", hint(shop));
        assertEquals(1, profile.getNitroLevel());
        // From column 1, three RIGHTs land on a column that a standard profile is refused.
        press(Host.RIGHT, 3);
        Host.press(Host.FIRE);
        assertEquals("you're not pro yet.", hint(shop));
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        assertEquals("the pro column needs every row at level 2", "you can't buy this yet.", hint(shop));
        assertEquals(0, profile.getState());

        // Buying column 2 brings nitro to 2 with every row at 2, and column 3 then sells, setting
        // the state to 1.
        Host.press(Host.LEFT);
        Host.press(Host.FIRE);
        Host.press(Host.RIGHT);
        Host.press(Host.FIRE);
        assertEquals("it's yours!", hint(shop));
        assertEquals(1, profile.getState());
        // Row 0's columns 1, 2 and 3 were each paid once: 30000 minus their three prices.
        assertEquals(30000 - GameData.prices[0][1] - GameData.prices[0][2] - GameData.prices[0][3], profile.getMoney());
        Host.press(Host.FIRE);
        assertEquals("you already have this!", hint(shop));
        press(Host.RIGHT, 3);
        Host.press(Host.FIRE);
        // The last refusal is for money, and the nitro level stays at 2.
        assertEquals("you don't have money.", hint(shop));
        assertEquals(2, profile.getNitroLevel());
        leaveShop();
    }

    @Test
    public void aLockedRoadIsRefusedAndAnUnlockedOneGoesOn() {
        MenuCanvas shop = Host.shop(profile(0, 0, 2));
        Host.press(Host.RIGHT_SOFT);
        // RIGHT_SOFT moves the shop's screen from 2000 to 2001. With tier 2 the profile may pick
        // roads up to 2.
        assertEquals(2001, Host.field(shop, "screen"));
        press(Host.RIGHT, 2);
        Host.press(Host.FIRE);
        assertEquals("the arrow switches the category", (short) 1, Host.field(shop, "category"));
        Host.press(Host.RIGHT);
        // RIGHT makes betIndex 3. That road is above tier 2, so RIGHT_SOFT is refused and the
        // screen stays at 2001. One LEFT brings it to 2 and RIGHT_SOFT moves on to 2002.
        assertEquals((short) 3, Host.field(shop, "betIndex"));
        Host.press(Host.RIGHT_SOFT);
        assertEquals("road 3 is above tier 2", 2001, Host.field(shop, "screen"));
        Host.press(Host.LEFT);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(2002, Host.field(shop, "screen"));
        assertEquals((short) 2, Host.field(shop, "betIndex"));

        // Each LEFT_SOFT goes back one screen, from 2002 to 2001 and then to 2000.
        Host.press(Host.LEFT_SOFT);
        assertEquals(2001, Host.field(shop, "screen"));
        Host.press(Host.LEFT_SOFT);
        assertEquals(2000, Host.field(shop, "screen"));
        leaveShop();
    }

    @Test
    public void anAffordableBetStartsTheRaceWithTheSetupAndTooHighABetStays() {
        // Tier 1, engine 3, nitro 4, wheel 5 and 500 money.
        PlayerRecord stored = new PlayerRecord("Ana", (short) 1, (short) 3, (short) 4, (short) 5, 500, (short) 1, new boolean[4][3]);
        MenuCanvas shop = Host.shop(stored);
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.RIGHT_SOFT);
        // Two RIGHTs pick opponent 2, whose bet is above 500, so notEnoughMoney is set and the
        // shop stays current.
        press(Host.RIGHT, 2);
        Host.press(Host.RIGHT_SOFT);
        assertEquals("a bet of 800 is above 500", true, Host.field(shop, "notEnoughMoney"));
        assertSame(shop, Host.current());
        // One LEFT picks opponent 1 with bet bets[0][1], which the profile can afford, so the race
        // starts.
        Host.press(Host.LEFT);
        Host.press(Host.RIGHT_SOFT);

        RaceCanvas race = Host.await(RaceCanvas.class, 5000);
        Racha3D game = Racha3D.getInstance();
        short[] player = { 0, 1, 4, 6, 5 };
        short[] opponent = { 2, 0, 0, 0, 0 };
        // Racha3D and RaceCanvas must hold equal player and opponent setups, so the race runs with
        // what the shop chose.
        assertArrayEquals(player, (short[]) Host.field(game, "playerSetup"));
        assertArrayEquals(opponent, (short[]) Host.field(game, "opponentSetup"));
        assertArrayEquals(player, (short[]) Host.field(race, "carSetup"));
        assertArrayEquals(opponent, (short[]) Host.field(race, "opponentSetup"));
        assertEquals((short) 0, Host.field(race, "selectedTrack"));
        assertEquals(GameData.bets[0][1], Host.field(race, "bet"));
        assertEquals(0, race.getCurrentStage());
        assertEquals(1, race.getOpponentLevel());
        // The stored money is still 500: starting a race does not take the bet.
        assertEquals(500, Host.stored(stored.getSelected()).getMoney());

        // RIGHT_SOFT opens the race's pause menu. One DOWN and FIRE lead back to the shop, whereas
        // two DOWNs end the MIDlet in the quit game test.
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.await(MenuCanvas.class, 3000);
        leaveShop();
    }
}
