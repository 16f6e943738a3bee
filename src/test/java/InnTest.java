/*
 * Rests at the inn beside row 14 twice: once paid, healing the party, and once with only 99 money,
 * which is refused and changes nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InnTest {
    @Test
    public void restingHealsThePartyFor100AMemberUnlessMoneyIsShort() {
        GameThread game = GameDriver.startNewGame();
        Player2 hero = game.player;
        hero.hp = 10;
        GameDriver.talkInTown(14, GameDriver.RIGHT);
        assertTrue(GameDriver.inMenu(20));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameThread.gameState);
        assertEquals(hero.maxHp, hero.hp);
        // One member at 100 each takes 2000 down to 1900.
        assertEquals(1900, hero.money);
        hero.hp = 10;
        hero.money = 99;
        // The party still stands beside the inn, so talking again reopens it.
        GameDriver.talk(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForMessage("\u91d1\u94b1\u4e0d\u8db3");
        assertEquals(10, hero.hp);
        assertEquals(99, hero.money);
        assertEquals(2, GameThread.gameState);
    }
}
