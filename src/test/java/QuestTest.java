/*
 * Follows a kill quest from offer to reward. Talking to the NPC 14 steps into town opens menu 10,
 * declining returns to the map, and accepting sets questActive. After questRequired kills of
 * questTarget, the hand-in gives one item of rarity 2 to 4 and sets up a new quest of 10 to 20
 * kills.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuestTest {
    @Test
    public void aKillQuestIsAcceptedCountedAndHandedInForAnItem() {
        GameThread game = GameDriver.startNewGame();
        GameDriver.talkInTown(14, GameDriver.LEFT);
        assertTrue(GameDriver.inMenu(10));
        // Declining goes back to the map in the other dialog modes (3 to 5) too.
        GameThread.scriptMode = 3;
        GameDriver.choose(1);
        assertEquals(2, GameThread.gameState);
        GameDriver.talk(GameDriver.LEFT);
        assertTrue(GameDriver.inMenu(10));
        // Talking again resets the dialog mode from 3 to 1.
        assertEquals(1, GameThread.scriptMode);
        GameDriver.choose(0);
        assertTrue(game.questActive);
        // The acceptance message includes the target's name from GameScreen.unitNames.
        GameDriver.waitForMessage("\u63a5\u5230\u6740" + GameScreen.unitNames[game.questTarget] + "\u7684\u4efb\u52a1");
        // Before the kills: the quest is not done.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(16, GameThread.scriptLine);
        GameDriver.finishScript();
        // One kill short; the battle's enemy is of the quest's kind.
        game.questKills = game.questRequired - 1;
        GameDriver.backToStart();
        BattleScreen battle = GameDriver.encounter();
        // The enemy's kind and hp are set so one blow wins and counts as a quest kill.
        battle.enemies[0].kind = game.questTarget;
        battle.enemies[0].hp = 1;
        GameDriver.fightToTheEnd();
        assertEquals(game.questRequired, game.questKills);
        // A full bag keeps the quest open.
        int before = game.inventory.size();
        // Fills the bag up to 20 items, whatever it held before.
        for (int i = before; i < 20; i++) {
            game.inventory.addElement(GameThread.createItem(0, 1, false));
        }
        GameDriver.walk(GameDriver.RIGHT, 20);
        GameDriver.talkInTown(14, GameDriver.LEFT);
        GameDriver.waitForMessage("\u88c5\u5907\u5df2\u6ee1");
        assertTrue(game.questActive);
        // Emptying the bag before the next fire lets the same hand-in go through.
        game.inventory.removeAllElements();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForMessage("\u81ea\u52a8\u5b58\u76d8\u5b8c\u6210");
        assertEquals(1, game.inventory.size());
        int rarity = ((Equipment) game.inventory.elementAt(0)).rarity;
        assertTrue(rarity >= 2 && rarity <= 4);
        assertFalse(game.questActive);
        assertEquals(0, game.questKills);
        assertTrue(game.questTarget >= 0 && game.questRequired >= 10 && game.questRequired <= 20);
        assertTrue(GameThread.scriptLine == 7 || GameThread.scriptLine == 12);
        GameDriver.finishScript();
    }
}
