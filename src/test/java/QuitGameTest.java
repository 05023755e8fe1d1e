/*
 * Starts a race against opponent 1 holding 1000 money, picks the third entry of the race's pause
 * menu, and checks that the MIDlet ends and the stored money lost exactly bets[0][1].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitGameTest {
    @Test
    public void quitGameCountsALossAndEndsTheMidlet() {
        Host.start();
        PlayerRecord stored = new PlayerRecord("Ana");
        stored.addMoney(1000);
        Host.shop(stored);
        Host.race(1);
        Host.press(Host.RIGHT_SOFT);
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertTrue(Host.waitUntil(() -> Racha3D.getInstance() == null, 3000));
        assertEquals(1000 - GameData.bets[0][1], Host.stored(stored.getSelected()).getMoney());
    }
}
