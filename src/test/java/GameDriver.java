/*
 * Drives the game from JUnit by calling GameScreen's key handlers directly and polling game fields
 * until each expected state appears. start must run before any other helper. press is the step all
 * the others build on: it sends a key press and release and waits for the key queue to drain and
 * for a new frame, so when it returns the game has handled the key. The higher helpers walk, open
 * menus, finish scripts, fix random rolls and fight battles, each leaving the game in a known
 * state for the next call.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's Headless host and plays it through
 * GameScreen's key handlers, waiting for each state with a timeout.
 */
public final class GameDriver {
    /**
     * Game action codes, turned into device key codes through GameScreen.keyActions and keyCodes.
     */
    public static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, SOFT_LEFT = 6, SOFT_RIGHT = 7, STAR = 12, FIRE = 18;

    public interface Condition {
        boolean holds();
    }

    private GameDriver() {
    }

    /**
     * Synchronized and guarded by m_GameApp, so only the first call launches the host thread;
     * later calls only wait until the game is ready.
     */
    public static synchronized void start() {
        if (CGameApp.m_GameApp == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    // The memory record store starts empty, so no saved game exists in a fresh
                    // JVM.
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "CGameApp"});
                }
            });
            // A daemon thread, so the JVM can exit when the tests end.
            host.setDaemon(true);
            host.start();
        }
        // Ready once the screen exists, the game thread has a pending update and at least one
        // frame has been painted.
        waitFor("the game thread ticks", new Condition() {
            public boolean holds() {
                return CGameApp.m_GameApp != null && CGameApp.m_GameApp.m_ui != null && game().updatePending
                        && GameScreen.paintCount > 0;
            }
        });
    }

    public static GameThread game() {
        return CGameApp.m_GameApp.m_ui.gameThread;
    }

    public static void waitFor(String what, Condition condition) {
        // Polls every 2 ms for up to 30 seconds; fail throws an AssertionError that names what was
        // awaited.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The first index whose action matches gives the key code.
     */
    private static int keyCode(int action) {
        for (int i = 0; i < GameScreen.keyActions.length; i++) {
            if (GameScreen.keyActions[i] == action) {
                return GameScreen.keyCodes[i];
            }
        }
        throw new IllegalArgumentException("no key for action " + action);
    }

    /** Presses and releases a key, and waits until the game has taken both events. */
    public static void press(int action) {
        GameScreen screen = CGameApp.m_GameApp.m_ui;
        // Both events are sent from the test thread and taken up by the game thread through its
        // key queue.
        screen.keyPressed(keyCode(action));
        screen.keyReleased(keyCode(action));
        waitFor("the keys are handled", new Condition() {
            public boolean holds() {
                // Equal head and tail mean the queue is empty.
                return GameThread.keyHead == GameThread.keyTail;
            }
        });
        // The tick that took the release has also run its update.
        final int painted = GameScreen.paintCount;
        // The count is read only after the queue has drained, so the frame awaited comes after the
        // keys were handled.
        waitFor("a frame is drawn", new Condition() {
            public boolean holds() {
                return GameScreen.paintCount > painted;
            }
        });
    }

    public static void press(int action, int times) {
        for (int i = 0; i < times; i++) {
            press(action);
        }
    }

    public static boolean inMenu(int page) {
        return GameThread.gameState == 5 && game().currentPage == page;
    }

    /** From the title or the main menu: the main menu with its cursor on row. */
    public static void mainMenu(int row) {
        // State 1 is the title; FIRE is pressed until the game leaves it.
        while (GameThread.gameState == 1) {
            press(FIRE);
        }
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return inMenu(0);
            }
        });
        // cursorPos[0] is the main menu's cursor.
        while (game().cursorPos[0] != row) {
            press(DOWN);
        }
    }

    public static boolean showing(String message) {
        try {
            // messages is private in GameThread, so it is read by reflection; null entries never
            // match.
            Field field = GameThread.class.getDeclaredField("messages");
            field.setAccessible(true);
            String[] messages = (String[]) field.get(null);
            for (int i = 0; i < messages.length; i++) {
                if (message.equals(messages[i])) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitForMessage(final String message) {
        waitFor("the message " + message, new Condition() {
            public boolean holds() {
                return showing(message);
            }
        });
    }

    /** Starts the host if need be and plays a new game to map 0. */
    public static GameThread startNewGame() {
        start();
        newGame();
        return game();
    }

    /** From the title or the main menu: a new game, its init script finished, on map 0. */
    public static void newGame() {
        // Row 0 and two FIRE presses start a new game, which opens map 0 with its init script
        // running in state 4.
        mainMenu(0);
        press(FIRE);
        press(FIRE);
        waitFor("map 0's init script", new Condition() {
            public boolean holds() {
                return GameThread.gameState == 4 && GameMap.mapIndex == 0;
            }
        });
        finishScript();
    }

    /** Advances dialog lines until the script has returned to the map or opened something else. */
    public static void finishScript() {
        while (true) {
            waitFor("a dialog line or the end of the script", new Condition() {
                public boolean holds() {
                    // Command 2 is a dialog line waiting for a key; any state other than 4 means
                    // the script has ended or opened another screen, such as a menu or a battle.
                    return GameThread.gameState != 4 || GameThread.scriptCommand == 2;
                }
            });
            if (GameThread.gameState != 4) {
                return;
            }
            press(FIRE);
        }
    }

    /** Steps in a direction: each press and release is one tick of walking, 4 pixels. */
    public static void walk(int direction, int steps) {
        // Four presses move 16 pixels, one tile.
        press(direction, steps);
    }

    /** Walks until the condition holds, at most 80 steps. */
    public static void walkUntil(int direction, Condition condition) {
        // At most 80 presses; waitFor then gives a map load still in progress time to finish,
        // failing after its timeout.
        for (int i = 0; i < 80 && !condition.holds(); i++) {
            press(direction);
        }
        waitFor("the walk's goal", condition);
    }

    public static Condition onMap(final int index) {
        return new Condition() {
            public boolean holds() {
                return GameMap.mapIndex == index;
            }
        };
    }

    public static int tileOf(Player2 player) {
        // The +5 shifts y before the division by 16: the start tile (20, 12) has mapY 187, and
        // (187 + 5) / 16 = 12, giving 12 * 40 + 20 = 500 on a 40-wide map.
        return (player.mapY + 5) / 16 * GameMap.width + player.mapX / 16;
    }

    /** A generator whose first roll, (nextInt() >>> 1) % 100, is the value given. */
    public static java.util.Random firstRoll(int value) {
        for (long seed = 0; ; seed++) {
            // >>> 1 makes the draw non-negative before % 100, so the value lies in 0..99; seeds
            // are tried from 0 and a fresh generator is built from the matching seed.
            if ((new java.util.Random(seed).nextInt() >>> 1) % 100 == value) {
                return new java.util.Random(seed);
            }
        }
    }

    /** From the start tile or the town's left edge: out of map 0's town into a random battle. */
    public static BattleScreen encounter() {
        Player2 hero = game().player;
        // On tile (20, 9), twelve steps down move three tiles, to row 12.
        if (tileOf(hero) == 20 + 9 * 40) {
            walk(DOWN, 12);
        }
        // Steps left one tile at a time until mapX is at most 256, column 16, then one tile back
        // right if it went past.
        while (hero.mapX > 16 * 16) {
            walk(LEFT, 4);
        }
        if (hero.mapX < 16 * 16) {
            walk(RIGHT, 4);
        }
        // A first roll of 19 makes the step onto column 15 start a battle.
        GameThread.random = firstRoll(19);
        walk(LEFT, 4);
        waitFor("a battle", new Condition() {
            public boolean holds() {
                // battle.state 1 is the command menu, where every battle test begins.
                return GameThread.gameState == 6 && game().battle != null && game().battle.state == 1;
            }
        });
        return game().battle;
    }

    /** Attacks the first enemy standing, round after round, until the battle is over. */
    public static void fightToTheEnd() {
        final BattleScreen battle = game().battle;
        // At most 300 choices; in state 1 FIRE confirms the command under the cursor and in state
        // 2 it picks the target, so the cursor must rest on the attack row.
        for (int i = 0; i < 300 && GameThread.gameState == 6 && !battle.over; i++) {
            waitFor("a choice or the end", new Condition() {
                public boolean holds() {
                    return GameThread.gameState != 6 || battle.over || battle.state == 1 || battle.state == 2;
                }
            });
            if (GameThread.gameState == 6 && !battle.over) {
                press(FIRE);
            }
        }
        // battle.over can be set before the game leaves state 6, so the loop is followed by a wait
        // for the battle screen to close.
        waitFor("the end of the battle", new Condition() {
            public boolean holds() {
                return GameThread.gameState != 6;
            }
        });
    }

    /** Faces the tile in a direction and presses fire, then waits until the script has finished. */
    public static void talk(int direction) {
        press(direction);
        press(FIRE);
        finishScript();
    }

    /** Walks from the start tile to (20, row) and talks to the NPC on the side given. */
    public static void talkInTown(int row, int side) {
        Player2 hero = game().player;
        if (tileOf(hero) != 20 + row * 40) {
            // Four presses per row down from row 12: row 14 takes 8 presses, and rows above 12
            // take none.
            walk(DOWN, 4 * (row - 12));
        }
        talk(side);
    }

    /** Back to the start tile (20, 12) from the corridor of the town. */
    public static void backToStart() {
        waitFor("the map", new Condition() {
            public boolean holds() {
                return GameThread.gameState == 2;
            }
        });
        // mapY 187, which is 12 * 16 - 5, is row 12 by tileOf's rounding.
        while (game().player.mapY > 12 * 16 - 5) {
            press(UP);
        }
    }

    /** Moves the cursor of the open menu to row and confirms. */
    public static void choose(int row) {
        int page = game().currentPage;
        // Uses the cursor of whichever menu page is open.
        while (game().cursorPos[page] != row) {
            press(DOWN);
        }
        press(FIRE);
    }
}
