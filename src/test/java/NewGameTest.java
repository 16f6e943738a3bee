import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameShowsTheStoryThenMap0WithItsInitDialog() {
        GameDriver.start();
        GameDriver.mainMenu(0);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(8, GameThread.gameState);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("map 0's init dialog", new GameDriver.Condition() {
            public boolean holds() {
                return GameThread.gameState == 4 && GameThread.scriptCommand == 2;
            }
        });
        assertEquals(0, GameMap.mapIndex);
        assertEquals(0, GameThread.stageIndex);
        assertEquals(20 + 12 * 40, GameDriver.tileOf(GameDriver.game().player));
    }
}
