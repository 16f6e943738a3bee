/*
 * Before each test, goes back to the start and talks to the NPC 13 steps into town to open the
 * shop (menu 11). The tests then check buying, selling and refusals; both share one game and set
 * the bag and money themselves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopTest {
    private static GameThread game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.startNewGame();
    }

    @Before
    public void openShop() {
        GameDriver.backToStart();
        GameDriver.talkInTown(13, GameDriver.RIGHT);
        assertTrue(GameDriver.inMenu(11));
    }

    @Test
    public void buyingTakes10000AndAutosavesAndSellingGives2000() {
        game.inventory.removeAllElements();
        game.player.money = 25000;
        // Entry 2 buys an item whose stat 4 is 2, for 10000: 25000 - 10000 = 15000.
        GameDriver.choose(2);
        assertEquals(1, game.inventory.size());
        assertEquals(2, ((Equipment) game.inventory.elementAt(0)).getStat(4));
        assertEquals(15000, game.player.money);
        GameDriver.waitForMessage("\u81ea\u52a8\u5b58\u76d8\u5b8c\u6210");
        // Entry 4 opens the sell list, menu 19, where fire sells the only item for 2000, so 15000
        // becomes 17000.
        GameDriver.choose(4);
        assertTrue(GameDriver.inMenu(19));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, game.inventory.size());
        assertEquals(17000, game.player.money);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void tooLittleMoneyAFullBagAndAnEmptyBagAreRefused() {
        game.inventory.removeAllElements();
        game.player.money = 9999;
        // 9999 is one short of the 10000 price, so nothing is bought.
        GameDriver.choose(0);
        GameDriver.waitForMessage("\u91d1\u94b1\u4e0d\u8db3");
        assertEquals(0, game.inventory.size());
        GameDriver.choose(4);
        GameDriver.waitForMessage("\u6ca1\u6709\u88c5\u5907");
        assertTrue(GameDriver.inMenu(11));
        game.player.money = 10000;
        // Twenty items fill the bag, so a purchase with exactly 10000 is refused and the money is
        // kept.
        for (int i = 0; i < 20; i++) {
            game.inventory.addElement(GameThread.createItem(0, 1, false));
        }
        GameDriver.choose(1);
        GameDriver.waitForMessage("\u88c5\u5907\u5df2\u6ee1");
        assertEquals(20, game.inventory.size());
        assertEquals(10000, game.player.money);
        // Selling stops at the money cap.
        game.player.money = 999000;
        GameDriver.choose(4);
        GameDriver.press(GameDriver.FIRE);
        // Selling for 2000 at 999000 would reach 1001000, but the money stops at 999999 while the
        // item is still removed.
        assertEquals(999999, game.player.money);
        assertEquals(19, game.inventory.size());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }
}
