/*
 * Wins one random battle on map 0 by pressing keys and checks the rewards: money, dropped
 * equipment, experience and the level gained.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    @Test
    public void aRandomBattleFoughtByKeysIsWonWithItsRewards() {
        GameThread game = GameDriver.startNewGame();
        BattleScreen battle = GameDriver.encounter();
        // A copy of the array taken before the fight, used to count enemies and drops after the
        // battle is gone.
        Player2[] enemies = (Player2[]) battle.enemies.clone();
        int drops = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].equipment != null) {
                drops++;
            }
        }
        GameDriver.fightToTheEnd();
        assertEquals(2, GameThread.gameState);
        // Starting from 2000, each enemy adds 40 to 60: two enemies must leave money between 2080
        // and 2120.
        assertTrue(game.player.money >= 2000 + 40 * enemies.length && game.player.money <= 2000 + 60 * enemies.length);
        // Each enemy that carries equipment adds one item to the inventory, which a new game
        // starts empty.
        assertEquals(drops, game.inventory.size());
        // 10 experience an enemy, doubled, reaches the first level's 20.
        assertEquals(2, game.player.level);
        assertEquals(0, game.player.exp);
        assertEquals(40, game.player.expNext);
        assertEquals(game.player.maxHp, game.player.hp);
        assertTrue(GameDriver.showing("\u7b49\u7ea7\u63d0\u5347\u5230" + 2));
        assertEquals(null, game.battle);
    }
}
