/*
 * Starts the game and, without pressing any key, waits until the main menu shows after more than
 * 80 paints.
 */
import org.junit.Test;

public class TitleTimeoutTest {
    @Test
    public void theTitleOpensTheMainMenuByItself() {
        GameDriver.start();
        GameDriver.waitFor("the main menu without a key", new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.inMenu(0) && GameScreen.paintCount > 80;
            }
        });
    }
}
