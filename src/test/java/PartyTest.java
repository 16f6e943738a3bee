/*
 * Walking 16 steps down, facing right and talking makes Guan Yu and Zhang Liao party members 1 and
 * 2 and clears their object tile at index 661 (21 + 16 * 40). After 8 more steps down the
 * followers trail the hero: partnerB is 16 above it in mapY and partnerA further up still.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PartyTest {
    @Test
    public void guanYuAndZhangLiaoJoinAndFollow() {
        GameThread game = GameDriver.startNewGame();
        GameDriver.walk(GameDriver.DOWN, 16);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.finishScript();
        assertEquals(3, GameThread.partySize);
        assertEquals("\u5173\u7fbd", game.party[1].name);
        assertEquals("\u5f20\u8fbd", game.party[2].name);
        assertEquals(0, GameMap.getObjectTile(game.map.tiles[21 + 16 * 40]));
        GameDriver.walk(GameDriver.DOWN, 8);
        assertEquals(game.player.mapX, game.partnerB.mapX);
        assertEquals(game.player.mapY - 16, game.partnerB.mapY);
        assertTrue(game.partnerA.mapY < game.partnerB.mapY);
        // In battle a herb for the whole party is used once, though the member after the hero is
        // down and skipped.
        GameDriver.backToStart();
        game.herbCounts[2] = 2;
        BattleScreen battle = GameDriver.encounter();
        assertEquals(3, battle.allies.length);
        battle.allies[1].hp = 0;
        battle.allies[1].isDown = true;
        GameDriver.choose(2);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, game.herbCounts[2]);
        // Ally 1 is down, so the turn passes from the hero at 0 straight to unit 2.
        assertEquals(2, battle.currentUnit);
        battle.enemies[0].hp = 1;
        // Moves the battle cursor, cursorPos[12], back to its first entry before fighting on.
        while (game.cursorPos[12] != 0) {
            GameDriver.press(GameDriver.UP);
        }
        GameDriver.fightToTheEnd();
    }
}
