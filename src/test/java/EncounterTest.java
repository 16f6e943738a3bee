/*
 * Walks inside map 0's town with a first roll of 19 and no battle starts, then crosses the town's
 * left edge with the same roll and a battle begins.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncounterTest {
    @Test
    public void walkingOutsideTheTownCanStartABattleAndInsideNever() {
        GameDriver.startNewGame();
        GameThread.random = GameDriver.firstRoll(19);
        GameDriver.walk(GameDriver.DOWN, 4);
        GameDriver.walk(GameDriver.UP, 4);
        GameDriver.walk(GameDriver.LEFT, 16);
        assertEquals(2, GameThread.gameState);
        GameThread.random = GameDriver.firstRoll(19);
        GameDriver.walk(GameDriver.LEFT, 4);
        assertEquals(6, GameThread.gameState);
        // Sixteen steps left from column 20 reached column 16; four more end on column 15, row 12.
        assertEquals(15 + 12 * 40, GameDriver.tileOf(GameDriver.game().player));
    }
}
