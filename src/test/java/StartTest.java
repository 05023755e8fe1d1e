/*
 * Starts the game and checks that it reaches the main menu with gameRunning set, and that the
 * AssetCache loaders return null for missing image, model and texture paths.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theLogosGiveWayToTheMainMenu() {
        Host.start();
        assertTrue(Host.current() instanceof GameScreen);
        assertTrue(Racha3D.gameRunning);
    }

    @Test
    public void aMissingImageModelOrTextureLoadsAsNull() {
        Host.start();
        assertNull(AssetCache.loadImage("/missing.png"));
        assertNull(AssetCache.loadMesh("/missing.mbac"));
        assertNull(AssetCache.loadTexture("/missing.bmp"));
    }
}
