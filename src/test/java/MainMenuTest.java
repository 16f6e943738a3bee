/*
 * Checks the main menu's help, music and load entries. The host is started once for the class, and
 * each test reaches its row through mainMenu and ends back on page 0, so the tests do not depend
 * on the order they run in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    @Test
    public void helpCyclesThreePagesAndGoesBack() {
        // Row 2 opens the help text, state 3; DOWN and UP step through its three pages and wrap at
        // both ends.
        GameDriver.mainMenu(2);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(3, GameThread.gameState);
        assertEquals(0, GameThread.textPage);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, GameThread.textPage);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(2, GameThread.textPage);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, GameThread.textPage);
        GameDriver.press(GameDriver.UP);
        assertEquals(2, GameThread.textPage);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.inMenu(0));
        // Leaving resets the page, so the help text opens at page 0 next time.
        assertEquals(0, GameThread.textPage);
    }

    @Test
    public void musicSettingTurnsSoundOffAndOn() {
        GameDriver.mainMenu(3);
        GameDriver.press(GameDriver.FIRE);
        // Row 3 opens page 22, where row 1 turns sound off and row 0 turns it back on.
        assertTrue(GameDriver.inMenu(22));
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertFalse(GameDriver.game().soundOn);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.game().soundOn);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.inMenu(0));
    }

    @Test
    public void loadingWithNoSaveSaysSoAndStaysInTheMenu() {
        GameDriver.mainMenu(1);
        GameDriver.press(GameDriver.FIRE);
        // The memory record store given to the host holds no save, so loading shows a message and
        // the menu stays open.
        GameDriver.waitForMessage("\u6ca1\u6709\u5b58\u6863");
        assertTrue(GameDriver.inMenu(0));
    }
}
