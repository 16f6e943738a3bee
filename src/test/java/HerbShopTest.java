/*
 * Buys herbs at the shop reached from row 13, checking the price taken, the refusal when money is
 * short and the limit of 99 per herb.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HerbShopTest {
    @Test
    public void herbsAreBoughtForTheirPriceUpTo99() {
        GameThread game = GameDriver.startNewGame();
        GameDriver.talkInTown(13, GameDriver.LEFT);
        assertTrue(GameDriver.inMenu(7));
        GameDriver.choose(1);
        assertEquals(1, game.herbCounts[1]);
        // Herb 1 takes all of the starting money, leaving 0, so herb 0 then cannot be paid for.
        assertEquals(0, game.player.money);
        GameDriver.choose(0);
        GameDriver.waitForMessage("\u91d1\u94b1\u4e0d\u8db3");
        assertEquals(0, game.herbCounts[0]);
        game.player.money = 10000;
        game.herbCounts[0] = 99;
        // Even with money enough, a count of 99 refuses the purchase.
        GameDriver.choose(0);
        GameDriver.waitForMessage("\u836f\u54c1\u5df2\u6ee1");
        assertEquals(99, game.herbCounts[0]);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(2, GameThread.gameState);
    }
}
