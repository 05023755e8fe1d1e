import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theLogosGiveWayToTheMainMenu() {
        Host.start();
        assertTrue(Host.current() instanceof GameScreen);
        assertTrue(Racha3D.gameRunning);
    }
}
