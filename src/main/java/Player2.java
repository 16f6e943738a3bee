/*
 * Models one character, the hero, a party member or a monster, with its stats, map position,
 * walking sprite, follower trail and battle animations. On the map, onAction sets the facing and
 * walking state or triggers the event of the tile ahead. isWalking checks collision with
 * isPathClear, then stepMove moves four pixels, scrolls the shared camera and warps to another map
 * on marked tiles, while followers replay the leader's recent positions through a trail. In
 * battle, resetAnim picks the resource that loadAnimations reads, and drawIdle or drawEffect draw
 * the current sequence step and advance it by per-step durations. Much of this reads and writes
 * static state in GameThread, GameScreen and GameMap.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Player2 {
    // Core stats
    public int kind;
    public String name;
    public int maxHp;
    public int hp;
    public int power;
    public int maxPower;
    public int defense;
    public int attack;
    public int state = 1;   // 1 = standing, 2 = walking
    public int dir;         // facing (1=up, 2=down, 3=left, 4=right)
    public int maxExp;
    public int hitAmount;
    public boolean isCritical = false;
    public int level;       // character level
    public boolean isDown = false;
    public byte moveFrame;

    // Effect animation position
    public int drawX;
    public int drawY;

    // Animation state
    public byte idleAnimIndex;
    public byte effectAnimIndex;

    // Inventory / equipment
    public Equipment[] equipment;

    // Position
    public int mapX;    // world X (pixels)
    public int mapY;    // world Y (pixels)
    /**
     * Index into GameScreen.datFileNames, set from kind by resetAnim; it must be set before
     * loadAnimations.
     */
    public int resourceIndex;       // animation resource index

    // Status effects
    public int attackBuff = 0;
    public int defenseBuff = 0;
    /**
     * Only its parity is used, to alternate between two walking poses.
     */
    public int frameCount = 0;      // animation frame counter for directional sprites
    public boolean isFrozen = false;
    public int tier;     // cached level tier (1-4)

    public int startX;
    public int startY;

    public int midX;
    public int midY;
    public int animX;
    public int animY;
    /**
     * Sequence being played; resetAnim sets it to -1 until drawIdle or drawEffect sets it again.
     */
    public int animIndex;
    public int frameIndex;
    public byte frameTimer;      // ticks spent on the current frame
    public int frameId;
    /**
     * Set when the sequence wraps to its first step; only resetAnim clears it.
     */
    public boolean animEnded;

    // Action state
    public boolean isAttacking = false;

    public Animation idleAnim;
    public Animation effectAnim;      // attack effects

    public int money;

    public int exp = 0;
    public int expNext = 20;
    public int levelCap = 10;

    // Resources / renderers
    public GameThread game;

    // Reachability (pathfinding)
    public int tileLeft;
    public int tileRight;
    public int tileTop;
    public int tileBottom;

    // Destination tiles for warp tiles
    public int[] exitTiles = {0, 127, 381, 126, 171, 542, 217, 128, 684, 531, 534, 51, 473, 56, 45, 97, 386, 70, 51};

    // Followers (party members)
    public int[] trailDirs = new int[5];
    public int[] trailXs   = new int[5];
    public int[] trailYs   = new int[5];

    /**
     * The two loads are independent, so a failure on the character data still loads the effects.
     * On failure the field still holds the new Animation, partly or not at all loaded.
     */
    public void loadAnimations() {
        try {
            InputStream is = getClass().getResourceAsStream(
                GameScreen.datFileNames[resourceIndex]);
            DataInputStream dis = new DataInputStream(is);
            idleAnim = new Animation();
            idleAnim.load(dis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            InputStream is = getClass().getResourceAsStream("/res/effect.dat");
            DataInputStream dis = new DataInputStream(is);
            effectAnim = new Animation();
            effectAnim.load(dis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, drawIdle and drawEffect throw NullPointerException until loadAnimations runs
     * again.
     */
    public void releaseAnimations() {
        idleAnim = null;
        effectAnim = null;
    }

    /**
     * hp sets both current and maximum, and power starts full. itemSlots sizes the equipment array
     * when an item is rolled.
     */
    public void setStats(int kind, String name, int itemSlots, int attack,
                         int defense, int hp, int maxPower, int drawX, int drawY, int level) {
        // Kinds of 100 and up get five empty slots, which a successful item roll below replaces.
        if (kind >= 100) {
            this.equipment = new Equipment[5];
        }
        this.kind = kind;
        this.level = level;
        this.name = name;
        this.hp = hp;
        this.maxHp = hp;
        this.maxPower = maxPower;
        this.power = maxPower;
        this.defense = defense;
        this.attack = attack;
        if (this.kind < 8) {
            // Apply level scaling for monsters
            int tierCount = (this.level - 1) / 5;
            for (int i = 0; i < tierCount; i++) {
                this.attack += 60;
                this.defense += 40;
                // The chained assignment keeps hp equal to the raised maxHp.
                this.hp = this.maxHp += 70;
            }
        }
        this.drawX = drawX;
        this.drawY = drawY;

        // With no slots, no random numbers are drawn and equipment stays as set above.
        if (itemSlots <= 0) return;

        // >>> 1 clears the sign bit so the remainder is 0 to 99; roll <= 15 covers 16 of those
        // values.
        int roll = (GameThread.random.nextInt() >>> 1) % 100;
        if (roll <= 15) {
            // 16% chance to carry one item
            GameThread.rollRarity();
            int itemType = (GameThread.random.nextInt() >>> 1) % 5;
            // Only slot 0 is filled; the other slots stay null.
            this.equipment = new Equipment[itemSlots];
            this.equipment[0] = GameThread.createItem(itemType, this.level, false);
        }
    }

    // Update cached level tier
    public void updateLevelTier() {
        // Boundaries: level 9 gives tier 1, 10 gives 2, 29 gives 3 and 30 gives 4.
        if (level >= 30) tier = 4;
        else if (level >= 20) tier = 3;
        else if (level >= 10) tier = 2;
        else tier = 1;
    }

    /**
     * Draws a 16x21 cell from images[2], relative to the camera. The row is kind - 100, so kind
     * 101 uses srcY 21.
     */
    public void drawAvatar(Graphics g) {
        int srcX = 0;
        int srcY = 0;
        boolean flip = false;

        // Screen-relative position
        int screenX = mapX - GameThread.cameraX;
        int screenY = mapY - GameThread.cameraY;

        // Every character takes the hero's state, so followers animate only while the hero walks.
        state = CGameApp.m_GameApp.m_ui.gameThread.player.state;

        // Walking: update frame
        if (state == 2) {
            frameCount++;
        }

        // Direction-based sprite selection
        switch (dir) {
            case 1:  // up
                if (frameCount % 2 == 0) flip = true;
                srcX = 48;
                break;
            case 2:  // down
                if (frameCount % 2 == 0) flip = true;
                break;
            case 3:  // left
                if (frameCount % 2 == 0) srcX = 16;
                else srcX = 32;
                break;
            case 4:  // right
                if (frameCount % 2 == 0) srcX = 16;
                else srcX = 32;
                flip = true;
                break;
        }

        srcY = 0 + 21 * (kind - 100);

        GameScreen.drawImageClipped(g, GameScreen.images[2],
                                    screenX, screenY, srcX, srcY, 16, 21, 20, flip);
    }

    // Hero setup (hardcoded starting character)
    public void initHero(GameThread game) {
        this.level = 1;
        this.kind = 100;
        this.game = game;
        this.dir = 4;        // facing right
        this.state = 1;      // standing
        this.name = "\u738b\u5409";
        this.attack = 81;
        this.defense = 72;
        this.hp = 87;
        this.maxHp = 87;
        this.maxPower = 1;
        this.power = 1;
        this.money = 2000;
        this.drawX = 20;
        this.drawY = 10;
        this.equipment = new Equipment[5];
    }

    /**
     * Example with map width 40 and tile 85: column 5 and row 2 give mapX 80 and mapY 27. The
     * camera is centred on the sprite (+8, +10 are half of 16x21) and then clamped to the map
     * edges.
     */
    public void moveToTile(int tileIdx) {
        int col = tileIdx % GameMap.width;
        int row = tileIdx / GameMap.width;
        this.mapX = col * 16;
        this.mapY = row * 16 - 5;
        GameThread.cameraX = this.mapX + 8 - (GameScreen.screenWidth >> 1);
        GameThread.cameraY = this.mapY + 10 - (GameScreen.screenHeight >> 1);
        if (GameThread.cameraX < 0) GameThread.cameraX = 0;
        if (GameThread.cameraY < 0) GameThread.cameraY = 0;
        if (GameThread.cameraX > 16 * GameMap.width - GameScreen.screenWidth) {
            GameThread.cameraX = 16 * GameMap.width - GameScreen.screenWidth;
        }
        if (GameThread.cameraY > 16 * GameMap.height - GameScreen.screenHeight) {
            GameThread.cameraY = 16 * GameMap.height - GameScreen.screenHeight;
        }
    }

    // Check if path in current direction is walkable
    public boolean isPathClear() {
        switch (dir) {
            case 1: // up
                // Up checks the row at mapY + 6 across columns mapX to mapX + 12; mapX 20, for
                // example, checks columns 1 and 2.
                tileLeft = mapX / 16;
                tileRight = (mapX + 16 - 4) / 16;
                tileTop = (mapY + 10 - 4) / 16;
                if (tileTop < 0) tileTop = 0;
                for (int col = tileLeft; col <= tileRight; col++) {
                    if (GameMap.getObjectTile(game.map.tiles[tileTop * GameMap.width + col]) > 0) {
                        switch (GameMap.getObjectTile(game.map.tiles[tileTop * GameMap.width + col])) {
                            case 82: case 83: case 84: case 85: break;
                            default: return false;
                        }
                    }
                }
                break;

            case 2: // down
                tileLeft = mapX / 16;
                tileRight = (mapX + 16 - 4) / 16;
                // mapY + 21 is the row just below the feet, clamped to the last map row.
                tileBottom = (mapY + 21 - 4 + 4) / 16;
                if (tileBottom > GameMap.height - 1) tileBottom = GameMap.height - 1;
                for (int col = tileLeft; col <= tileRight; col++) {
                    if (GameMap.getObjectTile(game.map.tiles[tileBottom * GameMap.width + col]) > 0) {
                        switch (GameMap.getObjectTile(game.map.tiles[tileBottom * GameMap.width + col])) {
                            case 82: case 83: case 84: case 85: break;
                            default: return false;
                        }
                    }
                }
                break;

            case 3: // left
                // Left and right check only the rows from mapY + 12 to mapY + 17, the lower part
                // of the sprite, so the head may overlap blocking tiles.
                tileLeft = (mapX - 4) / 16;
                tileTop = (mapY + 12) / 16;
                tileBottom = (mapY + 21 - 4) / 16;
                if (tileLeft < 0) tileLeft = 0;
                for (int row = tileTop; row <= tileBottom; row++) {
                    if (GameMap.getObjectTile(game.map.tiles[row * GameMap.width + tileLeft]) > 0) {
                        switch (GameMap.getObjectTile(game.map.tiles[row * GameMap.width + tileLeft])) {
                            case 82: case 83: case 84: case 85: break;
                            default: return false;
                        }
                    }
                }
                break;

            case 4: // right
                // mapX + 16 is the column just right of the sprite, clamped to the last map
                // column.
                tileRight = (mapX + 16 - 4 + 4) / 16;
                tileTop = (mapY + 12) / 16;
                tileBottom = (mapY + 21 - 4) / 16;
                if (tileRight > GameMap.width - 1) tileRight = GameMap.width - 1;
                for (int row = tileTop; row <= tileBottom; row++) {
                    if (GameMap.getObjectTile(game.map.tiles[row * GameMap.width + tileRight]) > 0) {
                        switch (GameMap.getObjectTile(game.map.tiles[row * GameMap.width + tileRight])) {
                            case 82: case 83: case 84: case 85: break;
                            default: return false;
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * One step of a walking player: true when it stepped and did not land on an exit.
     */
    public boolean isWalking() {
        // Short-circuit evaluation means a blocked player neither moves nor scrolls the camera.
        return isPathClear() && stepMove();
    }

    // True when the player stands exactly on a tile, as moveToTile places it
    public boolean atTileCenter() {
        return mapX % 16 == 0 && (mapY + 5) % 16 == 0;
    }

    // Returns false if the step landed on a warp tile
    public boolean stepMove() {
        // The camera scrolls before the position changes, based on the old distance from the
        // camera's edge in pixels.
        int dx = 0, dy = 0;

        switch (dir) {
            case 1: // up
                dy = -4;
                if (this.mapY - GameThread.cameraY < 55) {
                    GameThread.scrollCamera(0, -4);
                }
                break;
            case 2: // down
                dy = 4;
                if (this.mapY - GameThread.cameraY > 53) {
                    GameThread.scrollCamera(0, 4);
                }
                break;
            case 3: // left
                dx = -4;
                if (this.mapX - GameThread.cameraX < 57) {
                    GameThread.scrollCamera(-4, 0);
                }
                break;
            case 4: // right
                dx = 4;
                if (this.mapX - GameThread.cameraX > 55) {
                    GameThread.scrollCamera(4, 0);
                }
                break;
        }

        // Accumulate position
        mapX += dx;
        mapY += dy;

        // Map bounds
        if (mapX < 0) mapX = 0;
        if (mapY < 0) mapY = 0;
        if (mapX > GameMap.width * 16 - 16) mapX = GameMap.width * 16 - 16;
        if (mapY > GameMap.height * 16 - 21) mapY = GameMap.height * 16 - 21;

        // Check warp tile under the feet
        int footX = (mapX + 8) / 16;
        int footY = (mapY + 10) / 16;
        int tile = game.map.tiles[footY * GameMap.width + footX];
        // A nonzero marker is the destination map number plus one, so the map loaded is marker -
        // 1.
        int marker = GameMap.getMarker(tile);

        if (marker > 0) {
            // The tile's event argument indexes exitTiles, which holds the destination tile index.
            int exitIndex = GameMap.getEventArg(tile);
            int nextTile = exitTiles[exitIndex];
            // loadMap runs first; moveToTile then reads GameMap.width and height as they stand
            // after the load.
            game.map.loadMap(marker - 1);
            moveToTile(nextTile);
            // Followers are snapped in chain order. partnerA copies partnerB only after
            // partnerB has taken the new spot.
            if (GameThread.partySize > 1) {
                game.partnerB.copyFrom(game.player);
            }
            if (GameThread.partySize > 2) {
                game.partnerA.copyFrom(game.partnerB);
            }
            game.dirty = true;
            // The new map's stored tile changes are reapplied; when it has none, script 0, 0 runs
            // instead.
            Vector events = GameMap.mapObjects[GameMap.mapIndex];
            if (events != null) {
                applyTileEffects(events);
            } else {
                game.startScript(0, 0);
            }
            game.map.saveObjects();
            // Returning false ends the walking step after a warp.
            return false;
        }
        return true;
    }

    /**
     * Each entry is an int[6]: a tile index, then its ground, object, marker, eventId and eventArg.
     * Each setter returns the new tile value, which is written back before the next setter reads
     * it. A shorter entry throws.
     */
    public void applyTileEffects(Vector effects) {
        for (int n = 0; n < effects.size(); n++) {
            int idx = ((int[]) effects.elementAt(n))[0];
            int ground = ((int[]) effects.elementAt(n))[1];
            int object = ((int[]) effects.elementAt(n))[2];
            int marker = ((int[]) effects.elementAt(n))[3];
            int eventId = ((int[]) effects.elementAt(n))[4];
            int eventArg = ((int[]) effects.elementAt(n))[5];
            game.map.tiles[idx] = GameMap.setGroundTile(game.map.tiles[idx], ground);
            game.map.tiles[idx] = GameMap.setObjectTile(game.map.tiles[idx], object);
            game.map.tiles[idx] = GameMap.setMarker(game.map.tiles[idx], marker);
            game.map.tiles[idx] = GameMap.setEventId(game.map.tiles[idx], eventId);
            game.map.tiles[idx] = GameMap.setEventArg(game.map.tiles[idx], eventArg);
        }
    }

    // Process action
    public void onAction(int action) {
        switch (action) {
            case 1:
            case 2:
            case 3:
            case 4:
                this.dir = action;
                this.state = 2;
                return;

            case 6:
            case 18:
                // The target point lies 6 pixels beyond the sprite's edge in the facing direction,
                // except up, which uses the sprite's top row. Facing right with mapX 32, for
                // example, gives column (32 + 22) / 16 = 3.
                int targetX = 0, targetY = 0;
                int tile;
                switch (this.dir) {
                    case 1: // up
                        targetX = (this.mapX + 8) / 16;
                        targetY = this.mapY / 16;
                        break;
                    case 2: // down
                        targetX = (this.mapX + 8) / 16;
                        targetY = (this.mapY + 21 + 6) / 16;
                        break;
                    case 3: // left
                        targetX = (this.mapX - 6) / 16;
                        targetY = (this.mapY + 21 - 8) / 16;
                        break;
                    case 4: // right
                        targetX = (this.mapX + 16 + 6) / 16;
                        targetY = (this.mapY + 21 - 8) / 16;
                        break;
                }
                tile = game.map.tiles[targetY * GameMap.width + targetX];
                int eventType = GameMap.getEventId(tile);
                // An event id of zero or less means there is nothing to interact with.
                if (eventType <= 0) return;

                // On map 0, event 2 is the quest giver; everywhere else, any event starts its own
                // script.
                switch (GameMap.mapIndex) {
                    case 0:
                        if (eventType != 2) {
                            game.startScript(GameMap.getEventId(tile), GameMap.getEventArg(tile));
                            return;
                        }
                        // Special NPC (quest giver)
                        if (game.questActive) {
                            // Quest active
                            if (game.questKills >= game.questRequired) {
                                // Quest complete
                                int invSize = game.inventory.size();
                                // A full inventory returns before the quest is cleared, so talking
                                // again retries the reward.
                                if (invSize >= 20) {
                                    GameThread.showMessage("\u88c5\u5907\u5df2\u6ee1");  // "Equipment full"
                                    return;
                                }
                                game.questTarget = -1;
                                game.questKills = 0;
                                game.questActive = false;
                                // The quest is cleared before the reward is added. If addItem
                                // fails, questTarget stays -1 and the next talk picks a new quest
                                // through the branch below.
                                int itemType = (GameThread.random.nextInt() >>> 1) % 5;
                                if (game.addItem(GameThread.createItem(itemType, this.level, true), true)) {
                                    // Generate new quest
                                    game.questTarget = (GameThread.random.nextInt() >>> 1) % (game.highestKindMet + 1);
                                    game.questRequired = (GameThread.random.nextInt() >>> 1) % 11 + 10;
                                    game.saveGame();  // 每次获得任务后自动存盘
                                    GameThread.showMessage("\u81ea\u52a8\u5b58\u76d8\u5b8c\u6210");  // "Auto-save complete"
                                }
                                int script = (GameThread.random.nextInt() >>> 1) % 2;
                                if (script == 0) {
                                    game.startScript(2, 7);
                                } else {
                                    game.startScript(2, 12);
                                }
                                return;
                            }
                            game.startScript(2, 16);  // quest in progress dialog
                            return;
                        }
                        // Pick a new quest if none is pending
                        if (game.questTarget < 0) {
                            game.questTarget = (GameThread.random.nextInt() >>> 1) % (game.highestKindMet + 1);
                            game.questRequired = (GameThread.random.nextInt() >>> 1) % 11 + 10;
                        }
                        game.startScript(2, 0);  // show quest dialog
                        return;
                    default:
                        game.startScript(GameMap.getEventId(tile), GameMap.getEventArg(tile));
                        break;
                }
                break;
        }
    }

    /**
     * Releasing a direction returns to standing; other actions leave the state unchanged.
     */
    public void resetState(int action) {
        if (action <= 4 && action >= 1) {
            this.state = 1;
        }
    }

    // Snap to another character's position and fill the trail with it
    public void copyFrom(Player2 other) {
        // Filling all five entries makes the follower stay on this spot until new leader positions
        // push through the trail.
        for (int i = 0; i < 5; i++) {
            trailDirs[i] = other.dir;
            trailXs[i] = other.mapX;
            trailYs[i] = other.mapY;
        }
        this.dir = other.dir;
        this.mapX = other.mapX;
        this.mapY = other.mapY;
    }

    // Called when a follower moves
    public void followLeader(Player2 leader) {
        // A follower of the hero (kind 100) lags 3 steps, 12 pixels at 4 per step; a follower of
        // any other character lags 4 steps. Entry 4 is left untouched when the hero leads.
        int baseIdx = 4;
        if (leader.kind == 100) {
            baseIdx = 3;  // fewer trail entries for player leader
        }

        this.state = leader.state;
        // The trail advances on every call while the leader's state is walking, even if the leader
        // did not move.
        if (this.state == 2) {
            for (int i = 0; i < baseIdx; i++) {
                trailDirs[i] = trailDirs[i + 1];
                trailXs[i] = trailXs[i + 1];
                trailYs[i] = trailYs[i + 1];
            }
            trailDirs[baseIdx] = leader.dir;
            trailXs[baseIdx] = leader.mapX;
            trailYs[baseIdx] = leader.mapY;
            this.dir = trailDirs[0];
            this.mapX = trailXs[0];
            this.mapY = trailYs[0];
        }
    }

    // Reset animation
    public void resetAnim() {
        // Kinds 0 to 13 map to resources 3 to 16 and 100 to 102 to 0 to 2; any other kind keeps
        // the previous resourceIndex. Call this before loadAnimations.
        animEnded = false;
        animIndex = -1;
        idleAnimIndex = 0;
        effectAnimIndex = 0;
        isAttacking = false;
        frameIndex = 0;
        frameId = 0;

        switch (this.kind) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
            case 8: case 9: case 10: case 11: case 12: case 13:
                resourceIndex = kind + 3;
                break;
            case 100:
                resourceIndex = 0;
                break;
            case 101:
                resourceIndex = 1;
                break;
            case 102:
                resourceIndex = 2;
                break;
        }
    }

    // Draw the current frame, then advance the sequence
    private void drawAndAdvance(Animation anim, int x, int y, int imgIdx) {
        // Drawing before advancing means each step is shown at least once.
        renderFrame(anim, x, y, imgIdx);
        advanceFrame(anim);
    }

    public void renderFrame(Animation anim, int x, int y, int imgIdx) {
        // An out-of-range animIndex or frameIndex gives -1. drawFrame then throws, the exception
        // is printed and nothing is drawn.
        frameId = anim.getSequenceFrame(animIndex, frameIndex);
        try {
            anim.drawFrame(GameScreen.graphics, GameScreen.images[imgIdx], x, y, false, false, frameId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void advanceFrame(Animation anim) {
        frameTimer++;
        // Example: a duration of 3 returns on timer values 1 and 2 and advances on 3. A duration
        // of 0 or less advances on every call.
        if (frameTimer < anim.sequenceData[animIndex][(frameIndex << 1) + 1]) return;

        frameIndex++;
        // Wrapping to step 0 marks animEnded, but the sequence keeps looping.
        if (frameIndex > (anim.sequenceLengths[animIndex] & 0xFF) - 1) {
            frameIndex = 0;
            animEnded = true;
        }
        frameId = anim.getSequenceFrame(animIndex, frameIndex);
        frameTimer = 0;
    }

    // Draw idle animation
    public void drawIdle() {
        animIndex = idleAnimIndex;
        drawAndAdvance(idleAnim, animX, animY, 1);
    }

    // Draw effect animation
    public void drawEffect() {
        animIndex = effectAnimIndex;
        drawAndAdvance(effectAnim, drawX, drawY, 1);
    }

    /**
     * The first switch picks an index by equipType, and an unlisted value keeps the previous
     * index. The second switch overrides it for enemy types 8 to 13: equipType 3 with enemyType 12
     * gives 15, not 2.
     */
    public void mapAttackAnim(int equipType, int enemyType) {
        switch (equipType) {
            case 6: effectAnimIndex = 6; break;
            case 7: effectAnimIndex = 7; break;
            case 9: case 15: effectAnimIndex = 9; break;
            case 10: case 12: effectAnimIndex = 4; break;
            case 17: effectAnimIndex = 11; break;
            case 18: effectAnimIndex = 12; break;
            case 1: case 3: effectAnimIndex = 2; break;
            case 16: effectAnimIndex = 10; break;
            case 2: case 4: effectAnimIndex = 1; break;
            case 14: effectAnimIndex = 8; break;
            case 11: effectAnimIndex = 13; break;
            case 0: case 5: effectAnimIndex = 0; break;
            case 8: effectAnimIndex = 3; break;
            case 13: effectAnimIndex = 5; break;
        }

        // Second parameter overrides the first
        switch (enemyType) {
            case 8: effectAnimIndex = 14; break;
            case 13: effectAnimIndex = 18; break;
            case 12: effectAnimIndex = 15; break;
            case 9: effectAnimIndex = 5; break;
            case 11: effectAnimIndex = 17; break;
            case 10: effectAnimIndex = 16; break;
        }
    }
}
