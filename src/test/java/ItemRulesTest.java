/*
 * Creates items directly through GameThread.createItem with a fixed seed and checks that the
 * highest grade reached grows with the level and that quest rewards get rarity 2 to 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class ItemRulesTest {
    private static int highestGrade(int level) {
        int highest = 0;
        // Makes 300 items with the type cycling through 0..4, and checks that each carries the
        // name found at its own type and grade.
        for (int i = 0; i < 300; i++) {
            Equipment item = GameThread.createItem(i % 5, level, false);
            assertEquals(GameScreen.itemNames[item.getStat(4)][item.getStat(5)], item.name);
            highest = Math.max(highest, item.getStat(5));
        }
        return highest;
    }

    @Test
    public void theGradeRisesWithTheLevelAndQuestRewardsAreRare() {
        GameDriver.start();
        // Seed 7 makes the 300-item samples the same on every run.
        GameThread.random = new Random(7);
        assertEquals(1, highestGrade(1));
        assertEquals(2, highestGrade(15));
        assertEquals(3, highestGrade(25));
        assertEquals(4, highestGrade(35));
        for (int i = 0; i < 100; i++) {
            int rarity = GameThread.createItem(i % 5, 1, true).rarity;
            assertTrue(rarity >= 2 && rarity <= 4);
        }
    }
}
