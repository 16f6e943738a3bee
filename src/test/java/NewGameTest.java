/*
 * Starts a new game from main-menu entry 0 and checks it press by press. The first fire reaches
 * state 8, and the second leads to map 0's opening dialog (state 4, script command 2) on stage 0,
 * with the hero on the start tile. It also checks that the music players made at start are closed
 * and replaced.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameShowsTheStoryThenMap0WithItsInitDialog() throws Exception {
        GameDriver.start();
        Field field = MusicPlayer.class.getDeclaredField("players");
        field.setAccessible(true);
        Player[] players = (Player[]) field.get(GameDriver.game().sound);
        // The copy keeps the start's Player objects, because slots of the live array are replaced
        // while players stays the same array.
        Player[] made = (Player[]) players.clone();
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
        // The start tile is index 500, that is 20 + 12 * 40.
        assertEquals(20 + 12 * 40, GameDriver.tileOf(GameDriver.game().player));
        // The game's music replaces the players made at start, which are closed.
        assertEquals(Player.STARTED, players[0].getState());
        assertEquals(Player.CLOSED, made[0].getState());
        assertEquals(Player.CLOSED, made[1].getState());
    }
}
