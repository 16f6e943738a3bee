/*
 * Opens the pause menu and moves its cursor to row 6. It then sends key code -5 straight to the UI
 * and waits for the game thread to end, after which CGameApp's m_ui must be null.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PauseQuitTest {
    @Test
    public void quitInThePauseMenuDestroysTheMidlet() {
        GameDriver.startNewGame();
        final GameThread thread = GameDriver.game();
        GameDriver.press(GameDriver.SOFT_LEFT);
        while (thread.cursorPos[1] != 6) {
            GameDriver.press(GameDriver.DOWN);
        }
        CGameApp.m_GameApp.m_ui.keyPressed(-5);
        GameDriver.waitFor("the game thread ends", new GameDriver.Condition() {
            public boolean holds() {
                return !thread.isAlive();
            }
        });
        assertNull(CGameApp.m_GameApp.m_ui);
    }
}
