/*
 * Each step moves the hero and the camera by 4 in mapX, so four steps down go one tile row, from
 * index 500 to 540 (20 + 13 * 40). Steps left into the herb seller's tile are blocked, which
 * leaves mapX unchanged but turns dir to 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WalkTest {
    @Test
    public void arrowsMoveTheHeroAndCameraAndObjectsBlock() {
        GameDriver.startNewGame();
        Player2 hero = GameDriver.game().player;
        int x = hero.mapX;
        int cameraX = GameThread.cameraX;
        GameDriver.walk(GameDriver.RIGHT, 1);
        assertEquals(x + 4, hero.mapX);
        assertEquals(cameraX + 4, GameThread.cameraX);
        GameDriver.walk(GameDriver.LEFT, 1);
        GameDriver.walk(GameDriver.DOWN, 4);
        assertEquals(20 + 13 * 40, GameDriver.tileOf(hero));
        // The herb seller stands on the tile to the left.
        GameDriver.walk(GameDriver.LEFT, 2);
        assertEquals(x, hero.mapX);
        assertEquals(3, hero.dir);
    }
}
