/*
 * Starts a new game by hand and stops at the first line of its init dialog to check the speaker,
 * icon, frame and the two text rows; one FIRE press then closes the line and the script runs on to
 * the map. scriptCommand 2 marks a dialog line, the same condition finishScript waits for.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DialogTest {
    @Test
    public void dialogShowsSpeakerIconAndRowsAndAKeyMovesOnToTheMap() {
        GameDriver.start();
        GameDriver.mainMenu(0);
        GameDriver.press(GameDriver.FIRE, 2);
        GameDriver.waitFor("the init dialog", new GameDriver.Condition() {
            public boolean holds() {
                return GameThread.gameState == 4 && GameThread.scriptCommand == 2;
            }
        });
        assertEquals("\u738b\u5409", GameThread.npcName);
        assertEquals(2, GameThread.scriptIcon);
        assertEquals(98, GameThread.iconFrame);
        assertArrayEquals(new String[] {"\u524d\u5f80\u5f90\u5dde", "\u52a9\u7687\u53d4"}, GameThread.scriptArgs);
        int line = GameThread.scriptLine;
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameThread.gameState);
        assertEquals(3, GameThread.scriptCommand);
        // The script position has moved two lines past the dialog line.
        assertEquals(line + 2, GameThread.scriptLine);
    }
}
