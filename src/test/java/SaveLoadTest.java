/*
 * Saves from the pause menu, changes the game, plays through the ending back to the main menu and
 * loads. It then compares flat int snapshots of the state before and after. The first round saves
 * the hero alone, so loading must drop the members who joined after the save. The second round
 * saves a party of three with hand-set money, level, gear, herbs and quest data.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveLoadTest {
    private static int[] snapshot(GameThread game) {
        Player2 hero = game.player;
        // The fixed values come first, in this order; the object tile at index 661 shows whether
        // Guan Yu's tile was cleared.
        int[] values = new int[] {GameMap.mapIndex, GameDriver.tileOf(hero), hero.money, hero.level, hero.exp, hero.expNext,
                hero.levelCap, GameThread.partySize, game.questTarget, game.questRequired, game.questKills, game.highestKindMet,
                game.questActive ? 1 : 0, game.herbCounts[1], game.inventory.size(), GameMap.getObjectTile(game.map.tiles[21 + 16 * 40])};
        // The array is sized for at most 3 members and 20 items, so with 16 fixed values it holds
        // 16 + 9 + 160 = 185 ints. Unused slots stay 0, and more members or items would run past
        // the end.
        int[] all = new int[values.length + 3 * 3 + 20 * 8];
        System.arraycopy(values, 0, all, 0, values.length);
        int n = values.length;
        for (int i = 0; i < GameThread.partySize; i++) {
            all[n++] = game.party[i].hp;
            all[n++] = game.party[i].power;
            // A value of -1 marks an empty slot 2; otherwise the slot's value is recorded.
            all[n++] = game.party[i].equipment[2] == null ? -1 : game.party[i].equipment[2].value;
        }
        for (int i = 0; i < game.inventory.size(); i++) {
            Equipment item = (Equipment) game.inventory.elementAt(i);
            all[n++] = item.rarity;
            // The name is compared through its hash code so it fits in the int array.
            all[n++] = item.name.hashCode();
            for (int stat = 0; stat < 6; stat++) {
                all[n++] = item.getStat(stat);
            }
        }
        return all;
    }

    private static void save() {
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.choose(4);
        GameDriver.waitForMessage("\u5b58\u50a8\u6210\u529f");
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    /** From the town's corridor, through the ending back to the main menu, and load. */
    private static void endAndLoad() {
        GameDriver.backToStart();
        GameDriver.walk(GameDriver.UP, 4);
        GameDriver.talk(GameDriver.RIGHT);
        // Talking right at the top of the corridor leads to state 7, the ending. The right soft
        // key leaves it for the main menu, where entry 1 and fire load the save back onto the map.
        assertEquals(7, GameThread.gameState);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.mainMenu(1);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameThread.gameState);
    }

    @Test
    public void loadingFromTheMainMenuRestoresTheSavedGame() {
        GameThread game = GameDriver.startNewGame();
        // The hero saves alone; after Guan Yu and Zhang Liao have joined, loading that save
        // brings back the hero alone.
        save();
        int[] alone = snapshot(game);
        GameDriver.talkInTown(16, GameDriver.RIGHT);
        assertEquals(3, GameThread.partySize);
        endAndLoad();
        // A party.length of 1 shows the array itself was rebuilt to the saved size, not only
        // partySize.
        assertEquals(1, game.party.length);
        assertArrayEquals(alone, snapshot(game));
        // Guan Yu and Zhang Liao join again, and Guan Yu leaves his tile on map 0.
        GameDriver.talkInTown(16, GameDriver.RIGHT);
        Player2 hero = game.player;
        hero.money = 4321;
        hero.level = 3;
        hero.exp = 7;
        hero.expNext = 60;
        hero.levelCap = 15;
        game.recalcStats();
        game.party[1].equipment[2] = GameThread.createItem(2, 30, true);
        game.party[1].hp = 40;
        game.party[2].power = 0;
        game.inventory.addElement(GameThread.createItem(3, 35, true));
        game.inventory.addElement(GameThread.createItem(4, 20, false));
        game.herbCounts[1] = 5;
        game.questTarget = 1;
        game.questRequired = 12;
        game.questKills = 3;
        game.highestKindMet = 2;
        game.questActive = true;
        save();
        int[] saved = snapshot(game);
        // Loading must undo all of these changes made after the save.
        hero.money = 1;
        hero.level = 1;
        game.party[1].equipment[2] = null;
        game.inventory.removeAllElements();
        game.herbCounts[1] = 0;
        game.questActive = false;
        endAndLoad();
        int[] loaded = snapshot(game);
        // The values are compared one by one so that a failure names the differing index in
        // snapshot's order.
        for (int i = 0; i < saved.length; i++) {
            assertEquals("value " + i, saved[i], loaded[i]);
        }
        assertTrue(game.party[1].equipment[2] != null);
    }
}
