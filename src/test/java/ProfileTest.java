/*
 * Checks PlayerRecord in two ways: a profile with every field set goes through the record store
 * and is read back, and the upgrade caps, the separate upgrade counters and the tier rule are
 * checked on profiles that are never stored. Only the first test starts the host, because it is
 * the only one that uses the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The profile's record format in the host's record store, and its upgrade rules. */
public class ProfileTest {
    @Test
    public void aStoredProfileReadsBackFieldForField() {
        Host.start();
        // One row of three wins per tier. No two rows are alike, so a swapped or misplaced row
        // would show in the comparison.
        boolean[][] wins = { { true, false, true }, { false, true, false }, { false, false, true }, { true, true, false } };
        // The arguments in order are name, state, engine, nitro and wheel levels, money, tier and
        // wins, as the getters below confirm.
        PlayerRecord profile = new PlayerRecord("Ana", (short) 1, (short) 3, (short) 4, (short) 5, 123456, (short) 2, wins);
        RecordStoreDatabase store = new RecordStoreDatabase("DragRaceBD");
        // The record id is known only after addRecord, so selected is set afterwards and the
        // record is written a second time to store it.
        int id = store.addRecord(profile);
        profile.setSelected(id);
        assertTrue(store.updateRecord(profile, id));

        PlayerRecord read = store.readRecord(id);
        assertEquals("Ana", read.getName());
        assertEquals(1, read.getState());
        assertEquals(3, read.getEngineLevel());
        assertEquals(4, read.getNitroLevel());
        assertEquals(5, read.getWheelLevel());
        assertEquals(123456, read.getMoney());
        assertEquals(2, read.getTier());
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(wins[i], read.getWins()[i]);
        }
        assertEquals(id, read.getSelected());
    }

    @Test
    public void aStandardProfileStopsAtLevelTwoAndAProAtFive() {
        PlayerRecord standard = new PlayerRecord("Ana");
        // A standard profile, with state 0, takes two levels in each row. A third try returns
        // false and leaves the level at 2.
        for (int i = 0; i < 2; i++) {
            assertTrue(standard.upgradeEngine());
            assertTrue(standard.upgradeWheel());
            assertTrue(standard.upgradeNitro());
        }
        assertFalse(standard.upgradeEngine());
        assertFalse(standard.upgradeWheel());
        assertFalse(standard.upgradeNitro());
        assertEquals(2, standard.getEngineLevel());

        // Once all three rows reach 2 the state reads 1, and upgrades go on: the engine rises to
        // 3.
        assertTrue(standard.upgradesMaxed());
        assertEquals("all three at level 2 make the profile pro", 1, standard.getState());
        assertTrue(standard.upgradeEngine());
        assertTrue(standard.upgradeWheel());
        assertTrue(standard.upgradeNitro());
        assertEquals(3, standard.getEngineLevel());

        // A profile with state 1 and level 5 in every row can go no further, and each upgrade
        // returns false.
        PlayerRecord pro = new PlayerRecord("Ana", (short) 1, (short) 5, (short) 5, (short) 5, 0, (short) 0, new boolean[4][3]);
        assertFalse("a pro stops at level 5", pro.upgradeEngine());
        assertFalse(pro.upgradeWheel());
        assertFalse(pro.upgradeNitro());
        assertEquals(5, pro.getEngineLevel());
    }

    @Test
    public void eachUpgradeRaisesItsOwnLevel() {
        PlayerRecord profile = new PlayerRecord("Ana");
        // Wheel and nitro keep separate counters: raising one leaves the other where it was.
        profile.upgradeWheel();
        assertEquals(1, profile.getWheelLevel());
        assertEquals(0, profile.getNitroLevel());
        profile.upgradeNitro();
        profile.upgradeNitro();
        assertEquals(2, profile.getNitroLevel());
        assertEquals(1, profile.getWheelLevel());
    }

    @Test
    public void advanceTierNeedsAllThreeWinsOfTheTier() {
        PlayerRecord profile = new PlayerRecord("Ana");
        // Tier 0 wins are marked by race index 0 to 2. advanceTier moves to tier 1 only once all
        // three are set, and tier 1 starts with none of its own.
        profile.markWon(0, 0);
        profile.markWon(0, 2);
        assertFalse(profile.advanceTier());
        profile.markWon(0, 1);
        assertTrue(profile.advanceTier());
        assertEquals(1, profile.getTier());
        assertFalse("the next tier needs its own three", profile.advanceTier());
        assertEquals(1, profile.getTier());
    }
}
