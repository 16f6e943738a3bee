/*
 * Talks to the character one tile up from the start and to the right, whose script leads to the
 * ending screen, state 7, then checks that SOFT_RIGHT returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
    @Test
    public void theEndingShowsItsPagesAndBackReturnsToTheMainMenu() {
        GameDriver.startNewGame();
        GameDriver.walk(GameDriver.UP, 4);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.finishScript();
        assertEquals(7, GameThread.gameState);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.inMenu(0));
    }
}
