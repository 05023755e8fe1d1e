/*
 * Each test starts from the running main menu, moves through it with key presses or by sending a
 * form's soft key command, and then reads the menu's private state and slotProfiles fields or the
 * record store. Host.start launches the MIDlet only once per JVM, so every test in the class
 * shares one game and one "DragRaceBD" store. Tests that leave the menu come back through
 * nextMainMenu, so the next test's setup finds a GameScreen to cast.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/** The main menu's jobs, played with keys in the headless host. */
public class MainMenuTest {
    /**
     * The main menu now shown. The game builds a new one after a form or the shop, so this field
     * is replaced each time to keep key presses and field reads on the live instance.
     */
    private GameScreen menu;

    @Before
    public void openMainMenu() {
        Host.start();
        menu = (GameScreen) Host.current();
    }

    /** Moves down to a main menu row, from the top, and selects it. */
    private void choose(int row) {
        for (int i = 0; i < row; i++) {
            Host.press(Host.DOWN);
        }
        // FIRE selects the row the DOWN presses reached, counting from row 0 at the top.
        Host.press(Host.FIRE);
    }

    /** Presses a form's soft key, "SOFT1" left or "SOFT2" right: the command the host placed there. */
    private void softKey(Displayable form, String name) {
        // Sends the command of every soft button with that name straight to the display, as the
        // host does on a soft key, so no key event is needed for forms.
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            if (((SoftButton) button).getName().equals(name)) {
                Host.display().commandAction(((SoftButton) button).getCommand(), form);
            }
        }
    }

    /** Leaves the shop with its exit soft key, which saves the profile, and waits for the menu. */
    private void leaveShop() {
        Host.press(Host.LEFT_SOFT);
        // The menu shown after the shop is a different object, so nextMainMenu waits for a
        // GameScreen other than the old one and then for it to take input.
        menu = Host.nextMainMenu(menu);
    }

    @Test
    public void newGameStoresTheNamedProfileAndOpensTheShopWithIt() {
        // One profile is stored first, so after Ana is added and the second form is cancelled the
        // count is 2.
        Host.profiles("Bia");
        choose(1);
        NewProfileForm form = Host.await(NewProfileForm.class, 2000);
        TextField name = (TextField) form.get(0);
        assertEquals("Player", name.getString());
        name.setString("Ana");
        // SOFT2 confirms the form, which stores the profile and opens the shop with it.
        softKey(form, "SOFT2");

        PlayerRecord profile = (PlayerRecord) Host.field(Host.await(MenuCanvas.class, 2000), "profile");
        assertEquals("Ana", profile.getName());
        assertEquals("Ana", Host.stored(profile.getSelected()).getName());
        // The stored copy must carry its own record id in selected, which takes the add and then
        // update steps that Host.store also performs.
        assertEquals(profile.getSelected(), Host.stored(profile.getSelected()).getSelected());
        leaveShop();

        choose(1);
        // SOFT1 cancels the second form without storing anything, so the main menu comes back.
        softKey(Host.await(NewProfileForm.class, 2000), "SOFT1");
        menu = Host.nextMainMenu(menu);
        assertEquals(2, new RecordStoreDatabase("DragRaceBD").getRecordCount());
    }

    @Test
    public void aSixthProfileShowsTheSlotsFullScreenAndBackLeavesIt() {
        // Five profiles fill every slot: slotProfiles has indexes 0 to 4.
        Host.profiles("A", "B", "C", "D", "E");
        choose(1);
        // Gives the menu's loop time to change its state before the field is read.
        Host.sleep(300);
        assertEquals(1008, Host.field(menu, "state"));
        assertSame(menu, Host.current());
        // LEFT_SOFT brings the state back to 1000, and the cancelled attempt added no record, so
        // the count stays 5.
        Host.press(Host.LEFT_SOFT);
        assertEquals(1000, Host.field(menu, "state"));
        assertEquals(5, new RecordStoreDatabase("DragRaceBD").getRecordCount());
    }

    @Test
    public void loadGameOpensTheShopWithTheChosenProfile() {
        Host.profiles("Ana", "Bia");
        choose(0);
        // Slots fill from the last used one down: the first record in store order stands in
        // slot 1, the second in slot 0, and the three others are empty.
        RecordStoreDatabase store = new RecordStoreDatabase("DragRaceBD");
        int[] slots = (int[]) Host.field(menu, "slotProfiles");
        assertEquals(store.firstRecordId(), slots[1]);
        assertEquals(store.nextRecordId(), slots[0]);
        assertEquals(-1, slots[2]);
        assertEquals(-1, slots[4]);
        // Two DOWNs move from slot 0 to slot 2, which holds -1, so RIGHT_SOFT leaves the state at
        // 1001.
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.RIGHT_SOFT);
        assertEquals("an empty slot does nothing", 1001, Host.field(menu, "state"));
        // The name is read before choosing, so the shop's profile can be matched against the
        // record in slot 1.
        String chosen = store.readRecord(slots[1]).getName();
        // UP goes back to slot 1, which holds the first record in store order.
        Host.press(Host.UP);
        Host.press(Host.RIGHT_SOFT);

        assertEquals(chosen, ((PlayerRecord) Host.field(Host.await(MenuCanvas.class, 2000), "profile")).getName());
        leaveShop();
        choose(0);
        // Opening load again and pressing LEFT_SOFT returns to state 1000 without loading
        // anything.
        Host.press(Host.LEFT_SOFT);
        assertEquals(1000, Host.field(menu, "state"));
    }

    @Test
    public void clearAsksBeforeErasingAProfileAndBackKeepsIt() {
        Host.profiles("Ana", "Bia");
        choose(0);
        // Slot 0 holds the second record in store order, as the load test shows.
        int erased = ((int[]) Host.field(menu, "slotProfiles"))[0];
        Host.press(Host.CLEAR);
        assertEquals(1007, Host.field(menu, "state"));
        // LEFT_SOFT declines the erase: the state goes back to 1001 and the record is still
        // stored.
        Host.press(Host.LEFT_SOFT);
        assertEquals(1001, Host.field(menu, "state"));
        assertNotNull(Host.stored(erased));

        Host.press(Host.CLEAR);
        // RIGHT_SOFT confirms: the record is deleted, its slot reads -1, and one of the two
        // records remains.
        Host.press(Host.RIGHT_SOFT);
        assertEquals(1001, Host.field(menu, "state"));
        assertEquals(null, Host.stored(erased));
        assertEquals(-1, ((int[]) Host.field(menu, "slotProfiles"))[0]);
        assertEquals(1, new RecordStoreDatabase("DragRaceBD").getRecordCount());
        Host.press(Host.CLEAR);
        assertEquals("an empty slot has nothing to erase", 1001, Host.field(menu, "state"));
    }

    /** Opens the options, switches sound and vibra off and leaves with the given soft key. */
    private void switchOffAndLeave(int softKey) {
        // Row 2 opens the options. LEFT on the first row switches sound off, then DOWN and LEFT
        // switch vibra off.
        choose(2);
        Host.press(Host.LEFT);
        Host.press(Host.DOWN);
        Host.press(Host.LEFT);
        Host.press(softKey);
    }

    @Test
    public void optionsOkKeepsTheChoiceAndBackDropsIt() {
        // LEFT_SOFT drops the change, so both stay on. This needs both to be on when the test
        // starts.
        switchOffAndLeave(Host.LEFT_SOFT);
        assertTrue(Racha3D.isSoundOn());
        assertTrue(Racha3D.isVibrationOn());

        // RIGHT_SOFT keeps the change, so both are now off.
        switchOffAndLeave(Host.RIGHT_SOFT);
        assertFalse(Racha3D.isSoundOn());
        assertFalse(Racha3D.isVibrationOn());

        choose(2);
        // From both off, one RIGHT on the first row turns sound on again, and RIGHT_SOFT keeps it
        // while vibra stays off.
        Host.press(Host.RIGHT);
        Host.press(Host.RIGHT_SOFT);
        assertTrue(Racha3D.isSoundOn());
        assertFalse(Racha3D.isVibrationOn());
        // Vibra is switched back on directly, so later tests in this JVM start with both on.
        Racha3D.setVibrationOn(true);
    }

    @Test
    public void helpAndAboutReturnToTheMenu() {
        choose(3);
        // Row 3 opens the help form, and its SOFT1 command returns to a new main menu.
        softKey(Host.await(HelpForm.class, 2000), "SOFT1");
        menu = Host.nextMainMenu(menu);

        choose(4);
        // Row 4 opens no form: the same menu stays current with state 1005, and LEFT_SOFT returns
        // it to 1000.
        assertEquals(1005, Host.field(menu, "state"));
        Host.press(Host.LEFT_SOFT);
        assertEquals(1000, Host.field(menu, "state"));
    }

    @Test
    public void theHostsPauseShowsTheSameScreenAgain() throws Exception {
        // Pausing and resuming through the host's MIDlet access must bring back the very same
        // Displayable, first the menu and then the shop.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(menu, Host.current());

        Host.profiles("Ana");
        choose(0);
        // With one profile stored, FIRE on the load screen picks the highlighted slot and opens
        // the shop.
        Host.press(Host.FIRE);
        Displayable shop = Host.await(MenuCanvas.class, 2000);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(shop, Host.current());
        leaveShop();
    }
}
