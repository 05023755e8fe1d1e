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
        boolean[][] purchased = { { true, false, true }, { false, true, false }, { false, false, true }, { true, true, false } };
        PlayerRecord profile = new PlayerRecord("Ana", (short) 1, (short) 3, (short) 4, (short) 5, 123456, (short) 2, purchased);
        RecordStoreDatabase store = new RecordStoreDatabase("DragRaceBD");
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
            assertArrayEquals(purchased[i], read.getPurchased()[i]);
        }
        assertEquals(id, read.getSelected());
    }

    @Test
    public void aStandardProfileStopsAtLevelTwoAndAProAtFive() {
        PlayerRecord standard = new PlayerRecord("Ana");
        for (int i = 0; i < 2; i++) {
            assertTrue(standard.upgradeEngine());
            assertTrue(standard.upgradeNitro());
            assertTrue(standard.upgradeWheel());
        }
        assertFalse(standard.upgradeEngine());
        assertFalse(standard.upgradeNitro());
        assertFalse(standard.upgradeWheel());
        assertEquals(2, standard.getEngineLevel());

        assertTrue(standard.upgradesMaxed());
        assertEquals("all three at level 2 make the profile pro", 1, standard.getState());
        assertTrue(standard.upgradeEngine());
        assertTrue(standard.upgradeNitro());
        assertTrue(standard.upgradeWheel());
        assertEquals(3, standard.getEngineLevel());

        PlayerRecord pro = new PlayerRecord("Ana", (short) 1, (short) 5, (short) 5, (short) 5, 0, (short) 0, new boolean[4][3]);
        assertFalse("a pro stops at level 5", pro.upgradeEngine());
        assertFalse(pro.upgradeNitro());
        assertFalse(pro.upgradeWheel());
        assertEquals(5, pro.getEngineLevel());
    }

    @Test
    public void upgradeNitroRaisesTheWheelLevelAndUpgradeWheelTheNitroLevel() {
        PlayerRecord profile = new PlayerRecord("Ana");
        profile.upgradeNitro();
        assertEquals(1, profile.getWheelLevel());
        assertEquals(0, profile.getNitroLevel());
        profile.upgradeWheel();
        profile.upgradeWheel();
        assertEquals(2, profile.getNitroLevel());
        assertEquals(1, profile.getWheelLevel());
    }

    @Test
    public void unlockProNeedsAllThreePurchasesOfTheTier() {
        PlayerRecord profile = new PlayerRecord("Ana");
        profile.markPurchased(0, 0);
        profile.markPurchased(0, 2);
        assertFalse(profile.unlockPro());
        profile.markPurchased(0, 1);
        assertTrue(profile.unlockPro());
        assertEquals(1, profile.getTier());
        assertFalse("the next tier needs its own three", profile.unlockPro());
        assertEquals(1, profile.getTier());
    }
}
