/*
 * Loses battles on purpose, on map 0 and on map 2, to check the money penalty and the tile the
 * party is put back on.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefeatTest {
    @Test
    public void aDefeatCostsATenthOfTheMoneyAndRespawnsTheParty() {
        GameThread game = GameDriver.startNewGame();
        BattleScreen battle = GameDriver.encounter();
        Player2 hero = game.player;
        // At 1 hp against an attack of 10000, the hero falls in the first round.
        hero.money = 1234;
        hero.hp = 1;
        battle.enemies[0].hp = 5000;
        battle.enemies[0].attack = 10000;
        GameDriver.fightToTheEnd();
        // The penalty is money / 10 rounded down: 1234 / 10 = 123, which leaves 1111.
        assertEquals(1234 - 123, hero.money);
        assertEquals(1, hero.hp);
        assertEquals(0, GameMap.mapIndex);
        // Tile 20 + 9 * 40 = 380 is GameMap.respawnTiles[0].
        assertEquals(20 + 9 * 40, GameDriver.tileOf(hero));
        // A defeat on map 2 sends the party to map 1.
        GameDriver.walk(GameDriver.DOWN, 36);
        GameDriver.talk(GameDriver.LEFT);
        assertEquals(2, GameMap.mapIndex);
        // A first roll of 19 makes the next steps start a battle, which is checked to be stage 2.
        GameThread.random = GameDriver.firstRoll(19);
        GameDriver.walk(GameDriver.RIGHT, 4);
        battle = game.battle;
        assertEquals(2, battle.stage);
        hero.hp = 1;
        battle.enemies[0].hp = 5000;
        battle.enemies[0].attack = 10000;
        GameDriver.fightToTheEnd();
        assertEquals(1, GameMap.mapIndex);
        assertEquals(463, GameDriver.tileOf(hero));
    }
}
