/*
 * Walks across the exits between maps 0 and 1, checks the arrival tiles, and checks that map 1's
 * init script runs on the first visit only.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitsLoadTheTargetMapAndInitScriptsRunOnTheFirstVisitOnly() {
        GameThread game = GameDriver.startNewGame();
        GameDriver.walkUntil(GameDriver.RIGHT, GameDriver.onMap(1));
        assertEquals(127, GameDriver.tileOf(game.player));
        assertEquals(4, GameThread.gameState);
        assertEquals("\u5b88\u536b", GameThread.npcName);
        GameDriver.finishScript();
        // The change list for map 1 exists once its script has ended.
        assertNotNull(GameMap.mapObjects[1]);
        GameDriver.walkUntil(GameDriver.LEFT, GameDriver.onMap(0));
        assertEquals(542, GameDriver.tileOf(game.player));
        assertEquals(2, GameThread.gameState);
        // Four steps up move one tile, from row 13 to row 12, before the second crossing.
        GameDriver.walk(GameDriver.UP, 4);
        GameDriver.walkUntil(GameDriver.RIGHT, GameDriver.onMap(1));
        assertEquals(127, GameDriver.tileOf(game.player));
        // On the second visit the key is handled on the map, state 2, because no init dialog is
        // waiting.
        GameDriver.press(GameDriver.DOWN);
        assertEquals(2, GameThread.gameState);
    }
}
