/*
 * Visits NPCs whose scripts each use a different command and checks the effect of each: a tile
 * change on map 1 and a hidden exit on map 0, moving the party to the start tile, raising the
 * level cap, jumping to another stage's line, and changing the map. The routes are fixed step
 * counts from the start tile, so they depend on the map layout.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptCommandTest {
    private static void talk(int direction) {
        GameDriver.press(direction);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.finishScript();
    }

    @Test
    public void scriptCommandsChangeTilesPlacePartyMapLevelCapAndJump() {
        GameThread game = GameDriver.startNewGame();
        // Map 1 gets its change list on the first visit.
        GameDriver.walkUntil(GameDriver.RIGHT, GameDriver.onMap(1));
        GameDriver.finishScript();
        GameDriver.walkUntil(GameDriver.LEFT, GameDriver.onMap(0));
        GameDriver.walk(GameDriver.UP, 4);
        GameDriver.walk(GameDriver.LEFT, 8);
        GameDriver.walk(GameDriver.DOWN, 16);
        // The builder: a tile on map 1, the hidden exit here, his own event.
        talk(GameDriver.LEFT);
        // On this map, index 784 (24 + 19 * 40) gets marker 3 and index 659 (19 + 16 * 40) gets
        // event argument 16.
        assertEquals(3, GameMap.getMarker(game.map.tiles[24 + 19 * 40]));
        assertEquals(16, GameMap.getEventArg(game.map.tiles[19 + 16 * 40]));
        // The soldier puts the party back on the start tile.
        GameDriver.walk(GameDriver.DOWN, 4);
        talk(GameDriver.RIGHT);
        assertEquals(20 + 12 * 40, GameDriver.tileOf(game.player));
        GameDriver.walkUntil(GameDriver.RIGHT, GameDriver.onMap(1));
        // Back on map 1, index 129 now holds object tile 1, from the builder's change.
        assertEquals(1, GameMap.getObjectTile(game.map.tiles[129]));
        GameDriver.walkUntil(GameDriver.LEFT, GameDriver.onMap(0));
        GameDriver.walk(GameDriver.UP, 4);
        GameDriver.walk(GameDriver.LEFT, 8);
        GameDriver.walk(GameDriver.DOWN, 24);
        // The veteran raises the level cap.
        talk(GameDriver.RIGHT);
        assertEquals(15, game.player.levelCap);
        // The messenger jumps to line 12 of stage 1.
        GameDriver.walk(GameDriver.UP, 4);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        // The test waits here instead of finishing the script, so the stage and line can be read
        // while the jumped-to dialog is open.
        GameDriver.waitFor("the jumped-to dialog", new GameDriver.Condition() {
            public boolean holds() {
                return GameThread.scriptCommand == 2;
            }
        });
        assertEquals(1, GameThread.stageIndex);
        assertEquals(12, GameThread.scriptLine);
        GameDriver.finishScript();
        // The carter changes the map; map 2's init script places the party.
        GameDriver.walk(GameDriver.DOWN, 4);
        talk(GameDriver.LEFT);
        assertEquals(2, GameMap.mapIndex);
        assertEquals(126, GameDriver.tileOf(game.player));
    }
}
