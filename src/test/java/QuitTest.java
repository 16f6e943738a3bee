/*
 * Starts the game, picks main-menu entry 4 and sends key code -5 to the UI. It then checks that
 * the game thread ends and that CGameApp's m_ui is cleared.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitInTheMainMenuDestroysTheMidlet() {
        GameDriver.start();
        final GameThread thread = GameDriver.game();
        GameDriver.mainMenu(4);
        CGameApp.m_GameApp.m_ui.keyPressed(-5);
        GameDriver.waitFor("the game thread ends", new GameDriver.Condition() {
            public boolean holds() {
                return !thread.isAlive();
            }
        });
        assertNull(CGameApp.m_GameApp.m_ui);
    }
}
