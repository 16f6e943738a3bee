/*
 * Loads a map resource into an array of packed tile words, keeps a copy as loaded, and files what
 * has changed into a per-map list in the static mapObjects array. loadMap sets the static
 * mapIndex, width and height together with this instance's tiles, so saveObjects needs a
 * successful loadMap first and always files under the current mapIndex. The static get and set
 * pairs unpack and repack the word's fields; each setter returns a new word, so a caller must
 * store it back into tiles.
 */
import java.io.DataInputStream;
import java.util.Vector;

/**
 * The loaded map. Each tile is one int word: ground in bits 0 to 6, object in bits 7 to 13, the
 * exit marker in bits 14 to 17, the event id in bits 18 to 21 and the event argument in bits 22
 * to 29.
 */
public final class GameMap {
    public static int mapIndex;
    public static int width;
    public static int height;

    // One change list per map, null until that map's objects are first saved. Each entry is
    // {tile, ground, object, marker, eventId, eventArg}.
    public static Vector[] mapObjects = new Vector[10];

    // The tile a defeated party is put on, one per map.
    public static int[] respawnTiles = {380, 463, 463, 216, 451, 0, 0, 0, 0, 0};

    /**
     * Indexed as y * width + x, the order in which the words are read.
     */
    public int[] tiles;

    // The tiles as the file gave them, so saveObjects can tell what changed.
    private int[] loadedTiles;

    /**
     * Reads /res/map/N.map: a short width, a short height, then width * height tile words.
     */
    public final void loadMap(int index) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/map/" + index + ".map"));
            int w = in.readShort();
            int h = in.readShort();
            int[] words = new int[w * h];
            for (int i = 0; i < words.length; i++) {
                words[i] = in.readInt();
            }
            in.close();
            // Nothing is assigned until every word has been read, so a missing or truncated file
            // leaves the previous map, size and index in place and the exception is only printed.
            mapIndex = index;
            width = w;
            height = h;
            tiles = words;
            // A separate copy, so later edits to tiles do not move the baseline that saveObjects
            // compares against.
            loadedTiles = new int[words.length];
            System.arraycopy(words, 0, loadedTiles, 0, words.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records every tile that differs from the map as loaded, and every tile already listed, in
     * this map's change list.
     */
    public final void saveObjects() {
        // Created on the first save of this map only, with room for 9 entries and growing by 2;
        // later saves add to the same list.
        if (mapObjects[mapIndex] == null) {
            mapObjects[mapIndex] = new Vector(9, 2);
        }
        Vector objects = mapObjects[mapIndex];
        for (int tile = 0; tile < tiles.length; tile++) {
            int word = tiles[tile];
            int[] entry = null;
            // A linear search of the list for each tile, so one save costs tiles.length times the
            // number of entries.
            for (int i = 0; i < objects.size(); i++) {
                if (((int[]) objects.elementAt(i))[0] == tile) {
                    entry = (int[]) objects.elementAt(i);
                    break;
                }
            }
            // A tile put back as loaded keeps its entry, now holding the loaded values.
            if (entry == null) {
                // A tile that never changed and has no entry is skipped; once an entry exists it
                // is rewritten on every save.
                if (word == loadedTiles[tile]) continue;
                entry = new int[6];
                entry[0] = tile;
                objects.addElement(entry);
            }
            // Entries hold the unpacked fields rather than the word: for the word 5 | 3 << 7,
            // ground is 5 and object is 3.
            entry[1] = getGroundTile(word);
            entry[2] = getObjectTile(word);
            entry[3] = getMarker(word);
            entry[4] = getEventId(word);
            entry[5] = getEventArg(word);
        }
    }

    public static int getGroundTile(int word) {
        return word & 0x7f;
    }

    public static int setGroundTile(int word, int ground) {
        return word & ~0x7f | ground & 0x7f;
    }

    public static int getObjectTile(int word) {
        return word >> 7 & 0x7f;
    }

    /**
     * Each setter clears only its own bits and masks the new value to the field's width:
     * setObjectTile(w, 200) stores 200 & 0x7f = 72.
     */
    public static int setObjectTile(int word, int object) {
        return word & ~(0x7f << 7) | (object & 0x7f) << 7;
    }

    public static int getMarker(int word) {
        return word >> 14 & 0xf;
    }

    public static int setMarker(int word, int marker) {
        return word & ~(0xf << 14) | (marker & 0xf) << 14;
    }

    public static int getEventId(int word) {
        return word >> 18 & 0xf;
    }

    public static int setEventId(int word, int eventId) {
        return word & ~(0xf << 18) | (eventId & 0xf) << 18;
    }

    public static int getEventArg(int word) {
        return word >> 22 & 0xff;
    }

    /**
     * The argument takes bits 22 to 29, so bits 30 and 31 of the word are left as they were and
     * getEventArg never reads them.
     */
    public static int setEventArg(int word, int eventArg) {
        return word & ~(0xff << 22) | (eventArg & 0xff) << 22;
    }
}
