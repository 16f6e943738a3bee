/*
 * Each fire press on the title skips to the next 20-paint segment, as paintCount shows: 20 to 39,
 * 40 to 59, then 60 and up. The fourth press opens main menu 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void keysSkipTheTitleSegmentsToTheMainMenu() {
        GameDriver.start();
        assertEquals(1, GameThread.gameState);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameScreen.paintCount >= 20 && GameScreen.paintCount < 40);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameScreen.paintCount >= 40 && GameScreen.paintCount < 60);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameScreen.paintCount >= 60);
        assertEquals(1, GameThread.gameState);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.inMenu(0));
    }
}
