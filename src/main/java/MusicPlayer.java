/*
 * Keeps one MIDI player per bundled resource path, with slots indexed the same as resourcePaths.
 * The constructor creates and realizes each player. playMusic rebuilds every slot from a fresh
 * resource stream and starts only the requested track, and stopMusic closes and clears all slots.
 * A missing resource or a player error is swallowed, which leaves that slot null or as it was.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public final String[] resourcePaths = {"/res/snd/main.mid", "/res/snd/fight.mid"};
    /**
     * The array length follows resourcePaths, so adding a path adds a slot.
     */
    private Player[] players = new Player[resourcePaths.length];

    public MusicPlayer() {
        for (int i = 0; i < players.length; i++) {
            InputStream in = getClass().getResourceAsStream(resourcePaths[i]);
            if (in != null) {
                try {
                    players[i] = Manager.createPlayer(in, "audio/midi");
                    if (players[i] != null) {
                        players[i].realize();
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * A trackIndex outside 0 to length-1 still rebuilds every slot but starts none. loopCount goes
     * to setLoopCount, where -1 loops indefinitely.
     */
    public final void playMusic(int trackIndex, int loopCount) {
        for (int i = 0; i < players.length; i++) {
            InputStream in = getClass().getResourceAsStream(resourcePaths[i]);
            if (in != null) {
                try {
                    // The slot's earlier player is closed before it is replaced, and only the
                    // new player of trackIndex starts.
                    if (players[i] != null) {
                        players[i].close();
                    }
                    players[i] = Manager.createPlayer(in, "audio/midi");
                    if (i == trackIndex && players[trackIndex] != null) {
                        players[trackIndex].realize();
                        players[trackIndex].prefetch();
                        players[trackIndex].setLoopCount(loopCount);
                        players[trackIndex].start();
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Afterwards every slot is null until playMusic refills them. An exception from close ends the
     * loop and leaves later slots as they were.
     */
    public final void stopMusic() {
        if (players != null) {
            try {
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null) {
                        players[i].close();
                    }
                    players[i] = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
