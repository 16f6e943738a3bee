/*
 * Plays battles through key presses to check the battle rules: the damage floor, skill power
 * costs, herb healing, level gain on a win, escape by stage, scripted battles and frozen enemies.
 * All the tests share one game started in startGame, so each test ends its battle with finish or
 * fightToTheEnd and puts back any hero field it changed, such as level. Enemy stats are set
 * directly on the BattleScreen's Player2 objects before a command is chosen, and GameThread.random
 * is replaced just before a roll to fix its outcome.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleRulesTest {
    private static GameThread game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.startNewGame();
    }

    /**
     * Also returns once gameState leaves 6, so a wait on a battle that has already ended returns
     * at once instead of running out the 30-second timeout.
     */
    private static void waitForState(final BattleScreen battle, final int state) {
        GameDriver.waitFor("battle state " + state, new GameDriver.Condition() {
            public boolean holds() {
                return battle.state == state || GameThread.gameState != 6;
            }
        });
    }

    /** Picks row of the command menu and confirms it. */
    private static void command(BattleScreen battle, int row) {
        waitForState(battle, 1);
        // cursorPos[12] is the command menu's cursor; DOWN is pressed until it reaches row.
        while (game.cursorPos[12] != row) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
    }

    /**
     * Leaves the first enemy one hit point and no attack, then moves the cursor back to row 0,
     * because fightToTheEnd only presses FIRE and depends on the command under the cursor.
     */
    private static void finish(BattleScreen battle) {
        battle.enemies[0].hp = 1;
        battle.enemies[0].attack = 0;
        waitForState(battle, 1);
        while (game.cursorPos[12] != 0) {
            GameDriver.press(GameDriver.UP);
        }
        GameDriver.fightToTheEnd();
    }

    @Test
    public void damageHasAFloorOfOne() {
        BattleScreen battle = GameDriver.encounter();
        Player2 enemy = battle.enemies[0];
        // With defence 10000, one hit still takes hp from 5000 to 4999, so every hit costs at
        // least 1.
        enemy.hp = 5000;
        enemy.defense = 10000;
        command(battle, 0);
        // The second FIRE picks the target.
        GameDriver.press(GameDriver.FIRE);
        waitForState(battle, 1);
        assertEquals(4999, enemy.hp);
        finish(battle);
    }

    @Test
    public void skillsSpendPowerAndTheListGrowsWithTheLevelTier() {
        BattleScreen battle = GameDriver.encounter();
        battle.enemies[0].hp = 5000;
        game.player.power = 1;
        command(battle, 1);
        // Row 1 opens the skill list, state 5.
        assertEquals(5, battle.state);
        // Healing is an ally skill: an ally is picked.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, battle.state);
        assertTrue(battle.allyMode);
        GameDriver.press(GameDriver.FIRE);
        waitForState(battle, 1);
        // The single point of power paid for the heal; the next attempt with 0 shows the message
        // and leaves the command menu, state 1, open.
        assertEquals(0, game.player.power);
        command(battle, 1);
        GameDriver.waitForMessage("\u7cbe\u529b\u4e0d\u8db3");
        assertEquals(1, battle.state);
        // Level 20 is tier 3: three skills, and the area heal picks no target.
        game.player.level = 20;
        game.player.power = 1;
        // The cursor is still on row 1, so FIRE reopens the skill list; three DOWN presses wrap
        // back to row 0, which shows that the list has exactly three rows, and two more reach the
        // third skill.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN, 3);
        assertEquals(0, battle.actionCursor);
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(7, battle.state);
        // The level is put back for the other tests that share this game.
        game.player.level = 1;
        finish(battle);
    }

    @Test
    public void herbsHealOneMemberOrTheWholePartyAndAreUsedUp() {
        BattleScreen battle = GameDriver.encounter();
        // With no herbs the command only shows a message, and the menu stays open.
        command(battle, 2);
        GameDriver.waitForMessage("\u6ca1\u6709\u836f\u54c1");
        assertEquals(1, battle.state);
        finish(battle);
        // One each of herbs 0 and 2; enemy hp 5000 and attack 0 keep the battle going while the
        // hero heals.
        game.herbCounts[0] = 1;
        game.herbCounts[2] = 1;
        battle = GameDriver.encounter();
        battle.enemies[0].hp = 5000;
        battle.enemies[0].attack = 0;
        Player2 hero = game.player;
        hero.hp = 10;
        command(battle, 2);
        // Herb 0 goes from the herb list, state 3, to picking a member, state 2, and its count
        // drops as soon as it is used.
        assertEquals(3, battle.state);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, battle.state);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, game.herbCounts[0]);
        waitForState(battle, 1);
        // With maxHp 100, hp must reach at least 10 + 50 - 1 = 59.
        assertTrue(hero.hp >= 10 + hero.maxHp / 2 - 1);
        hero.hp = 10;
        command(battle, 2);
        // This time no member is picked: the single FIRE in the list uses herb 2 on the whole
        // party.
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, game.herbCounts[2]);
        waitForState(battle, 1);
        // With maxHp 100, hp must reach at least 10 + 30 - 1 = 39.
        assertTrue(hero.hp >= 10 + hero.maxHp * 3 / 10 - 1);
        finish(battle);
    }

    @Test
    public void aWinGivesAtMostOneLevelAndNoneAtTheCap() {
        Player2 hero = game.player;
        int level = hero.level;
        // Ten levels' worth of experience still gives a single level and empties exp.
        hero.exp = 10 * hero.expNext;
        finish(GameDriver.encounter());
        assertEquals(level + 1, hero.level);
        assertEquals(0, hero.exp);
        // For the new level 2, tierStep is (1 / 5) * 10 + 10 = 10 and expNext is 2 * 10 * 2 = 40;
        // from level 6 on, tierStep is 20.
        int tierStep = (hero.level - 1) / 5 * 10 + 10;
        assertEquals(2 * tierStep * hero.level, hero.expNext);
        // At the cap a full bar grants no level; exp is still emptied and a message is shown.
        hero.level = hero.levelCap;
        hero.exp = hero.expNext;
        finish(GameDriver.encounter());
        assertEquals(hero.levelCap, hero.level);
        assertEquals(0, hero.exp);
        GameDriver.waitForMessage("\u7ecf\u9a8c\u5df2\u6ee1");
        // Restores the starting level for the other tests.
        hero.level = level;
    }

    @Test
    public void escapeSucceedsOnlyBelowStage5() {
        // A random battle on map 0 is stage 0: a negative roll lets the party go.
        BattleScreen battle = GameDriver.encounter();
        // Row 0 and then SOFT_RIGHT back out of picking a target; three DOWN presses reach row 3,
        // where FIRE tries to escape.
        command(battle, 0);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.DOWN, 3);
        // Replaced right before FIRE, so the escape roll is this generator's first draw.
        GameThread.random = new Random(negativeSeed());
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameThread.gameState);
        GameDriver.waitForMessage("\u6210\u529f");
        // The Cao army is stage 5: the same roll fails and the enemies take the round.
        GameDriver.walk(GameDriver.RIGHT, 20);
        GameDriver.walk(GameDriver.DOWN, 12);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.finishScript();
        battle = game.battle;
        assertEquals(5, battle.stage);
        command(battle, 0);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.DOWN, 3);
        GameThread.random = new Random(negativeSeed());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForMessage("\u5931\u8d25");
        assertEquals(-1, battle.actionTypes[0]);
        // The stage's follow-up lines run after the loss, and the party is healed.
        GameDriver.waitFor("the follow-up script", new GameDriver.Condition() {
            public boolean holds() {
                return GameThread.gameState == 4;
            }
        });
        assertEquals(20, GameThread.scriptLine);
        GameDriver.finishScript();
        assertEquals(game.player.maxHp, game.player.hp);
        // Twelve steps up, three tiles, return the party along the walk it came by.
        GameDriver.walk(GameDriver.UP, 12);
    }

    private static long negativeSeed() {
        // Java's % keeps the sign of the dividend, so a negative nextInt gives a remainder from
        // -99 to -1, or 0 for a multiple of 100; the first seed from 0 with a negative remainder
        // is returned.
        for (long seed = 0; ; seed++) {
            if (new Random(seed).nextInt() % 100 < 0) {
                return seed;
            }
        }
    }

    @Test
    public void aScriptedBattleReturnsToTheMapWhenWon() {
        GameDriver.encounter();
        GameDriver.fightToTheEnd();
        GameDriver.walk(GameDriver.RIGHT, 20);
        GameDriver.walk(GameDriver.DOWN, 12);
        // The same walk as in the escape test, but facing right.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.finishScript();
        BattleScreen battle = game.battle;
        assertEquals(0, battle.stage);
        assertEquals(3, battle.enemies.length);
        // Every enemy is weakened, because fightToTheEnd keeps attacking until all of them are
        // down.
        for (int i = 0; i < battle.enemies.length; i++) {
            battle.enemies[i].hp = 1;
            battle.enemies[i].attack = 0;
        }
        GameDriver.fightToTheEnd();
        assertEquals(2, GameThread.gameState);
        GameDriver.walk(GameDriver.UP, 12);
    }

    @Test
    public void aFrozenEnemyLosesItsTurn() {
        BattleScreen battle = GameDriver.encounter();
        Player2 enemy = battle.enemies[0];
        enemy.hp = 5000;
        // The frozen enemy skips its attack this round, so the hero's hp is unchanged, and the
        // flag is cleared after that one lost turn.
        enemy.isFrozen = true;
        int hp = game.player.hp;
        command(battle, 0);
        GameDriver.press(GameDriver.FIRE);
        waitForState(battle, 1);
        assertEquals(hp, game.player.hp);
        assertFalse(enemy.isFrozen);
        finish(battle);
    }
}
