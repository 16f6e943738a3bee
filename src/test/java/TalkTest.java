/*
 * Walks to the shop NPC and presses fire, expecting menu 11 with stage 1 and the NPC's name set.
 * After leaving, fire while facing an empty tile above keeps state 2, the script line and the
 * stage unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkTest {
    @Test
    public void fireFacingAnNpcRunsItsScriptAndFacingNothingDoesNothing() {
        GameDriver.startNewGame();
        GameDriver.walk(GameDriver.DOWN, 4);
        GameDriver.walk(GameDriver.RIGHT, 1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the equipment shop", new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.inMenu(11);
            }
        });
        assertEquals(1, GameThread.stageIndex);
        assertEquals("\u6b66\u5668\u5e97", GameThread.npcName);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(2, GameThread.gameState);
        GameDriver.walk(GameDriver.UP, 1);
        int line = GameThread.scriptLine;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameThread.gameState);
        assertEquals(line, GameThread.scriptLine);
        assertTrue(GameThread.stageIndex == 1);
    }
}
