/*
 * Presses DOWN five times on the main menu, selects that row, and checks that the MIDlet instance
 * is gone within 2 s and no main menu still shows.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        Host.start();
        for (int i = 0; i < 5; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);
        assertTrue(Host.waitUntil(() -> Racha3D.getInstance() == null, 2000));
        assertTrue(Host.current() == null || !(Host.current() instanceof GameScreen));
    }
}
