/*
 * Tests the pause menu through continuing, swapping equipment with the bag, herbs, and the quest,
 * save and music screens. Before each test it waits for the map (state 2), opens the menu with the
 * left soft key and checks that it is menu 1. One game serves all tests, so each test backs out of
 * its menus and leaves state such as the bag, herbs and hp for the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PauseMenuTest {
    private static GameThread game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.startNewGame();
    }

    @Before
    public void openPauseMenu() {
        GameDriver.waitFor("the map", new GameDriver.Condition() {
            public boolean holds() {
                return GameThread.gameState == 2;
            }
        });
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameDriver.inMenu(1));
    }

    @Test
    public void continueReturnsToTheMap() {
        GameDriver.choose(0);
        assertEquals(2, GameThread.gameState);
    }

    @Test
    public void equippingSwapsWithTheBagAndLeavingRecomputesStats() {
        Player2 hero = game.player;
        Equipment helmet = GameThread.createItem(1, 1, false);
        // Emptying the bag first makes the helmet its only row, so fire in menu 17 equips it.
        game.inventory.removeAllElements();
        game.inventory.addElement(helmet);
        int attack = hero.attack;
        GameDriver.choose(1);
        assertTrue(GameDriver.inMenu(3));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.inMenu(13));
        GameDriver.choose(1);
        assertTrue(GameDriver.inMenu(17));
        GameDriver.press(GameDriver.FIRE);
        assertSame(helmet, hero.equipment[1]);
        assertEquals(0, game.inventory.size());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameDriver.inMenu(13));
        // Expected base max hp is the hero's base plus a tenth of it for each level above 1. For a
        // base of 100 at level 3 that is 100 + 10 * 2 = 120, with the tenth rounded down before
        // multiplying.
        int base = GameScreen.heroBaseHp[0] + GameScreen.heroBaseHp[0] / 10 * (hero.level - 1);
        assertEquals(base + helmet.getStat(0), hero.maxHp);
        assertEquals(1 + helmet.getStat(1), hero.maxPower);
        // Attack is checked only loosely: the recompute may change it, but must not lower it by
        // more than 10.
        assertTrue(hero.attack >= attack - 10);
        // Taking the helmet off clamps hp to the lower maximum.
        hero.hp = hero.maxHp;
        GameDriver.press(GameDriver.FIRE);
        // Fire and then star take the helmet off into the bag.
        GameDriver.press(GameDriver.STAR);
        assertNull(hero.equipment[1]);
        assertSame(helmet, game.inventory.elementAt(0));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(base, hero.maxHp);
        assertEquals(base, hero.hp);
        // These right soft-key presses back out of the equipment screens and the pause menu to the
        // map.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(2, GameThread.gameState);
    }

    @Test
    public void herbsHealOneMemberOrAll() {
        Player2 hero = game.player;
        // With no herb of any kind, the herb entry only shows a message and stays in menu 1.
        game.herbCounts[0] = 0;
        game.herbCounts[1] = 0;
        game.herbCounts[2] = 0;
        game.herbCounts[3] = 0;
        GameDriver.choose(2);
        GameDriver.waitForMessage("\u6ca1\u6709\u836f\u54c1");
        assertTrue(GameDriver.inMenu(1));
        game.herbCounts[0] = 1;
        game.herbCounts[3] = 1;
        hero.hp = 10;
        GameDriver.choose(2);
        assertTrue(GameDriver.inMenu(6));
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.inMenu(16));
        GameDriver.press(GameDriver.FIRE);
        // Herb 0 heals 30 percent of max hp: with maxHp 120, hp goes from 10 to 10 + 36 = 46.
        assertEquals(10 + hero.maxHp * 30 / 100, hero.hp);
        assertEquals(0, game.herbCounts[0]);
        assertTrue(GameDriver.inMenu(6));
        hero.hp = 10;
        // The list is the one made on opening: the tiger bone is its second row.
        GameDriver.choose(1);
        // The second row heals half the max hp and uses herb 3: with maxHp 120, 10 becomes 70.
        assertEquals(10 + hero.maxHp * 50 / 100, hero.hp);
        assertEquals(0, game.herbCounts[3]);
        GameDriver.waitForMessage("\u6240\u6709\u4ebaHP\u589e\u52a0");
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void questStatusSaveAndMusic() {
        GameDriver.choose(3);
        assertTrue(GameDriver.inMenu(18));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // Entry 4 saves, and entry 5 opens music menu 21, where row 1 turns sound off and row 0
        // turns it back on.
        GameDriver.choose(4);
        GameDriver.waitForMessage("\u5b58\u50a8\u6210\u529f");
        GameDriver.choose(5);
        assertTrue(GameDriver.inMenu(21));
        GameDriver.choose(1);
        assertFalse(game.soundOn);
        GameDriver.choose(0);
        assertTrue(game.soundOn);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }
}
