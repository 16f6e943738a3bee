import static org.junit.Assert.fail;

import java.lang.reflect.Field;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's Headless host and plays it through
 * GameScreen's key handlers, waiting for each state with a timeout.
 */
public final class GameDriver {
    public static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, SOFT_LEFT = 6, SOFT_RIGHT = 7, STAR = 12, FIRE = 18;

    public interface Condition {
        boolean holds();
    }

    private GameDriver() {
    }

    public static synchronized void start() {
        if (CGameApp.m_GameApp == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "CGameApp"});
                }
            });
            host.setDaemon(true);
            host.start();
        }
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
        screen.keyPressed(keyCode(action));
        screen.keyReleased(keyCode(action));
        waitFor("the keys are handled", new Condition() {
            public boolean holds() {
                return GameThread.keyHead == GameThread.keyTail;
            }
        });
        // The tick that took the release has also run its update.
        final int painted = GameScreen.paintCount;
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
        while (GameThread.gameState == 1) {
            press(FIRE);
        }
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return inMenu(0);
            }
        });
        while (game().cursorPos[0] != row) {
            press(DOWN);
        }
    }

    public static boolean showing(String message) {
        try {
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
}
