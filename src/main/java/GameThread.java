/*
 * Runs the game as one thread. A loop ticks at a fixed rate, takes at most one queued key event
 * per tick, advances whatever screen the static gameState selects, and flushes the UI, while paint
 * draws the matching screen. In state 4 it interprets script lines read from UTF-16 resource
 * files, one numbered command with space-separated arguments at a time, and those commands edit
 * map tiles, move the party, start battles, open menus or jump to other scripts. Menus are
 * numbered pages that share the cursorPos, itemCounts and scrollOffsets arrays, indexed by page.
 * The class also saves and loads the whole game as one RecordStore record and generates random
 * equipment.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Many fields are static, so the camera, the key queue, the message queue and the script position
 * belong to the class, not to an instance.
 */
public final class GameThread extends Thread
{
    // ==================== 字段 ====================
    private long frameDelay = 100L;

    /**
     * Shared generator for encounters, rarity, grade and item stats. Calls use (nextInt() >>> 1) %
     * n: the unsigned shift drops the sign bit, so the remainder lies in 0..n-1, for example 0..99
     * for n = 100.
     */
    public static Random random = new Random();

    // 遇敌次数
    public static int battleCount = 0;

    /**
     * The loop in run continues while this is true. The exit rows of the main and pause menus
     * clear it, after which run calls destroyApp.
     */
    public boolean running;
    /**
     * run calls tick only on iterations where this is true; this class reads it but never assigns
     * it.
     */
    public boolean updatePending;

    /**
     * Selects the screen for updateState, keyPressed and paint: 1 title splash, 2 walking on the
     * map, 3 help pages, 4 running a script, 5 a menu page, 6 battle, 7 ending pages, 8 intro
     * pages and the loading screen.
     */
    public static int gameState;

    // 为 true 时整屏重绘地图
    public boolean dirty = true;
    /**
     * Off-screen image of the ground layer for the visible area. drawMap either repaints it whole
     * or shifts it by the last scroll and repaints the exposed edge, then copies it to the screen.
     */
    public Image buffer = null;
    /**
     * Party index of the member whose equipment is being changed, set by openEquipList;
     * drawEquipList passes it to drawItemStats to choose the portrait.
     */
    public int selectedSlot = 0;

    /**
     * Graphics of buffer; drawMap replaces it whenever it replaces buffer, so the two always refer
     * to the same image.
     */
    public Graphics bufferGraphics;
    public GameMap map;

    /**
     * The hero. Its level, money, experience and position stand for the whole party in saves and
     * in stat calculations.
     */
    public Player2 player;
    /**
     * Members in walking order: party[0] is player, party[1] is partnerB, party[2] is partnerA.
     * The join methods and loadGame rebuild the array instead of growing it.
     */
    public Player2[] party = null;
    /**
     * Number of valid entries in party; loops over members use it as their bound.
     */
    public static int partySize = 1;
    /**
     * Third member, created by joinThirdMember; on the map it follows partnerB.
     */
    public Player2 partnerA;
    /**
     * Second member, created by joinSecondMember; on the map it follows player.
     */
    public Player2 partnerB;

    /**
     * Current fight. Case 6 of updateState releases it and sets it to null once its over flag is
     * set; paint and keyPressed skip it while it is null.
     */
    public BattleScreen battle;
    /**
     * Plays numbered tracks: track 0 is started for the map, after a new game and after loading,
     * and track 1 for random encounters.
     */
    public MusicPlayer sound;

    /**
     * Music switch chosen on pages 21 and 22; the playMusic calls on the map and in battle starts
     * are guarded by it.
     */
    public boolean soundOn = true;
    /**
     * Pixel position of the screen's top-left corner on the map; scrollCamera keeps it between 0
     * and the map size minus the screen size.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    /**
     * Movement actually applied by the last scrollCamera call, after moves past the map edge are
     * undone; drawMap shifts the ground buffer by it and then sets it back to zero.
     */
    public static int scrollDX = 0;
    public static int scrollDY = 0;

    // 帮助/文字页的当前页
    public static int textPage = 0;

    // 需要画在角色之上的物件: 低8位为图块, 8-19位为 x, 20位以上为 y
    public int[] overlaySlots = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // 资源加载状态
    public boolean loadingRequested = false;
    /**
     * paint sets this after it has drawn the loading screen in state 8; updateState waits for it
     * before calling startNewGame, so the loading text is on screen while the load runs.
     */
    public boolean loadingDrawn = false;

    /**
     * Capacity of the key ring. head == tail means empty, so at most 9 events can wait at a time.
     */
    public static final int KEY_EVENT_SIZE = 10;

    // 按键事件环形队列 (1: 按下, 2: 释放)
    public static int[] keyEvents = new int[KEY_EVENT_SIZE];
    /**
     * Key code for the event at the same index of keyEvents.
     */
    public static int[] keyArgs = new int[KEY_EVENT_SIZE];
    /**
     * Index of the oldest unprocessed event; processKeys reads here and popKeyEvent advances it.
     */
    public static int keyHead = 0;
    /**
     * Index where postKeyEvent writes the next event.
     */
    public static int keyTail = 0;

    // 屏幕消息显示
    private static int messageTimer = 0;
    /**
     * Six-slot ring of pending messages; null marks a free slot.
     */
    private static String[] messages = new String[6];
    /**
     * Slot of the message on screen; drawMessages clears it and moves on after 8 frames.
     */
    private static int messageHead = 0;

    // NPC 名称 (对话)
    public static String npcName = "";

    // NPC/对话图标
    public static int scriptIcon = 0;

    /**
     * Index into tileClips for the icon drawn in the dialog box; scriptIcon selects the image in
     * GameScreen.images.
     */
    public static int iconFrame = 0;
    /**
     * Column of stageResources[GameMap.mapIndex] naming the script file that nextScriptLine
     * rereads.
     */
    public static int stageIndex = 0;

    /**
     * Set by script command 12; chooses which dialog drawQuestDialog shows and whether accepting
     * on page 10 starts a quest.
     */
    public static int scriptMode = 0;
    /**
     * Number at the start of the current script line. 2 is a dialog line whose arguments are the
     * text rows; the other numbers are handled in runScript.
     */
    public static int scriptCommand;
    /**
     * Fields after the command number, kept as strings; runScript parses the ones it needs.
     */
    public static String[] scriptArgs;

    /**
     * Zero-based line of the current script file; loadScriptLine reads this line.
     */
    public static int scriptLine = 0;

    // ==================== 资源路径 ====================
    public static final String[] resourcePaths = {
        "/res/xz/init.gsd", "/res/xz/cm1.gsd", "/res/pub/renwu.gsd", "/res/pub/yz.gsd",
        "/res/xz/gz/init.gsd", "/res/xz/gz/lb.gsd", "/res/xz/gz/gy.gsd", "/res/xz/gz/zf.gsd", "/res/xz/yz/init.gsd",
        "/res/xz/yz/cc.gsd", "/res/xc/init.gsd", "/res/xc/cm1.gsd", "/res/xc/cm2.gsd", "/res/xc/cm3.gsd",
        "/res/xc/wjgy.gsd", "/res/xc/sd/init.gsd", "/res/pub/wuqi.gsd", "/res/pub/trade.gsd", "/res/xc/gz/init.gsd",
        "/res/xc/gz/kp.gsd", "/res/xc/gz/cc.gsd", "/res/xc/gz/xh.gsd", "/res/xc/gz/cy.gsd", "/res/hh/init.gsd",
        "/res/hh/yl.gsd", "/res/hh/wc.gsd", "/res/hh/yz/init.gsd", "/res/hh/yz/ys.gsd", "/res/xc/zl.gsd",
        "/res/xc/sw.gsd", "/res/xc/kx.gsd", "/res/wg/init.gsd", "/res/wg/hf.gsd", "/res/wg/bx.gsd",
        "/res/wg/wz.gsd", "/res/wg/sw.gsd", "/res/hh/qq.gsd", "/res/hh/sw.gsd", "/res/rn/init.gsd",
        "/res/rn/zf.gsd", "/res/xz/kpy.gsd"
    };

    // 每张地图的脚本文件 (resourcePaths 的下标)
    public static final int[][] stageResources = {
        {0, 1, 2, 3, 40},
        {10, 3, 11, 12, 13, 14, 28, 29, 30},
        {23, 24, 25, 36, 37},
        {31, 32, 33, 34, 35, 3},
        {38, 3, 39},
        {4, 5, 6, 7},
        {8, 9},
        {26, 27},
        {18, 19, 20, 21, 22},
        {15, 16, 17}
    };

    // ==================== 数据字段 ====================
    // 主菜单选项
    public String[] mainMenuItems = {"\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u5e2e\u52a9",
        "\u97f3\u4e50\u5f00\u5173", "\u9000\u51fa\u6e38\u620f"};

    // 暂停菜单选项
    public String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u961f\u4f0d\u88c5\u5907", "\u836f\u54c1\u4f7f\u7528",
        "\u4efb\u52a1\u72b6\u6001", "\u5b58\u50a8\u6e38\u620f", "\u97f3\u4e50\u5f00\u5173",
        "\u9000\u51fa\u6e38\u620f"};

    // 药品名称
    public String[] herbNames = {"\u8349 \u836f ", "\u4eba \u53c2 ", "\u718a \u638c ", "\u864e \u9aa8 "};

    // 药品描述
    public String[] herbDescriptions = {"30\uff05HP\u6062\u590d", "80\uff05HP\u6062\u590d", "\u5168\u4f53 30\uff05HP",
        "\u5168\u4f53 50\uff05HP"};

    // 药品治疗量 (百分比)
    public int[] herbHeal = {30, 80, 30, 50};

    // 药品价格
    public int[] herbPrice = {500, 2000, 2000, 5000};

    // 商店主菜单选项
    public String[] shopMenuItems = {"\u8d2d\u4e70\u6b66\u5668", "\u8d2d\u4e70\u5934\u76d4", "\u8d2d\u4e70\u94e0\u7532",
        "\u8d2d\u4e70\u5b9d\u7269", "\u5356\u51fa\u88c5\u5907"};

    // 金钱不足提示
    public String noMoneyText = "\u91d1\u94b1\u4e0d\u8db3";

    // 是/否选项
    public String[] yesNoItems = {"\u613f\u610f", "\u4e0d\u613f\u610f"};

    // 战斗菜单选项
    public static final String[] battleMenuItems = {"\u653b\u51fb", "\u6280\u80fd", "\u836f\u54c1", "\u9003\u8dd1", "\u81ea\u52a8"};

    // 装备分类
    public static final String[] equipCategories = {"\u6b66\u5668", "\u5934\u76d4", "\u94e0\u7532", "\u5b9d\u7269", "\u9a6c\u5339"};

    // 开关选项
    public String[] onOffItems;

    // 当前页/标签页索引
    public int currentPage;

    // 每个页面的光标位置
    public int[] cursorPos;

    // 每个页面的选项数量
    public int[] itemCounts;

    // 每个页面的滚动偏移
    public int[] scrollOffsets;

    // 待跳转的脚本 (场景, 行)
    public int pendingStage;
    /**
     * A pendingStage of -1 means nothing is queued; otherwise case 5 of updateState starts that
     * script at this line and clears both fields.
     */
    public int pendingLine;

    // 正在使用的药品
    public int herbIndex;

    // 正在更换装备的队员与槽位
    public int equipMember;
    /**
     * Equipment slot 0..4 being changed, which is also the item type drawEquipList filters on.
     */
    public int equipSlot;

    // 列表行到背包下标的映射
    public int[] rowItemIndex;

    // ==================== 任务 ====================
    public int questTarget;
    /**
     * Kill count the quest asks for, shown on pages 10 and 18.
     */
    public int questRequired;
    /**
     * Kills counted so far toward the quest; shown on page 18 and saved with the game.
     */
    public int questKills;
    /**
     * Saved, loaded and reset together with the quest, but not otherwise read in this class.
     */
    public int highestKindMet;
    /**
     * Set when the quest is accepted on page 10 in scriptMode 1; page 18 shows the quest details
     * only while it is true.
     */
    public boolean questActive;

    // 药品槽位索引数组
    public int[] herbSlots;

    // 药品标签字符串
    public String[] herbLabels;

    // 客栈花费
    public int innCost;

    // 稀有度颜色
    public int[] rarityColors;

    // 药品数量
    public int[] herbCounts;

    // 装备背包
    public Vector inventory;

    // ==================== 构造函数 ====================
    public GameThread(CGameApp app)
    {
        // Pages are numbered 0..22, and the three arrays below hold one entry per page.
        // Fixed-length pages get their item counts at the end of the constructor. The list pages
        // (3, 6, 13 to 17, 19) set theirs when they are opened or drawn.
        onOffItems = new String[] {"\u5f00\u542f", "\u5173\u95ed"};
        currentPage = 0;
        cursorPos = new int[23];
        itemCounts = new int[23];
        scrollOffsets = new int[23];
        pendingStage = -1;
        pendingLine = -1;
        herbIndex = -1;
        equipMember = 0;
        equipSlot = 0;
        questTarget = -1;
        questRequired = 0;
        questKills = 0;
        highestKindMet = 0;
        questActive = false;
        herbSlots = new int[4];
        herbLabels = new String[4];
        innCost = 0;
        // Text colours indexed by Equipment.rarity 0..4 and passed to setColor; -1 is opaque
        // white.
        rarityColors = new int[] {-1, -16711936, -15794061, -2318336, -5046017};
        herbCounts = new int[8];
        // Bag of Equipment objects; addItem keeps it at 20 items or fewer.
        inventory = new Vector(20);
        sound = new MusicPlayer();
        // Ground-layer buffer the size of the screen; drawMap draws into it through
        // bufferGraphics.
        buffer = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
        bufferGraphics = buffer.getGraphics();
        running = true;
        // Start on the title splash; tick opens the main menu when the splash sequence ends.
        gameState = 1;
        map = new GameMap();
        player = new Player2();
        player.initHero(this);
        party = new Player2[partySize];
        party[0] = player;
        // Map 0 is loaded here, and startNewGame loads it again on a fresh GameMap.
        map.loadMap(0);
        // Counts for the fixed-length pages: 0 main menu, 1 pause menu, 7 herb shop, 10 and 20
        // yes/no, 11 shop, 12 battle menu, 21 and 22 on/off.
        itemCounts[0] = mainMenuItems.length;
        itemCounts[1] = pauseMenuItems.length;
        itemCounts[7] = herbNames.length;
        itemCounts[10] = yesNoItems.length;
        itemCounts[12] = battleMenuItems.length;
        itemCounts[11] = shopMenuItems.length;
        itemCounts[20] = yesNoItems.length;
        itemCounts[21] = onOffItems.length;
        itemCounts[22] = onOffItems.length;
    }

    // ==================== 新游戏 ====================
    private void startNewGame()
    {
        // A fresh map, player, party, bag, herbs, quest and map changes replace the old ones, and
        // the loading flags are cleared for the next new game.
        loadingRequested = false;
        loadingDrawn = false;
        dirty = true;
        map = new GameMap();
        player = new Player2();
        player.resetAnim();
        player.initHero(this);
        partnerA = null;
        partnerB = null;
        party = new Player2[1];
        party[0] = player;
        partySize = 1;
        inventory.removeAllElements();
        herbCounts = new int[8];
        questTarget = -1;
        questRequired = 0;
        questKills = 0;
        highestKindMet = 0;
        questActive = false;
        // Ten empty slots for per-map change lists; saveGame writes -1 for every slot that is
        // still null.
        GameMap.mapObjects = new Vector[10];
        map.loadMap(0);
        // Loads the image set used for walking on the map; loadGame loads the same set.
        GameScreen.loadImages(1);
        if (soundOn) {
            sound.playMusic(0, -1);
        }
        // Runs the first line of stage 0 of map 0 and switches to state 4.
        startScript(0, 0);
    }

    // 第二名队员入队
    private void joinSecondMember()
    {
        // The second member is stored in partnerB, and party is rebuilt with two entries; the
        // setStats values are fixed for this member.
        partnerB = new Player2();
        partnerB.setStats(101, "\u5173\u7fbd", 0, 89, 73, 79, 1, 35, 75, 0);
        partySize = 2;
        party = new Player2[partySize];
        party[0] = player;
        party[1] = partnerB;
        // The newcomer takes its state from the player through copyFrom, the same call that case
        // 13 of runScript uses to bring followers along after a teleport.
        partnerB.copyFrom(player);
    }

    // 第三名队员入队
    private void joinThirdMember()
    {
        // The member order in party needs partnerB to be set first, both as party[1] and as the
        // copyFrom source, so joinSecondMember runs before this in loadGame.
        partnerA = new Player2();
        partnerA.setStats(102, "\u5f20\u8fbd", 0, 69, 77, 93, 1, 35, 115, 0);
        partySize = 3;
        party = new Player2[partySize];
        party[0] = player;
        party[1] = partnerB;
        party[2] = partnerA;
        partnerA.copyFrom(partnerB);
    }

    // ==================== 主循环 ====================
    public final void run()
    {
        // Fixed-rate loop: tick's run time is measured, and the thread sleeps for the rest of
        // frameDelay. For example, a 30 ms tick is followed by a 70 ms sleep; a tick of 100 ms or
        // more gets no sleep.
        while (running) {
            long frameStart = System.currentTimeMillis();
            if (updatePending) {
                tick();
            }
            long frameEnd;
            if ((frameEnd = System.currentTimeMillis()) - frameStart < frameDelay) {
                try {
                    synchronized (this) {
                        Thread.sleep(frameDelay - (frameEnd - frameStart));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached once running turns false from an exit menu row; the application is destroyed
        // from this thread.
        CGameApp.m_GameApp.destroyApp(false);
    }

    /**
     * One tick handles at most one key event, then the state update, then the title check, then a
     * screen flush, so a key's effect shows in the same tick's flush.
     */
    private void tick()
    {
        processKeys();
        updateState();
        switch (gameState) {
            case 1:
                // GameScreen.paintCount serves the splash and blinking effects as a frame counter.
                // Past 80 the splash has shown its four 20-frame phases and the main menu opens;
                // keyPressed can jump the counter ahead to shorten this.
                if (GameScreen.paintCount > 80) {
                    openMenu(0, true, true);
                }
                break;
            default:
                break;
        }
        CGameApp.m_GameApp.m_ui.flushScreen();
    }

    private void updateState()
    {
        switch (gameState) {
            case 2:
                // Followers move and encounters are rolled only while the player's state is 2.
                if (player.state == 2) {
                    // Followers form a chain: partnerB follows the player and partnerA follows
                    // partnerB.
                    if (partnerB != null) {
                        partnerB.followLeader(player);
                    }
                    if (partnerA != null) {
                        partnerA.followLeader(partnerB);
                    }
                    // Encounters are checked only while walking, at a tile centre, and outside the
                    // safe area of the map.
                    if (player.isWalking() && player.atTileCenter() && canEncounter()) {
                        int roll;
                        // roll is 0..99, and only 19 or 77 start a fight, which is 2 chances in
                        // 100 per check. Any other roll returns at once.
                        if ((roll = (random.nextInt() >>> 1) % 100) != 19 && roll != 77) {
                            return;
                        }
                        // Random fights load the battle images and use the map index as the enemy
                        // group, with the last argument true; scripted fights in runScript pass
                        // false.
                        GameScreen.loadImages(2);
                        battle = new BattleScreen(this, GameMap.mapIndex, player.level, true);
                        if (soundOn) {
                            sound.stopMusic();
                            sound.playMusic(1, -1);
                        }
                        battleCount++;
                        return;
                    }
                }
                break;
            case 4:
                runScript();
                return;
            case 5:
                // A script queued through setPendingScript starts while a menu is up; clearing the
                // queue right after keeps it from starting again on the next tick.
                if (pendingStage >= 0) {
                    startScript(pendingStage, pendingLine);
                    setPendingScript(-1, -1);
                    return;
                }
                break;
            case 6:
                // A finished battle is released and dropped once. gameState is tested again after
                // release: if it has become 4 a script keeps control, otherwise the map resumes.
                if (battle != null && battle.over) {
                    battle.release();
                    battle = null;
                    System.gc();
                    if (gameState != 4) {
                        gameState = 2;
                        return;
                    }
                }
                break;
            case 8:
                // startNewGame waits until paint has shown the loading screen at least once.
                if (loadingDrawn) {
                    startNewGame();
                }
                break;
            default:
                break;
        }
    }

    // 当前位置是否会遇敌 (城镇区域内不遇敌)
    private boolean canEncounter()
    {
        // Each map lists one rectangle where fights cannot start; map 2 has none, and maps above 4
        // never start random fights. Example: on map 0 the point (300, 200) lies inside 240..380
        // by 145..335, so no roll is made there.
        int x = player.mapX;
        int y = player.mapY;
        switch (GameMap.mapIndex) {
            case 0:
                if (inRect(x, y, 240, 145, 380, 335)) {
                    return false;
                }
                break;
            case 1:
                if (inRect(x, y, 95, 125, 415, 445)) {
                    return false;
                }
                break;
            case 2:
                break;
            case 3:
                if (inRect(x, y, 310, 70, 475, 240)) {
                    return false;
                }
                break;
            case 4:
                if (inRect(x, y, 270, 240, 385, 370)) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private static boolean inRect(int x, int y, int left, int top, int right, int bottom)
    {
        // The comparisons are strict, so a point on the border is outside: x = 240 with left = 240
        // is not in the rectangle.
        if (x > left && x < right && y > top && y < bottom) {
            return true;
        }
        return false;
    }

    // ==================== 脚本命令执行 ====================
    private void runScript()
    {
        // Executes the current script line, once per tick in state 4. Commands that call
        // nextScriptLine or startScript load another line, which runs on the following tick.
        // Commands 3, 4 and 7 change gameState and command 5 creates a battle, none of them
        // advancing the line. Command 2 and unknown numbers fall to the default and wait; a dialog
        // line advances on a key press through advanceDialog.
        switch (scriptCommand) {
            case 3:
                // Ends the script and returns to walking.
                gameState = 2;
                return;
            case 4:
                // Opens the page number given, such as 7, 10, 11 or 20, with a fresh cursor; that
                // page's confirm and back handling take over.
                openMenu(Integer.parseInt(scriptArgs[0]), true, true);
                return;
            case 5:
                {
                    int enemyGroup = Integer.parseInt(scriptArgs[0]);
                    // Scripted fight against the given enemy group at the player's level; here the
                    // battle images are loaded after the BattleScreen is created, the reverse of
                    // the random case.
                    battle = new BattleScreen(this, enemyGroup, player.level, false);
                    GameScreen.loadImages(2);
                    return;
                }
            case 6:
                {
                    int mapId = Integer.parseInt(scriptArgs[0]);
                    map.loadMap(mapId);
                    startScript(0, 0);
                    return;
                }
            case 7:
                gameState = 7;
                return;
            case 8:
                // Sets the speaker name shown above the dialog lines that follow.
                npcName = scriptArgs[0];
                nextScriptLine();
                return;
            case 9:
                {
                    // Arguments are tile index, ground, object and map. Map 0 edits the loaded map
                    // directly; map n edits the change list mapObjects[n - 1], updating the entry
                    // for this tile or appending one. Entries are {tile, ground, object, marker,
                    // eventId, eventArg}. Example: 120 3 5 2 sets ground 3 and object 5 for tile
                    // 120 in mapObjects[1].
                    int tile = Integer.parseInt(scriptArgs[0]);
                    int ground = Integer.parseInt(scriptArgs[1]);
                    int object = Integer.parseInt(scriptArgs[2]);
                    int mapId;
                    if ((mapId = Integer.parseInt(scriptArgs[3])) == 0) {
                        setTile(tile, ground, object);
                    } else {
                        Vector objects;
                        // If that map has no change list yet, nothing is recorded and the line
                        // still advances.
                        if ((objects = GameMap.mapObjects[mapId - 1]) != null) {
                            for (int i = 0; i < objects.size(); i++) {
                                int[] entry;
                                // When the tile is found, the entry is updated in place and the
                                // line advances; returning here keeps the shared nextScriptLine
                                // below from running a second time.
                                if ((entry = (int[]) objects.elementAt(i))[0] == tile) {
                                    entry[1] = ground;
                                    entry[2] = object;
                                    nextScriptLine();
                                    return;
                                }
                            }
                            // New entries start with no marker and no event.
                            objects.addElement(new int[] {tile, ground, object, 0, 0, 0});
                        }
                    }
                    nextScriptLine();
                    return;
                }
            case 10:
                {
                    // Same pattern as command 9, for the marker field at entry index 3; drawMap
                    // draws an arrow on tiles whose marker is above 0.
                    int tile = Integer.parseInt(scriptArgs[0]);
                    int marker = Integer.parseInt(scriptArgs[1]);
                    int mapId;
                    if ((mapId = Integer.parseInt(scriptArgs[2])) == 0) {
                        map.tiles[tile] = GameMap.setMarker(map.tiles[tile], marker);
                    } else {
                        Vector objects;
                        if ((objects = GameMap.mapObjects[mapId - 1]) != null) {
                            for (int i = 0; i < objects.size(); i++) {
                                int[] entry;
                                if ((entry = (int[]) objects.elementAt(i))[0] == tile) {
                                    entry[3] = marker;
                                    nextScriptLine();
                                    return;
                                }
                            }
                            objects.addElement(new int[] {tile, 0, 0, marker, 0, 0});
                        }
                    }
                    nextScriptLine();
                    return;
                }
            case 11:
                // Image index and tileClips frame of the icon in the dialog box.
                scriptIcon = Integer.parseInt(scriptArgs[0]);
                iconFrame = Integer.parseInt(scriptArgs[1]);
                nextScriptLine();
                return;
            case 12:
                {
                    // Maps 0 and 1 take the mode from the argument. Map 2 forces 4 and map 3
                    // forces 5 whatever the argument says, and other maps leave scriptMode
                    // unchanged.
                    switch (GameMap.mapIndex) {
                        case 0:
                        case 1:
                            scriptMode = Integer.parseInt(scriptArgs[0]);
                            break;
                        case 2:
                            scriptMode = 4;
                            break;
                        case 3:
                            scriptMode = 5;
                            break;
                        default:
                            break;
                    }
                    nextScriptLine();
                    return;
                }
            case 13:
                {
                    // Moves the player to a tile index and pulls the followers along in chain
                    // order, so they do not have to walk there.
                    int tile = Integer.parseInt(scriptArgs[0]);
                    player.moveToTile(tile);
                    if (partnerB != null) {
                        partnerB.copyFrom(player);
                    }
                    if (partnerA != null) {
                        partnerA.copyFrom(partnerB);
                    }
                    nextScriptLine();
                    return;
                }
            case 14:
                {
                    // Arguments are tile, eventId, eventArg and an optional map index that
                    // defaults to 0.
                    int tile = Integer.parseInt(scriptArgs[0]);
                    int eventId = Integer.parseInt(scriptArgs[1]);
                    int eventArg = Integer.parseInt(scriptArgs[2]);
                    int mapId = 0;
                    if (scriptArgs.length > 3) {
                        mapId = Integer.parseInt(scriptArgs[3]);
                    }
                    // These tile indices store the event in the change list mapObjects[mapId],
                    // indexed directly by mapId; every other tile gets it written into the packed
                    // tile value of the loaded map.
                    switch (tile) {
                        case 19:
                        case 147:
                        case 148:
                        case 216:
                        case 449:
                        case 450:
                            {
                                Vector objects = GameMap.mapObjects[mapId];
                                for (int i = 0; i < objects.size(); i++) {
                                    if (((int[]) objects.elementAt(i))[0] == tile) {
                                        ((int[]) objects.elementAt(i))[4] = eventId;
                                        ((int[]) objects.elementAt(i))[5] = eventArg;
                                        nextScriptLine();
                                        return;
                                    }
                                }
                                // After an append, break reaches the shared nextScriptLine, so the
                                // line advances once either way.
                                objects.addElement(new int[] {tile, 0, 0, 0, eventId, eventArg});
                                break;
                            }
                        default:
                            map.tiles[tile] = GameMap.setEventId(map.tiles[tile], eventId);
                            map.tiles[tile] = GameMap.setEventArg(map.tiles[tile], eventArg);
                            break;
                    }
                    nextScriptLine();
                    return;
                }
            case 15:
                // Stats are recalculated after the join so the new member gets level-based values;
                // recalcStats covers partySize members.
                joinSecondMember();
                nextScriptLine();
                recalcStats();
                return;
            case 16:
                joinThirdMember();
                nextScriptLine();
                recalcStats();
                return;
            case 17:
                // Jumps to the given stage of the current map at the given line.
                startScript(Integer.parseInt(scriptArgs[0]), Integer.parseInt(scriptArgs[1]));
                return;
            case 18:
                // Calls map.saveObjects, the same call saveGame makes before it serialises
                // mapObjects.
                map.saveObjects();
                nextScriptLine();
                return;
            case 19:
                // Sets the player's level cap from the argument; the cap is saved and loaded with
                // the game.
                player.levelCap = Integer.parseInt(scriptArgs[0]);
                nextScriptLine();
                break;
            default:
                break;
        }
    }

    // 移动摄像机, 超出地图时撤销该方向的移动
    public static void scrollCamera(int dx, int dy)
    {
        // Each axis is applied, then undone on its own if it leaves 0..map pixels minus screen
        // size, so a diagonal move at an edge still slides along the other axis. Example: a map 40
        // tiles wide is 640 pixels, and with a 176-pixel screen the limit is 464, so cameraX 460 +
        // 8 = 468 is undone and scrollDX becomes 0.
        int oldX = cameraX;
        int oldY = cameraY;
        cameraX += dx;
        cameraY += dy;
        if (cameraX < 0 || cameraX > 16 * GameMap.width - GameScreen.screenWidth) {
            cameraX -= dx;
        }
        if (cameraY < 0 || cameraY > 16 * GameMap.height - GameScreen.screenHeight) {
            cameraY -= dy;
        }
        // The deltas are differences in position, not the requested dx and dy, so drawMap shifts
        // the buffer by what really moved.
        scrollDX = cameraX - oldX;
        scrollDY = cameraY - oldY;
    }

    // ==================== 主渲染入口 ====================
    public final void paint(Graphics graphics)
    {
        // Draws the screen for gameState. drawMessages at the end overlays the current message in
        // every state except the loading frame of state 8, which returns before it.
        switch (gameState) {
            case 1:
                drawTitle(graphics);
                break;
            case 2:
                drawMap(graphics);
                graphics.setColor(-1);
                graphics.drawString("\u83dc\u5355", 3, GameScreen.screenHeight - 17, 20);
                break;
            case 3:
                drawPages(graphics, GameScreen.helpPages);
                break;
            case 4:
                drawScript(graphics);
                break;
            case 5:
                drawMenu(graphics);
                break;
            case 6:
                if (battle != null) {
                    battle.paint(graphics);
                }
                break;
            case 7:
                drawPages(graphics, GameScreen.endingPages);
                break;
            case 8:
                // Once a key is pressed on the intro pages, the next paint shows only the loading
                // screen and sets loadingDrawn for updateState.
                if (loadingRequested) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                    graphics.setColor(-1);
                    graphics.drawString("Loading...", GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 17);
                    loadingDrawn = true;
                    return;
                }
                drawPages(graphics, GameScreen.introPages);
                break;
            default:
                break;
        }
        drawMessages(graphics);
    }

    // 分页文字 (帮助等)
    private static void drawPages(Graphics graphics, String[][] pages)
    {
        // Pages come as arrays of lines, drawn 16 pixels apart from y 12; textPage must be a valid
        // page of the array passed.
        drawPanel(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        graphics.setColor(-1);
        for (int i = 0; i < pages[textPage].length; i++) {
            graphics.drawString(pages[textPage][i], 18, 12 + 16 * i, 20);
        }
        // An arrow that bobs by one pixel on alternate frames appears while a later page exists.
        if (textPage + 1 < pages.length) {
            GameScreen.drawImageClipped(graphics, GameScreen.images[0], GameScreen.screenWidth - 18, GameScreen.screenHeight - 15 + GameScreen.paintCount % 2,
                    GameScreen.uiClips[2][0], GameScreen.uiClips[2][1], GameScreen.uiClips[2][2], GameScreen.uiClips[2][3], 20, false);
        }
    }

    // 用图片数字右对齐绘制数值
    public static void drawNumber(Graphics graphics, int value, int x, int y, int image)
    {
        // Digits are right-aligned in 9-pixel cells: the last digit sits at x and each earlier one
        // 9 pixels further left. The outer loop over 0..9 matches each character once. Example:
        // 305 at x 100 puts 3 at 82, 0 at 91 and 5 at 100. A minus sign matches no digit and
        // leaves a gap.
        char[] digits = Integer.toString(value).toCharArray();
        for (int digit = 0; digit < 10; digit++) {
            for (int i = 0; i < digits.length; i++) {
                if (digit + 48 == digits[i]) {
                    GameScreen.drawImageClipped(graphics, GameScreen.images[image], x + 9 * (i - digits.length + 1), y, GameScreen.digitClips[digit][0],
                            GameScreen.digitClips[digit][1], GameScreen.digitClips[digit][2], GameScreen.digitClips[digit][3], 20, false);
                }
            }
        }
    }

    private static void drawTitle(Graphics graphics)
    {
        // Four splash phases of 20 frames each are chosen by paintCount over a white background,
        // and the prompt blinks on for 2 of every 4 frames. From frame 80 only the background is
        // drawn until tick opens the main menu.
        graphics.setColor(-1);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (GameScreen.paintCount < 20) {
            graphics.drawImage(GameScreen.images[1], GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, 3);
            if (GameScreen.paintCount % 4 < 2) {
                GameScreen.drawOutlinedString(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameScreen.screenWidth / 2, 170, 17, 0, 16777215);
                return;
            }
        } else if (GameScreen.paintCount < 40) {
            graphics.drawImage(GameScreen.images[3], 2, 2, 20);
            graphics.drawImage(GameScreen.images[2], GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 3);
            if (GameScreen.paintCount % 4 < 2) {
                GameScreen.drawOutlinedString(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameScreen.screenWidth / 2, 170, 17, 0, 16777215);
                return;
            }
        } else if (GameScreen.paintCount < 60) {
            graphics.drawImage(GameScreen.images[4], GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 20, 17);
            if (GameScreen.paintCount % 4 < 2) {
                GameScreen.drawOutlinedString(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameScreen.screenWidth / 2, 170, 17, 0, 16777215);
                return;
            }
        } else if (GameScreen.paintCount < 80) {
            graphics.drawImage(GameScreen.images[5], 0, 0, 20);
            if (GameScreen.paintCount % 4 < 2) {
                GameScreen.drawOutlinedString(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameScreen.screenWidth / 2, 170, 17, 0, 16777215);
            }
        }
    }

    // ==================== 地图绘制 ====================
    private void drawMap(Graphics graphics)
    {
        // Visible tile range, with the end exclusive and rounded up. Example: cameraX 20 and a
        // 176-pixel screen give columns 1 up to 13, since (20 + 176 + 15) / 16 = 13.
        int startCol = cameraX / 16;
        int endCol = (cameraX + GameScreen.screenWidth + 16 - 1) / 16;
        int startRow = cameraY / 16;
        int endRow = (cameraY + GameScreen.screenHeight + 16 - 1) / 16;
        // Maps 0..4 use sheet 1; later maps use sheet 5, with ground indices offset by 111 in
        // tileClips.
        int tileSheet = 1;
        if (GameMap.mapIndex > 4) {
            tileSheet = 5;
        }
        // Full repaint of the ground layer. drawMap does not clear dirty, so this path repeats on
        // every frame while dirty stays true.
        if (dirty) {
            for (int row = startRow; row < endRow; row++) {
                for (int col = startCol; col < endCol; col++) {
                    int ground = GameMap.getGroundTile(map.tiles[row * GameMap.width + col]);
                    if (GameMap.mapIndex > 4) {
                        ground += 111;
                    }
                    GameScreen.drawImageClipped(bufferGraphics, GameScreen.images[tileSheet], col * 16 - cameraX, row * 16 - cameraY, GameScreen.tileClips[ground][0],
                            GameScreen.tileClips[ground][1], GameScreen.tileClips[ground][2], GameScreen.tileClips[ground][3], 20, false);
                }
            }
        } else {
            // 只补画滚动露出的两行/两列
            Image image;
            (image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight)).getGraphics().drawImage(buffer, -scrollDX, -scrollDY, 20);
            // The old buffer has been copied into a new image shifted against the scroll, so
            // on-screen tiles keep their place; the new image becomes the buffer.
            buffer = image;
            bufferGraphics = buffer.getGraphics();
            bufferGraphics.drawImage(buffer, 0, 0, 20);
            // Only one direction is repainted per frame, and horizontal scrolling is checked
            // first. Two columns or rows along the exposed edge are redrawn, which covers a strip
            // narrower than two tiles.
            if (scrollDX < 0) {
                for (int row = startRow; row < endRow; row++) {
                    for (int col = startCol; col < startCol + 2; col++) {
                        int ground = GameMap.getGroundTile(map.tiles[row * GameMap.width + col]);
                        if (GameMap.mapIndex > 4) {
                            ground += 111;
                        }
                        GameScreen.drawImageClipped(bufferGraphics, GameScreen.images[tileSheet], col * 16 - cameraX, row * 16 - cameraY, GameScreen.tileClips[ground][0],
                                GameScreen.tileClips[ground][1], GameScreen.tileClips[ground][2], GameScreen.tileClips[ground][3], 20, false);
                    }
                }
            } else if (scrollDX > 0) {
                for (int row = startRow; row < endRow; row++) {
                    for (int col = endCol - 2; col < endCol; col++) {
                        int ground = GameMap.getGroundTile(map.tiles[row * GameMap.width + col]);
                        if (GameMap.mapIndex > 4) {
                            ground += 111;
                        }
                        GameScreen.drawImageClipped(bufferGraphics, GameScreen.images[tileSheet], col * 16 - cameraX, row * 16 - cameraY, GameScreen.tileClips[ground][0],
                                GameScreen.tileClips[ground][1], GameScreen.tileClips[ground][2], GameScreen.tileClips[ground][3], 20, false);
                    }
                }
            } else if (scrollDY < 0) {
                for (int col = startCol; col < endCol; col++) {
                    for (int row = startRow; row < startRow + 2; row++) {
                        int ground = GameMap.getGroundTile(map.tiles[row * GameMap.width + col]);
                        if (GameMap.mapIndex > 4) {
                            ground += 111;
                        }
                        GameScreen.drawImageClipped(bufferGraphics, GameScreen.images[tileSheet], col * 16 - cameraX, row * 16 - cameraY, GameScreen.tileClips[ground][0],
                                GameScreen.tileClips[ground][1], GameScreen.tileClips[ground][2], GameScreen.tileClips[ground][3], 20, false);
                    }
                }
            } else if (scrollDY > 0) {
                for (int col = startCol; col < endCol; col++) {
                    for (int row = endRow - 2; row < endRow; row++) {
                        int ground = GameMap.getGroundTile(map.tiles[row * GameMap.width + col]);
                        if (GameMap.mapIndex > 4) {
                            ground += 111;
                        }
                        GameScreen.drawImageClipped(bufferGraphics, GameScreen.images[tileSheet], col * 16 - cameraX, row * 16 - cameraY, GameScreen.tileClips[ground][0],
                                GameScreen.tileClips[ground][1], GameScreen.tileClips[ground][2], GameScreen.tileClips[ground][3], 20, false);
                    }
                }
            }
            // With the deltas zeroed, the next frame shifts by nothing and repaints no edge unless
            // the camera moves again.
            scrollDX = 0;
            scrollDY = 0;
        }
        // The finished ground layer goes to the screen; objects, markers and avatars are drawn
        // straight on top each frame.
        graphics.drawImage(buffer, 0, 0, 20);
        // 各队员所在的行, 画完该行物件后再画角色
        int playerRow;
        // Row whose objects are drawn just before this avatar, from its y: (mapY + 21) / 16 - 1,
        // clamped at 0. Example: mapY 40 gives 61 / 16 - 1 = 2. Objects in later rows are drawn
        // after the avatar and cover it.
        if ((playerRow = (player.mapY + 21) / 16 - 1) < 0) {
            playerRow = 0;
        }
        int partnerARow = 0;
        if (partnerA != null && (partnerARow = (partnerA.mapY + 21) / 16 - 1) < 0) {
            partnerARow = 0;
        }
        int partnerBRow = 0;
        if (partnerB != null && (partnerBRow = (partnerB.mapY + 21) / 16 - 1) < 0) {
            partnerBRow = 0;
        }
        for (int row = startRow; row < endRow; row++) {
            for (int col = startCol; col < endCol; col++) {
                int sheet = 1;
                // Object layer of the tile; 0 means no object.
                int object = GameMap.getObjectTile(map.tiles[row * GameMap.width + col]);
                if (GameMap.mapIndex > 4) {
                    sheet = 5;
                    // On maps above 4, objects 1..18 come from the tile range offset by 111.
                    if (object > 0 && object < 19) {
                        object += 111;
                    }
                }
                if (object > 0) {
                    // Objects are centred on the tile horizontally and sit on its bottom edge.
                    // Example: a clip 32 wide and 24 high at column 3 with cameraX 0 goes to x 48
                    // + 8 - 16 = 40, and y is row * 16 - 8.
                    int drawX = col * 16 - cameraX + 8 - (GameScreen.tileClips[object][2] >> 1);
                    int drawY = row * 16 - cameraY + 16 - GameScreen.tileClips[object][3];
                    // Sheet choice: 86..110 come from sheet 3, with 86 and 87 moved to sheet 2 by
                    // the next switch; 84 is nudged 2 pixels right.
                    if (object > 85 && object < 111) {
                        sheet = 3;
                    }
                    switch (object) {
                        case 84:
                            drawX += 2;
                            break;
                        case 86:
                        case 87:
                            sheet = 2;
                            break;
                        default:
                            break;
                    }
                    switch (object) {
                        case 59:
                        case 60:
                        case 82:
                        case 83:
                        case 84:
                            {
                                // Objects 59, 60, 82, 83 and 84 are also queued in overlaySlots,
                                // so they are drawn a second time after the avatars. Slots are
                                // taken from the last one down; when all 15 are in use the object
                                // is drawn only once. Example: object 59 at x 40, y 100 is stored
                                // as 59 | 40 << 8 | 100 << 20.
                                int slot = overlaySlots.length - 1;
                                while (true) {
                                    if (slot < 0) {
                                        break;
                                    }
                                    if (overlaySlots[slot] == 0) {
                                        overlaySlots[slot] = overlaySlots[slot] & ~0xff | object;
                                        overlaySlots[slot] = overlaySlots[slot] & ~0xfff00 | drawX << 8;
                                        overlaySlots[slot] = overlaySlots[slot] & 0xfffff | drawY << 20;
                                        break;
                                    }
                                    slot--;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // Every object is drawn here first, in row order.
                    GameScreen.drawImageClipped(graphics, GameScreen.images[sheet], drawX, drawY, GameScreen.tileClips[object][0], GameScreen.tileClips[object][1],
                            GameScreen.tileClips[object][2], GameScreen.tileClips[object][3], 20, false);
                }
                // Tiles with a marker above 0 get the bobbing arrow clip at their top-left corner.
                if (GameMap.getMarker(map.tiles[row * GameMap.width + col]) > 0) {
                    GameScreen.drawImageClipped(graphics, GameScreen.images[0], col * 16 - cameraX, row * 16 - cameraY + GameScreen.paintCount % 2, GameScreen.uiClips[2][0],
                            GameScreen.uiClips[2][1], GameScreen.uiClips[2][2], GameScreen.uiClips[2][3], 20, false);
                }
            }
            // Avatars follow the objects of their own row in the order partnerA, partnerB, player,
            // so the player is drawn over followers on the same row.
            if (partnerA != null && row == partnerARow) {
                partnerA.drawAvatar(graphics);
            }
            if (partnerB != null && row == partnerBRow) {
                partnerB.drawAvatar(graphics);
            }
            if (row == playerRow) {
                player.drawAvatar(graphics);
            }
        }
        // Queued objects are drawn from sheet 1 and their slots cleared, which leaves the array
        // empty for the next frame.
        for (int slot = overlaySlots.length - 1; slot >= 0; slot--) {
            if (overlaySlots[slot] > 0) {
                GameScreen.drawImageClipped(graphics, GameScreen.images[1], (overlaySlots[slot] & 0xfff00) >>> 8, (overlaySlots[slot] & ~0xfffff) >>> 20,
                        GameScreen.tileClips[overlaySlots[slot] & 0xff][0], GameScreen.tileClips[overlaySlots[slot] & 0xff][1],
                        GameScreen.tileClips[overlaySlots[slot] & 0xff][2], GameScreen.tileClips[overlaySlots[slot] & 0xff][3], 20, false);
            }
            overlaySlots[slot] = 0;
        }
    }

    private void drawScript(Graphics graphics)
    {
        // Only dialog lines draw anything in state 4; for other commands the frame shows nothing
        // new apart from messages.
        if (scriptCommand == 2) {
            drawMap(graphics);
            drawDialog(graphics);
        }
    }

    public final void startScript(int stage, int line)
    {
        // The file comes from two tables: stageResources[map][stage] is an index into
        // resourcePaths. Example: map 1, stage 2 gives index 11, which is /res/xc/cm1.gsd.
        // gameState becomes 4 after the line is loaded, and runScript handles the line on a later
        // update.
        stageIndex = stage;
        scriptLine = line;
        loadScriptLine(resourcePaths[stageResources[GameMap.mapIndex][stage]]);
        gameState = 4;
    }

    private void setTile(int tile, int ground, int object)
    {
        // Both fields go into the same packed int, so each setter receives the value produced by
        // the one before.
        map.tiles[tile] = GameMap.setGroundTile(map.tiles[tile], ground);
        map.tiles[tile] = GameMap.setObjectTile(map.tiles[tile], object);
    }

    // ==================== 输入处理 ====================
    private void processKeys()
    {
        // Handles at most one event per tick: type 1 is a press and type 2 a release, and
        // popKeyEvent clears the slot and advances head.
        if (keyHead != keyTail) {
            if (keyEvents[keyHead] == 1) {
                keyPressed(keyArgs[keyHead]);
                popKeyEvent(true);
                return;
            }
            if (keyEvents[keyHead] == 2) {
                keyReleased(keyArgs[keyHead]);
                popKeyEvent(true);
            }
        }
    }

    private void keyPressed(int key)
    {
        switch (gameState) {
            case 1:
                // On the title splash a key skips to the start of the next 20-frame phase; in the
                // last phase it opens the main menu.
                if (GameScreen.paintCount < 20) {
                    GameScreen.paintCount = 20;
                    return;
                }
                if (GameScreen.paintCount < 40) {
                    GameScreen.paintCount = 40;
                    return;
                }
                if (GameScreen.paintCount < 60) {
                    GameScreen.paintCount = 60;
                    return;
                }
                openMenu(0, true, true);
                return;
            case 2:
                mapKeyPressed(key);
                return;
            case 3:
                // Key 7 leaves the help pages and resets the page. Key 2 cycles forward 0, 1, 2, 0
                // and key 1 cycles backward. This assumes GameScreen.helpPages holds three pages.
                if (key == 7) {
                    textPage = 0;
                    openMenu(0, false, true);
                    return;
                }
                if (key == 2) {
                    if (textPage == 1) {
                        textPage = 2;
                        return;
                    }
                    if (textPage == 2) {
                        textPage = 0;
                        return;
                    }
                    textPage = 1;
                    return;
                }
                if (key == 1) {
                    if (textPage == 1) {
                        textPage = 0;
                        return;
                    }
                    if (textPage == 2) {
                        textPage = 1;
                        return;
                    }
                    textPage = 2;
                }
                break;
            case 4:
                scriptKeyPressed(key);
                return;
            case 5:
                menuKeyPressed(key);
                return;
            case 6:
                if (battle != null) {
                    battle.handleKey(key);
                    return;
                }
                break;
            case 7:
                // Key 7 leaves the ending pages for the main menu; it reloads image set 0 and sets
                // dirty so the next map frame is repainted whole.
                if (key == 7) {
                    GameScreen.loadImages(0);
                    dirty = true;
                    openMenu(0, true, true);
                    return;
                }
                break;
            case 8:
                // Any key on the intro pages asks for the loading screen; the load itself waits
                // until paint has shown it.
                loadingRequested = true;
                return;
            default:
                break;
        }
    }

    private void mapKeyPressed(int key)
    {
        // Key 6 opens the pause menu; every other key goes to the player.
        switch (key) {
            case 6:
                openMenu(1, true, true);
                return;
            default:
                player.onAction(key);
                return;
        }
    }

    private void scriptKeyPressed(int key)
    {
        // The key value is ignored: any key advances a dialog line.
        advanceDialog();
    }

    private void keyReleased(int key)
    {
        if (player != null) {
            player.resetState(key);
        }
    }

    // ==================== 存档 ====================
    public final boolean saveGame()
    {
        // The loaded map's changes are put into mapObjects first, so the change lists written
        // below include them.
        map.saveObjects();
        try {
            // Fields are written in a fixed order that loadGame reads back in the same order: map,
            // money, position, experience and level data, party, bag, herbs, quest, then the ten
            // change lists.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(stream)).writeInt(GameMap.mapIndex);
            out.writeInt(player.money);
            // The position is stored as a tile index: row (y + 19) / 16, column (x + 8) / 16. With
            // x 40, y 45 and a width of 30 that is 4 * 30 + 3 = 123. loadGame passes it to
            // player.moveToTile.
            out.writeInt((player.mapY + 19) / 16 * GameMap.width + (player.mapX + 8) / 16);
            out.writeInt(player.exp);
            out.writeInt(player.level);
            out.writeInt(player.levelCap);
            out.writeInt(player.expNext);
            out.writeInt(partySize);
            // For each member: hp and power, then five slot records, each being the slot number
            // followed by name, value and rarity, or -1 for an empty slot.
            for (int i = 0; i < partySize; i++) {
                out.writeInt(party[i].hp);
                out.writeInt(party[i].power);
                for (int slot = 0; slot < 5; slot++) {
                    if (party[i].equipment[slot] != null) {
                        out.writeInt(slot);
                        out.writeUTF(party[i].equipment[slot].name);
                        out.writeInt(party[i].equipment[slot].value);
                        out.writeInt(party[i].equipment[slot].rarity);
                    } else {
                        out.writeInt(-1);
                    }
                }
            }
            out.writeInt(inventory.size());
            for (int i = 0; i < inventory.size(); i++) {
                out.writeUTF(((Equipment) inventory.elementAt(i)).name);
                out.writeInt(((Equipment) inventory.elementAt(i)).value);
                out.writeInt(((Equipment) inventory.elementAt(i)).rarity);
            }
            // All eight herb counts are written, matching the fixed size of herbCounts.
            for (int i = 0; i < herbCounts.length; i++) {
                out.writeInt(herbCounts[i]);
            }
            out.writeInt(questTarget);
            out.writeInt(questRequired);
            out.writeInt(questKills);
            out.writeInt(highestKindMet);
            out.writeBoolean(questActive);
            for (int i = 0; i < GameMap.mapObjects.length; i++) {
                // A list is written as its size followed by six ints per entry; -1 stands for a
                // list that does not exist.
                if (GameMap.mapObjects[i] != null) {
                    out.writeInt(GameMap.mapObjects[i].size());
                    for (int j = 0; j < GameMap.mapObjects[i].size(); j++) {
                        int[] entry = (int[]) GameMap.mapObjects[i].elementAt(j);
                        out.writeInt(entry[0]);
                        out.writeInt(entry[1]);
                        out.writeInt(entry[2]);
                        out.writeInt(entry[3]);
                        out.writeInt(entry[4]);
                        out.writeInt(entry[5]);
                    }
                } else {
                    out.writeInt(-1);
                }
            }
            byte[] data = stream.toByteArray();
            // 先删除旧存档, 再写入唯一一条记录
            RecordStore.openRecordStore("sg", true).closeRecordStore();
            RecordStore.deleteRecordStore("sg");
            // In a freshly created store the first added record gets ID 1, which is the ID
            // loadGame reads.
            RecordStore newStore = RecordStore.openRecordStore("sg", true);
            try {
                newStore.addRecord(data, 0, data.length);
            } finally {
                newStore.closeRecordStore();
            }
            stream.close();
            out.close();
            return true;
        } catch (Exception ex) {
            // Any failure returns false, and pauseMenuConfirm then shows its failure message; the
            // saveObjects call at the start has already run.
            ex.printStackTrace();
            return false;
        }
    }

    private boolean loadGame()
    {
        RecordStore store;
        byte[] record;
        try {
            // Opening with createIfNecessary set to false throws when no save exists, and
            // mainMenuConfirm then shows its message.
            record = (store = RecordStore.openRecordStore("sg", false)).getRecord(1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream in;
            // The map is loaded before the position is read, because moveToTile takes a tile index
            // on that map.
            GameMap.mapIndex = (in = new DataInputStream(stream)).readInt();
            map.loadMap(GameMap.mapIndex);
            player.money = in.readInt();
            player.moveToTile(in.readInt());
            player.exp = in.readInt();
            player.level = in.readInt();
            player.levelCap = in.readInt();
            player.expNext = in.readInt();
            int savedPartySize = in.readInt();
            party = new Player2[1];
            party[0] = player;
            // A game played before this load may have had partners: the party starts alone, and
            // the join methods rebuild party and set partySize, so the hp and power loop below
            // reads exactly the saved number of members.
            partySize = 1;
            partnerA = null;
            partnerB = null;
            if (savedPartySize > 1) {
                joinSecondMember();
            }
            if (savedPartySize > 2) {
                joinThirdMember();
            }
            for (int i = 0; i < partySize; i++) {
                party[i].hp = in.readInt();
                party[i].power = in.readInt();
                for (int slot = 0; slot < 5; slot++) {
                    int savedSlot;
                    // Slots are read in order 0..4; the stored slot number only tells a filled
                    // slot from an empty one.
                    if ((savedSlot = in.readInt()) >= 0) {
                        party[i].equipment[slot] = new Equipment(in.readUTF());
                        party[i].equipment[slot].value = in.readInt();
                        party[i].equipment[slot].rarity = in.readInt();
                    } else {
                        party[i].equipment[slot] = null;
                    }
                }
            }
            int itemCount = in.readInt();
            inventory.removeAllElements();
            for (int i = 0; i < itemCount; i++) {
                Equipment item;
                (item = new Equipment(in.readUTF())).value = in.readInt();
                item.rarity = in.readInt();
                // Items go through addItem without a message, so more than 20 saved items would
                // not all be restored.
                addItem(item, false);
            }
            for (int i = 0; i < herbCounts.length; i++) {
                herbCounts[i] = in.readInt();
            }
            questTarget = in.readInt();
            questRequired = in.readInt();
            questKills = in.readInt();
            highestKindMet = in.readInt();
            questActive = in.readBoolean();
            for (int i = 0; i < GameMap.mapObjects.length; i++) {
                int objectCount;
                // -1 marks a map with no change list.
                if ((objectCount = in.readInt()) >= 0) {
                    GameMap.mapObjects[i] = new Vector(9, 2);
                    for (int j = 0; j < objectCount; j++) {
                        int[] entry = {in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                                in.readInt(), in.readInt()};
                        GameMap.mapObjects[i].addElement(entry);
                    }
                } else {
                    GameMap.mapObjects[i] = null;
                }
            }
            // The current map's change list is passed to the player once every list has been read.
            player.applyTileEffects(GameMap.mapObjects[GameMap.mapIndex]);
            in.close();
            stream.close();
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // Stats are recomputed after hp and power are restored, so the loaded values are clamped to
        // the new maxima.
        recalcStats();
        // Back to the map with the walking images, music if it is enabled, and a full ground
        // repaint.
        GameScreen.loadImages(1);
        if (soundOn) {
            sound.playMusic(0, -1);
        }
        gameState = 2;
        dirty = true;
        return true;
    }

    // ==================== 按键事件队列 ====================
    public static void postKeyEvent(int type, int key)
    {
        keyEvents[keyTail] = type;
        keyArgs[keyTail] = key;
        keyTail++;
        if (keyTail > keyEvents.length - 1) {
            keyTail = 0;
        }
        // 队列满时丢弃最旧的事件
        if (keyTail == keyHead) {
            // Example: with head 3 and tail 2, writing moves tail to 3, which equals head, so head
            // moves to 4 and the oldest event is lost.
            keyHead++;
            if (keyHead > keyEvents.length - 1) {
                keyHead = 0;
            }
        }
    }

    private static void popKeyEvent(boolean advance)
    {
        // An empty slot (type 0) is left alone, and head moves only when advance is true.
        if (keyEvents[keyHead] != 0) {
            keyEvents[keyHead] = 0;
            if (advance) {
                keyHead++;
                if (keyHead > keyEvents.length - 1) {
                    keyHead = 0;
                }
            }
        }
    }

    // ==================== 屏幕消息 ====================
    public static void showMessage(String text)
    {
        // Looks for a free slot starting with the one after messageHead and wrapping, so messages
        // queue in order behind the one on screen. Example: with head 2 it tries 3, 4, 5, 0, 1 and
        // then 2. If all six slots are taken the text is dropped.
        int index = messageHead;
        for (int i = 0; i < messages.length; i++) {
            index++;
            if (index >= messages.length) {
                index = 0;
            }
            if (messages[index] == null) {
                messages[index] = text;
                return;
            }
        }
    }

    private static void drawMessages(Graphics graphics)
    {
        // The Graphics font in effect on entry is saved here and restored at the end.
        Font font = graphics.getFont();
        // A message stays up for 8 frames from messageTimer. After that its slot is cleared and
        // head moves on by one slot per frame, and the timer restarts only when the new head slot
        // holds text.
        if (messageTimer + 8 > GameScreen.paintCount) {
            if (messages[messageHead] != null) {
                // Panel width follows the text, with 11 pixels of margin on each side of the
                // centred string.
                int stringWidth = GameScreen.font.stringWidth(messages[messageHead]);
                drawPanel(graphics, (GameScreen.screenWidth >> 1) - (stringWidth >> 1) - 11, 12, stringWidth + 22, 30, true);
                graphics.setColor(16777215);
                graphics.drawString(messages[messageHead], GameScreen.screenWidth >> 1, 18, 17);
            }
        } else {
            messages[messageHead] = null;
            messageHead++;
            if (messageHead >= messages.length) {
                messageHead = 0;
            }
            if (messages[messageHead] != null) {
                messageTimer = GameScreen.paintCount;
            }
        }
        graphics.setFont(font);
    }

    // ==================== 脚本读取 ====================
    // 脚本文件为 UTF-16BE, 读取第 scriptLine 行
    private void loadScriptLine(String path)
    {
        // The line buffer is 60 bytes, or 30 UTF-16 characters. It is reused without clearing, so
        // parsing depends on the carriage return at the end of the line rather than on the buffer
        // length.
        byte[] line = new byte[60];
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        try {
            // Skips the first two bytes of the file before the first line.
            stream.skip(2L);
            int lineNo = 0;
            while (true) {
                // Bytes are read until a 0x00 0x0A pair, the big-endian newline. A fill of 60
                // bytes without one counts as a line of its own, so a line of more than 30
                // characters shifts the numbering of later lines.
                for (int i = 0; i < line.length; i++) {
                    line[i] = stream.readByte();
                    if (line[i] == 10 && line[i - 1] == 0) {
                        break;
                    }
                }
                // Lines before the wanted one are read and discarded; nextScriptLine reopens the
                // file, so reaching line n costs n line reads.
                if (lineNo == scriptLine) {
                    char[] chars = new char[line.length / 2];
                    for (int i = 0; i < line.length / 2; i++) {
                        // Characters are big-endian pairs: the high byte is shifted left and the
                        // low byte masked to drop its sign. Example: 00 33 00 0D 00 0A decodes to
                        // 3, carriage return and newline, which parses as command 3 with no
                        // arguments.
                        chars[i] = (char) (line[2 * i] << 8 | line[2 * i + 1] & 0xff);
                    }
                    parseScriptLine(chars);
                    resourceAsStream.close();
                    return;
                }
                lineNo++;
            }
        } catch (Exception ex) {
            // Reading past the end of the file throws and lands here, leaving the script state as
            // it was.
            ex.printStackTrace();
            return;
        }
    }

    // 按空格拆分: 第一项为命令, 其余为参数
    private static void parseScriptLine(char[] chars)
    {
        // Two passes run over the characters up to the carriage return: the first counts spaces to
        // size the array, the second cuts at each space. Example: 9 120 3 5 0 followed by a
        // carriage return has four spaces, so five parts, command 9 and arguments 120, 3, 5 and 0.
        // Two spaces in a row give an empty argument.
        int start = 0;
        int spaces = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                spaces++;
            } else if (chars[i] == '\r') {
                break;
            }
        }
        String[] parts = new String[spaces + 1];
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                parts[count++] = new String(chars, start, i - start);
                start = i + 1;
            } else if (chars[i] == '\r') {
                parts[count] = new String(chars, start, i - start);
                break;
            }
        }
        // The first part has to be a number; otherwise parseInt throws, and the exception reaches
        // the handler in loadScriptLine.
        scriptCommand = Integer.parseInt(parts[0]);
        scriptArgs = new String[parts.length - 1];
        for (int i = 1; i < parts.length; i++) {
            scriptArgs[i - 1] = parts[i];
        }
    }

    private void advanceDialog()
    {
        // Only dialog lines advance on a key press; other commands move on by themselves in
        // runScript.
        if (scriptCommand == 2) {
            nextScriptLine();
        }
    }

    private void nextScriptLine()
    {
        // Steps to the next line of the same file, which is reread from its start.
        scriptLine++;
        loadScriptLine(resourcePaths[stageResources[GameMap.mapIndex][stageIndex]]);
    }

    private void drawDialog(Graphics graphics)
    {
        // Fixed layout at the bottom of the screen: a framed icon box at (12, 151), the speaker
        // name beside it, and one text row per argument, 18 pixels apart from y 170.
        graphics.setColor(0);
        graphics.drawRoundRect(12, 151, 18, 16, 2, 2);
        graphics.setColor(-1);
        graphics.fillRoundRect(13, 152, 17, 15, 2, 2);
        GameScreen.drawImageClipped(graphics, GameScreen.images[scriptIcon], 14, 153, GameScreen.tileClips[iconFrame][0], GameScreen.tileClips[iconFrame][1],
                GameScreen.tileClips[iconFrame][2], GameScreen.tileClips[iconFrame][3], 20, false);
        GameScreen.drawOutlinedString(graphics, npcName, 35, 152, 20, 0, -1);
        for (int i = 0; i < scriptArgs.length; i++) {
            if (scriptArgs[i] != null) {
                GameScreen.drawOutlinedString(graphics, scriptArgs[i], 14, 170 + 18 * i, 20, 0, -1);
            }
        }
    }

    // ==================== 菜单 ====================
    public final void openMenu(int page, boolean reset, boolean show)
    {
        // With show false the page changes without entering state 5. reset puts the page's cursor
        // and scroll at 0; the back paths pass false, so a parent page keeps its cursor.
        if (show) {
            gameState = 5;
        }
        this.currentPage = page;
        if (reset) {
            cursorPos[page] = 0;
            scrollOffsets[page] = 0;
        }
    }

    private void setPendingScript(int stage, int line)
    {
        this.pendingStage = stage;
        this.pendingLine = line;
    }

    private void applyMusicToggle()
    {
        // Row 0 turns music on and restarts track 0, and row 1 stops it; choosing the current
        // setting does nothing. The page stays open.
        switch (cursorPos[21]) {
            case 0:
                if (!soundOn) {
                    soundOn = true;
                    sound.playMusic(0, -1);
                    return;
                }
                break;
            case 1:
                if (soundOn) {
                    soundOn = false;
                    sound.stopMusic();
                }
                break;
            default:
                break;
        }
    }

    private void applyMusicSetting()
    {
        // The main-menu version only sets the flag; music then starts in startNewGame or loadGame
        // when it is on.
        switch (cursorPos[22]) {
            case 0:
                soundOn = true;
                return;
            case 1:
                soundOn = false;
                break;
            default:
                break;
        }
    }

    private void menuKeyPressed(int key)
    {
        // Keys: 1 up, 2 down, 6 or 18 confirm, 7 back, and 12 unequips on the equipment list page.
        switch (key) {
            case 1:
                cursorUp();
                return;
            case 2:
                cursorDown();
                return;
            case 6:
            case 18:
                menuConfirm();
                return;
            case 7:
                menuBack();
                return;
            case 12:
                switch (currentPage) {
                    case 17:
                        // 卸下当前装备
                        if (party[equipMember].equipment[equipSlot] != null) {
                            // The removed item goes to the end of the bag and the slot is cleared;
                            // stats are recalculated when page 17 is left through menuBack.
                            inventory.addElement(party[equipMember].equipment[equipSlot]);
                        }
                        party[equipMember].equipment[equipSlot] = null;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final void cursorUp()
    {
        // Wraps from the top to the last row. Example: with 5 rows, cursor 0 goes to 4. With no
        // rows the result is clamped to 0.
        cursorPos[currentPage]--;
        if (cursorPos[currentPage] < 0) {
            cursorPos[currentPage] = itemCounts[currentPage] - 1;
            if (cursorPos[currentPage] < 0) {
                cursorPos[currentPage] = 0;
            }
        }
    }

    public final void cursorDown()
    {
        // Wraps past the last row to 0; with no rows the cursor stays at 0.
        cursorPos[currentPage]++;
        if (cursorPos[currentPage] >= itemCounts[currentPage]) {
            cursorPos[currentPage] = 0;
        }
    }

    private void menuConfirm()
    {
        // Routes confirm by page; pages without a case here ignore it.
        switch (currentPage) {
            case 0:
                mainMenuConfirm();
                return;
            case 1:
                pauseMenuConfirm();
                return;
            case 3:
                equipMenuConfirm();
                return;
            case 6:
                // selectHerb returns a herbCounts index, or -1 when nothing can be used.
                herbIndex = selectHerb();
                if (herbIndex < 0) {
                    return;
                }
                // 全体恢复的药品直接生效
                if (herbIndex > 1) {
                    // Herbs 2 and 3 heal every member by a percentage of max HP, clamped. Example:
                    // max HP 200 and herb 2 (30) give +60. Herbs 0 and 1 open page 16 to pick one
                    // member.
                    for (int i = 0; i < partySize; i++) {
                        int heal = herbHeal[herbIndex];
                        party[i].hp += party[i].maxHp * heal / 100;
                        if (party[i].hp > party[i].maxHp) {
                            party[i].hp = party[i].maxHp;
                        }
                    }
                    herbCounts[herbIndex]--;
                    showMessage("\u6240\u6709\u4ebaHP\u589e\u52a0");
                    return;
                }
                itemCounts[16] = partySize;
                openMenu(16, true, true);
                return;
            case 7:
                buyHerb();
                return;
            case 10:
                questDialogConfirm();
                return;
            case 11:
                shopConfirm();
                return;
            case 13:
                openEquipList(0, cursorPos[13]);
                return;
            case 14:
                openEquipList(1, cursorPos[14]);
                return;
            case 15:
                openEquipList(2, cursorPos[15]);
                return;
            case 16:
                useHerbOnMember();
                return;
            case 17:
                equipSelected();
                return;
            case 19:
                sellItem();
                return;
            case 20:
                confirmInnRest();
                break;
            case 21:
                applyMusicToggle();
                return;
            case 22:
                applyMusicSetting();
                return;
            default:
                break;
        }
    }

    // 客栈休息
    private void confirmInnRest()
    {
        // innCost is computed in drawInn, so this uses the value from the last drawn frame.
        // Either answer returns to the map.
        if (cursorPos[currentPage] == 0) {
            // Example: two hurt members make innCost 200; with less money than that nothing heals
            // and a message is shown.
            if (player.money >= innCost) {
                for (int i = 0; i < partySize; i++) {
                    party[i].hp = party[i].maxHp;
                }
                player.money -= innCost;
            } else {
                showMessage(noMoneyText);
            }
            gameState = 2;
            return;
        }
        gameState = 2;
    }

    private void shopConfirm()
    {
        // Rows 0..3 buy one random item whose type is the row number, at the player's level, for
        // 10000; row 4 opens the sell list if the bag holds anything.
        if (cursorPos[currentPage] < 4) {
            if (player.money < 10000) {
                showMessage(noMoneyText);
                return;
            }
            // Money is taken only if addItem accepts the item, so a full bag keeps the money and
            // shows addItem's message. A successful purchase saves the game at once.
            if (addItem(createItem(cursorPos[currentPage], player.level, false), true)) {
                player.money -= 10000;
                saveGame();
                showMessage("\u81ea\u52a8\u5b58\u76d8\u5b8c\u6210");
            }
            return;
        }
        if (inventory.size() == 0) {
            showMessage("\u6ca1\u6709\u88c5\u5907");
            return;
        }
        openMenu(19, true, true);
    }

    private void sellItem()
    {
        // The cursor row equals the bag index here, because drawSellList maps rows to indices one
        // to one. Each sale pays 2000, and money is capped at 999999.
        inventory.removeElementAt(cursorPos[currentPage]);
        player.money += 2000;
        if (player.money > 999999) {
            player.money = 999999;
        }
        // itemCounts for this page was set by the last drawSellList before the sale; an empty bag
        // is also caught on the next frame by drawSellList, which returns to page 11.
        if (itemCounts[currentPage] <= 0) {
            openMenu(11, false, true);
            return;
        }
        cursorPos[currentPage] = 0;
    }

    // 按等级与装备重新计算队员属性
    public final void recalcStats()
    {
        // Base values grow by a tenth of the base per level above 1, using the player's level for
        // every member. Example: base HP 120 at level 5 gives 120 + 12 * 4 = 168. The base tables
        // are indexed by party position.
        for (int i = 0; i < partySize; i++) {
            party[i].maxHp = GameScreen.heroBaseHp[i] + GameScreen.heroBaseHp[i] / 10 * (player.level - 1);
            // maxPower starts at 1 and only equipment raises it.
            party[i].maxPower = 1;
            party[i].attack = GameScreen.heroBaseAttack[i] + GameScreen.heroBaseAttack[i] / 10 * (player.level - 1);
            party[i].defense = GameScreen.heroBaseDefense[i] + GameScreen.heroBaseDefense[i] / 10 * (player.level - 1);
            party[i].level = player.level;
            // Equipment stats 0..3 add to max HP, max power, attack and defense.
            for (int slot = 0; slot < 5; slot++) {
                if (party[i].equipment[slot] != null) {
                    int hpBonus = party[i].equipment[slot].getStat(0);
                    party[i].maxHp += hpBonus;
                    int powerBonus = party[i].equipment[slot].getStat(1);
                    party[i].maxPower += powerBonus;
                    int attackBonus = party[i].equipment[slot].getStat(2);
                    party[i].attack += attackBonus;
                    int defenseBonus = party[i].equipment[slot].getStat(3);
                    party[i].defense += defenseBonus;
                }
            }
            // The clamp runs after equipment bonuses, so taking off gear can lower current hp and
            // power.
            if (party[i].hp > party[i].maxHp) {
                party[i].hp = party[i].maxHp;
            }
            if (party[i].power > party[i].maxPower) {
                party[i].power = party[i].maxPower;
            }
        }
    }

    private void menuBack()
    {
        // Back goes to the parent page without resetting its cursor. On the main menu it does
        // nothing; from the pause menu, the herb shop and the shop it returns to the map.
        switch (currentPage) {
            case 0:
                return;
            case 1:
                gameState = 2;
                return;
            case 3:
                openMenu(1, false, true);
                return;
            case 6:
                openMenu(1, false, true);
                return;
            case 7:
                gameState = 2;
                return;
            case 11:
                gameState = 2;
                return;
            case 13:
            case 14:
            case 15:
                openMenu(3, false, true);
                return;
            case 16:
                openMenu(6, false, true);
                break;
            case 17:
                // Leaving the equipment list recalculates stats, so equip and unequip changes take
                // effect on the way back to the member page.
                recalcStats();
                switch (equipMember) {
                    case 0:
                        openMenu(13, false, true);
                        break;
                    case 1:
                        openMenu(14, false, true);
                        break;
                    case 2:
                        openMenu(15, false, true);
                        break;
                    default:
                        break;
                }
                return;
            case 18:
                openMenu(1, false, true);
                return;
            case 19:
                openMenu(11, false, true);
                return;
            case 21:
                openMenu(1, false, true);
                return;
            case 22:
                openMenu(0, false, true);
                return;
            default:
                break;
        }
    }

    private void mainMenuConfirm()
    {
        // Row 0 goes to the intro pages, where a key starts loading a new game; row 1 loads the
        // save, row 2 shows help, row 3 opens the music setting, and row 4 ends the loop.
        switch (cursorPos[0]) {
            case 0:
                gameState = 8;
                return;
            case 1:
                // On success loadGame has already switched to the map.
                if (loadGame()) {
                    return;
                }
                showMessage("\u6ca1\u6709\u5b58\u6863");
                return;
            case 2:
                gameState = 3;
                return;
            case 3:
                openMenu(22, false, true);
                break;
            case 4:
                running = false;
                return;
            default:
                break;
        }
    }

    private void pauseMenuConfirm()
    {
        switch (cursorPos[1]) {
            case 0:
                gameState = 2;
                return;
            case 1:
                // The count is written after openMenu so it lands on page 3, one row per party
                // member.
                openMenu(3, true, true);
                itemCounts[currentPage] = partySize;
                return;
            case 2:
                // The herb list is rebuilt before its count is checked.
                refreshHerbList();
                if (itemCounts[6] <= 0) {
                    showMessage("\u6ca1\u6709\u836f\u54c1");
                    return;
                }
                openMenu(6, true, true);
                return;
            case 3:
                openMenu(18, false, true);
                return;
            case 4:
                if (saveGame()) {
                    showMessage("\u5b58\u50a8\u6210\u529f");
                    return;
                }
                showMessage("\u5b58\u50a8\u5931\u8d25");
                return;
            case 5:
                openMenu(21, false, true);
                break;
            case 6:
                running = false;
                return;
            default:
                break;
        }
    }

    private void buyHerb()
    {
        // The cursor row is the herb kind, and the price comes from herbPrice; for example row 1
        // costs 2000.
        int price = herbPrice[cursorPos[7]];
        if (player.money >= price) {
            addHerb(cursorPos[7], 1);
            player.money -= price;
            return;
        }
        showMessage(noMoneyText);
    }

    private void questDialogConfirm()
    {
        switch (cursorPos[10]) {
            case 0:
                // Only scriptMode 1 reacts to accepting: it sets questActive and returns to the
                // map. Declining returns to the map in every mode.
                switch (scriptMode) {
                    case 1:
                        questActive = true;
                        gameState = 2;
                        // The target name is read from GameScreen.unitNames[questTarget], so
                        // questTarget has to be set before this dialog is confirmed; it starts at
                        // -1.
                        showMessage(new StringBuffer().append("\u63a5\u5230\u6740").append(GameScreen.unitNames[questTarget]).append("\u7684\u4efb\u52a1")
                                .toString());
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                gameState = 2;
                return;
            default:
                break;
        }
    }

    // 返回选中的药品, 没有可用药品时返回 -1
    public final int selectHerb()
    {
        // The cursor row is mapped through herbSlots to a herbCounts index, and the list is
        // rebuilt after a valid choice.
        if (itemCounts[6] <= 0) {
            showMessage("\u6ca1\u6709\u836f\u54c1");
            return -1;
        }
        if (herbCounts[herbSlots[cursorPos[6]]] < 1) {
            showMessage("\u6ca1\u6709\u836f\u54c1");
            return -1;
        }
        refreshHerbList();
        return herbSlots[cursorPos[6]];
    }

    // 重新列出持有的药品
    public final void refreshHerbList()
    {
        // Gathers the kinds with a positive count into herbSlots and herbLabels, in kind order.
        // Example: counts {0, 3, 0, 2} give herbSlots {1, 3} and two rows. Entries past the new
        // count keep their old values and are not drawn.
        int count = 0;
        for (int i = 0; i < herbCounts.length; i++) {
            if (herbCounts[i] > 0) {
                herbSlots[count] = i;
                herbLabels[count] = herbNames[i];
                count++;
            }
        }
        // The cursor is checked against the previous count, before itemCounts[6] is replaced.
        if (cursorPos[6] >= itemCounts[6]) {
            cursorPos[6] = 0;
        }
        itemCounts[6] = count;
    }

    private void equipMenuConfirm()
    {
        // The cursor row picks the member, 0..2, and the page 13..15 that shows that member's
        // equipment.
        switch (cursorPos[3]) {
            case 0:
                openMenu(13, true, true);
                break;
            case 1:
                openMenu(14, true, true);
                break;
            case 2:
                openMenu(15, true, true);
                break;
            default:
                break;
        }
        // Each member page lists the five equipment categories.
        itemCounts[currentPage] = equipCategories.length;
    }

    private void openEquipList(int member, int slot)
    {
        // The member comes from the calling page and the slot from its cursor row.
        this.equipMember = member;
        this.equipSlot = slot;
        openMenu(17, true, true);
        selectedSlot = member;
    }

    private void useHerbOnMember()
    {
        // The cursor row on page 16 is the party index. Example: max HP 150 and herb 1 (80) add
        // 120, clamped at max HP. The herb page is reopened with its cursor kept.
        int heal = herbHeal[herbIndex];
        party[cursorPos[currentPage]].hp += party[cursorPos[currentPage]].maxHp * heal / 100;
        if (party[cursorPos[currentPage]].hp > party[cursorPos[currentPage]].maxHp) {
            party[cursorPos[currentPage]].hp = party[cursorPos[currentPage]].maxHp;
        }
        showMessage(new StringBuffer().append(party[cursorPos[currentPage]].name).append("HP\u5df2\u589e\u52a0").toString());
        herbCounts[herbIndex]--;
        openMenu(6, false, true);
    }

    private void equipSelected()
    {
        if (itemCounts[currentPage] > 0) {
            // rowItemIndex comes from drawEquipList and maps the row to an inventory index. The old
            // item is appended at the end before the removal, which leaves earlier indices
            // unchanged, so the removal still hits the chosen item.
            Equipment item = (Equipment) inventory.elementAt(rowItemIndex[cursorPos[currentPage]]);
            if (party[equipMember].equipment[equipSlot] != null) {
                inventory.addElement(party[equipMember].equipment[equipSlot]);
            }
            party[equipMember].equipment[equipSlot] = item;
            inventory.removeElementAt(rowItemIndex[cursorPos[currentPage]]);
        }
        // The cursor returns to the first row after every confirm.
        cursorPos[currentPage] = 0;
    }

    // ==================== 菜单绘制 ====================
    private void drawMenu(Graphics graphics)
    {
        // Pages without a case here (2, 4, 5, 8, 9, 12) draw nothing in state 5.
        switch (currentPage) {
            case 0:
                drawMainMenu(graphics);
                return;
            case 1:
                drawPauseMenu(graphics);
                return;
            case 3:
                drawPartyStatus(graphics);
                return;
            case 6:
                drawMap(graphics);
                drawHerbMenu(graphics, 4);
                return;
            case 7:
                drawHerbShop(graphics);
                return;
            case 10:
                drawQuestDialog(graphics);
                return;
            case 11:
                drawShop(graphics);
                return;
            case 13:
                drawEquipment(graphics, 0);
                return;
            case 14:
                drawEquipment(graphics, 1);
                return;
            case 15:
                drawEquipment(graphics, 2);
                return;
            case 16:
                drawHerbTarget(graphics);
                return;
            case 17:
                drawEquipList(graphics);
                return;
            case 18:
                drawQuestStatus(graphics);
                break;
            case 19:
                drawSellList(graphics);
                return;
            case 20:
                drawInn(graphics);
                return;
            case 21:
                drawToggleMenu(graphics);
                return;
            case 22:
                drawToggleMenu(graphics);
                return;
            default:
                break;
        }
    }

    private void drawInn(Graphics graphics)
    {
        drawMap(graphics);
        drawPanel(graphics, (GameScreen.screenWidth >> 1) - 50, (GameScreen.screenHeight >> 1) - 40, 100, 80, true);
        graphics.setColor(-1);
        // innCost is rebuilt each frame at 100 for each member below max HP. Example: three
        // members with two hurt cost 200. confirmInnRest charges this value.
        innCost = 0;
        for (int i = 0; i < partySize; i++) {
            if (party[i].maxHp > party[i].hp) {
                innCost += 100;
            }
        }
        graphics.drawString(new StringBuffer().append("\u82b1\u8d39").append(innCost).append("\u94f6\u4e24").toString(),
                GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 30, 17);
        drawTextList(graphics, yesNoItems, GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 10, 20, 17, 2);
    }

    private void drawShop(Graphics graphics)
    {
        drawMap(graphics);
        drawPanel(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        graphics.setColor(-1);
        drawDivider(graphics, 0, 22);
        drawDivider(graphics, 0, GameScreen.screenHeight - 37);
        String title = "\u4ef7\u683c:10000";
        // The header text changes when the sell row, row 4, is selected.
        if (cursorPos[currentPage] == 4) {
            title = "\u5356\u51fa\u88c5\u5907";
        }
        graphics.drawString(title, GameScreen.screenWidth >> 1, 8, 17);
        graphics.drawString(new StringBuffer().append("\u91d1\u94b1:").append(player.money).toString(), GameScreen.screenWidth >> 1, GameScreen.screenHeight - 24, 17);
        drawTextList(graphics, shopMenuItems, GameScreen.screenWidth >> 1, 40, 20, 17, 5);
        // Row icons: the last row uses UI clip 4, and the others use iconRects[2i + 1].
        for (int i = shopMenuItems.length - 1; i >= 0; i--) {
            if (i == shopMenuItems.length - 1) {
                GameScreen.drawImageClipped(graphics, GameScreen.images[0], 25, 45 + i * 20, GameScreen.uiClips[4][0], GameScreen.uiClips[4][1], GameScreen.uiClips[4][2], GameScreen.uiClips[4][3], 20, false);
            } else {
                GameScreen.drawImageClipped(graphics, GameScreen.images[4], 25, 43 + i * 20, GameScreen.iconRects[i * 2 + 1][0], GameScreen.iconRects[i * 2 + 1][1],
                        GameScreen.iconRects[i * 2 + 1][2], GameScreen.iconRects[i * 2 + 1][3], 20, false);
            }
        }
    }

    private void drawSellList(Graphics graphics)
    {
        // The row count is refreshed from the bag every frame; an empty bag returns to the shop
        // menu before anything is drawn.
        itemCounts[currentPage] = inventory.size();
        if (itemCounts[currentPage] <= 0) {
            openMenu(11, false, true);
            return;
        }
        String[] names = new String[itemCounts[currentPage]];
        // Rows map one to one onto bag indices, so drawItemList can read items through
        // rowItemIndex here as it does on the equipment list.
        rowItemIndex = new int[itemCounts[currentPage]];
        Equipment selected = null;
        for (int i = 0; i < itemCounts[currentPage]; i++) {
            rowItemIndex[i] = i;
            names[i] = ((Equipment) inventory.elementAt(i)).name;
            if (cursorPos[currentPage] == i) {
                selected = (Equipment) inventory.elementAt(i);
            }
        }
        drawPanel(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        graphics.setColor(-1);
        drawDivider(graphics, 0, 19);
        drawDivider(graphics, 0, 62);
        drawDivider(graphics, 0, GameScreen.screenHeight - 38);
        graphics.drawString("\u4ef7\u683c:2000", GameScreen.screenWidth >> 1, 7, 17);
        graphics.drawString(new StringBuffer().append("\u91d1\u94b1:").append(player.money).toString(), GameScreen.screenWidth >> 1, GameScreen.screenHeight - 25, 17);
        // Stats of the highlighted item are drawn in the upper area, with member 0's portrait.
        drawItemStats(graphics, selected, 0, 0);
        // Scroll arrows appear when there are more items than the five visible rows.
        if (names.length > 5) {
            GameScreen.drawImageClipped(graphics, GameScreen.images[0], 20, 78 + GameScreen.paintCount % 2, GameScreen.uiClips[3][0], GameScreen.uiClips[3][1], GameScreen.uiClips[3][2], GameScreen.uiClips[3][3], 20, false);
            GameScreen.drawImageClipped(graphics, GameScreen.images[0], 20, 162 - GameScreen.paintCount % 2, GameScreen.uiClips[2][0], GameScreen.uiClips[2][1], GameScreen.uiClips[2][2], GameScreen.uiClips[2][3], 20, false);
        }
        drawItemList(graphics, names, 45, 76, 20, 20, 5);
    }

    private void drawMainMenu(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        graphics.drawImage(GameScreen.images[5], 0, 0, 20);
        drawTextList(graphics, mainMenuItems, GameScreen.screenWidth >> 1, 90, 20, 17, 5);
    }

    private void drawPauseMenu(Graphics graphics)
    {
        // The map is drawn under the panel, so the walking view stays visible behind the menu.
        drawMap(graphics);
        drawPanel(graphics, (GameScreen.screenWidth >> 1) - 45, 20, 90, 155, true);
        drawTextList(graphics, pauseMenuItems, GameScreen.screenWidth >> 1, 28, 20, 17, pauseMenuItems.length);
        drawOkLabel(graphics);
        drawBackLabel(graphics);
    }

    private void drawHerbShop(Graphics graphics)
    {
        drawPanel(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        // Each row is the herb name followed by its price, with icon iconRects[10 + i]; the header
        // describes the cursor's herb, and the footer shows how many are owned and the money.
        String[] labels = new String[herbNames.length];
        for (int i = 0; i < herbNames.length; i++) {
            labels[i] = new StringBuffer().append(herbNames[i]).append(herbPrice[i]).toString();
            GameScreen.drawImageClipped(graphics, GameScreen.images[4], (GameScreen.screenWidth >> 1) - 50, 52 + 20 * i, GameScreen.iconRects[10 + i][0], GameScreen.iconRects[10 + i][1],
                    GameScreen.iconRects[10 + i][2], GameScreen.iconRects[10 + i][3], 20, false);
        }
        drawTextList(graphics, labels, GameScreen.screenWidth >> 1, 50, 20, 17, 4);
        graphics.setColor(-1);
        drawDivider(graphics, 0, 32);
        drawDivider(graphics, 0, GameScreen.screenHeight - 48);
        graphics.drawString(herbDescriptions[cursorPos[currentPage]], GameScreen.screenWidth >> 1, 12, 17);
        graphics.drawString(new StringBuffer().append("\u73b0\u6709").append(herbCounts[cursorPos[currentPage]]).append("\u91d1\u94b1:")
                .append(player.money).toString(), GameScreen.screenWidth >> 1, GameScreen.screenHeight - 28, 17);
    }

    private void drawToggleMenu(Graphics graphics)
    {
        // Shared by pages 21 and 22; drawTextList reads the cursor of currentPage, so each page
        // keeps its own selection.
        drawPanel(graphics, (GameScreen.screenWidth >> 1) - 40, (GameScreen.screenHeight >> 1) - 40, 80, 80, true);
        drawTextList(graphics, onOffItems, GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 24, 30, 17, 2);
    }

    private void drawQuestDialog(Graphics graphics)
    {
        // Mode 1 shows the kill quest with its count, its target and a yes/no list; modes 3, 4 and
        // 5 show fixed texts with the same list; other modes draw nothing.
        switch (scriptMode) {
            case 1:
                drawPanel(graphics, (GameScreen.screenWidth >> 1) - 60, 18, 120, 110, true);
                graphics.setColor(-1);
                graphics.drawString("\u770b\u770b\u4f60\u7684\u672c\u4e8b", GameScreen.screenWidth >> 1, 25, 17);
                graphics.drawString(new StringBuffer().append("\u6740").append(questRequired).append("\u4e2a").append(GameScreen.unitNames[questTarget])
                        .toString(), GameScreen.screenWidth >> 1, 45, 17);
                graphics.drawString("\u518d\u56de\u6765\u89c1\u6211", GameScreen.screenWidth >> 1, 65, 17);
                drawTextList(graphics, yesNoItems, GameScreen.screenWidth >> 1, 85, 20, 17, 2);
                return;
            case 3:
                drawPanel(graphics, (GameScreen.screenWidth >> 1) - 70, 18, 140, 120, true);
                graphics.setColor(-1);
                graphics.drawString("\u5982\u679c\u4f60\u80fd\u7ed9\u6211\u91d1", GameScreen.screenWidth >> 1, 28, 17);
                graphics.drawString("\u94b1\u4e94\u4e07,\u6211\u5c31\u4f20", GameScreen.screenWidth >> 1, 48, 17);
                graphics.drawString("\u4f60\u5bc6\u6280\u6b22\u6b23\u9f13\u821e", GameScreen.screenWidth >> 1, 68, 17);
                drawTextList(graphics, yesNoItems, GameScreen.screenWidth >> 1, 88, 20, 17, 2);
                return;
            case 4:
                drawPanel(graphics, (GameScreen.screenWidth >> 1) - 70, 18, 140, 120, true);
                graphics.setColor(-1);
                graphics.drawString("\u5982\u679c\u4f60\u80fd\u7ed9\u6211\u91d1", GameScreen.screenWidth >> 1, 28, 17);
                graphics.drawString("\u94b1\u4e94\u4e07,\u6211\u5c31\u4f20\u8c82", GameScreen.screenWidth >> 1, 48, 17);
                graphics.drawString("\u8749\u5bc6\u6280\u94dc\u5899\u94c1\u58c1", GameScreen.screenWidth >> 1, 68, 17);
                drawTextList(graphics, yesNoItems, GameScreen.screenWidth >> 1, 88, 20, 17, 2);
                return;
            case 5:
                drawPanel(graphics, (GameScreen.screenWidth >> 1) - 70, 18, 140, 120, true);
                graphics.setColor(-1);
                graphics.drawString("\u5982\u679c\u4f60\u80fd\u7ed9\u6211\u91d1", GameScreen.screenWidth >> 1, 28, 17);
                graphics.drawString("\u94b1\u4e94\u4e07,\u6211\u5c31\u4f20", GameScreen.screenWidth >> 1, 48, 17);
                graphics.drawString("\u5415\u5e03\u5bc6\u6280\u72c2\u6012", GameScreen.screenWidth >> 1, 68, 17);
                drawTextList(graphics, yesNoItems, GameScreen.screenWidth >> 1, 88, 20, 17, 2);
                break;
            default:
                break;
        }
    }

    public final void drawHerbMenu(Graphics graphics, int image)
    {
        // Rows come from herbLabels, and each also shows the owned count at the right and the
        // kind's icon iconRects[kind + 10]. The image argument selects the icon sheet.
        drawPanel(graphics, (GameScreen.screenWidth >> 1) - 50, 41, 100, 110, true);
        drawTextList(graphics, herbLabels, GameScreen.screenWidth >> 1, 55, 20, 17, 4);
        graphics.setColor(-1);
        for (int i = 0; i < itemCounts[currentPage]; i++) {
            graphics.drawString(new StringBuffer().append("").append(herbCounts[herbSlots[i]]).toString(), (GameScreen.screenWidth >> 1) + 30,
                    55 + 20 * i, 17);
            GameScreen.drawImageClipped(graphics, GameScreen.images[image], (GameScreen.screenWidth >> 1) - 40, 58 + 20 * i, GameScreen.iconRects[herbSlots[i] + 10][0], GameScreen.iconRects[herbSlots[i] + 10][1],
                    GameScreen.iconRects[herbSlots[i] + 10][2], GameScreen.iconRects[herbSlots[i] + 10][3], 20, false);
        }
        drawOkLabel(graphics);
        drawBackLabel(graphics);
    }

    // 队员头像、名字、HP 与属性
    private void drawMemberStatus(Graphics graphics, int member, int x, int y)
    {
        // A framed portrait from tileClips[98 + member] comes first, then the name and current/max
        // HP drawn with drawNumber.
        graphics.setColor(15448428);
        graphics.drawRect(x, y, 20, 19);
        graphics.setColor(0);
        graphics.drawRect(x + 1, y + 1, 18, 17);
        graphics.setColor(16777215);
        graphics.fillRect(x + 2, y + 2, 17, 16);
        int portrait = 98 + member;
        GameScreen.drawImageClipped(graphics, GameScreen.images[2], x + 3, y + 3, GameScreen.tileClips[portrait][0], GameScreen.tileClips[portrait][1], GameScreen.tileClips[portrait][2], GameScreen.tileClips[portrait][3], 20, false);
        graphics.drawString(party[member].name, x + 22, y + 2, 20);
        GameScreen.drawImageClipped(graphics, GameScreen.images[0], x + 60, y + 6, GameScreen.uiClips[8][0], GameScreen.uiClips[8][1], GameScreen.uiClips[8][2], GameScreen.uiClips[8][3], 20, false);
        drawNumber(graphics, party[member].hp, x + 92, y + 6, 6);
        GameScreen.drawImageClipped(graphics, GameScreen.images[6], x + 102, y + 7, GameScreen.digitClips[10][0], GameScreen.digitClips[10][1], GameScreen.digitClips[10][2], GameScreen.digitClips[10][3], 20, false);
        drawNumber(graphics, party[member].maxHp, x + 128, y + 6, 6);
        // Stats run from 3 down to 1: defense, attack, then power/max power, each in its own
        // column. Example: a 176-pixel screen puts the number columns 44 pixels apart and the
        // icons uiClips[9..11] 52 apart.
        for (short stat = 3; stat > 0; stat--) {
            switch (stat) {
                case 1:
                    drawNumber(graphics, party[member].power, x + 12 + (stat - 1) * (GameScreen.screenWidth >> 2), y + 25, 6);
                    GameScreen.drawImageClipped(graphics, GameScreen.images[6], x + 22 + (stat - 1) * (GameScreen.screenWidth >> 2), y + 26, GameScreen.digitClips[10][0], GameScreen.digitClips[10][1],
                            GameScreen.digitClips[10][2], GameScreen.digitClips[10][3], 20, false);
                    drawNumber(graphics, party[member].maxPower, x + 30 + (stat - 1) * (GameScreen.screenWidth >> 2), y + 25, 6);
                    break;
                case 2:
                    drawNumber(graphics, party[member].attack, x + 34 + (stat - 1) * (GameScreen.screenWidth >> 2), y + 25, 6);
                    break;
                case 3:
                    drawNumber(graphics, party[member].defense, x + 39 + (stat - 1) * (GameScreen.screenWidth >> 2), y + 25, 6);
                    break;
                default:
                    break;
            }
            GameScreen.drawImageClipped(graphics, GameScreen.images[0], x - 7 + (stat - 1) * ((GameScreen.screenWidth >> 2) + 8), y + 24, GameScreen.uiClips[8 + stat][0], GameScreen.uiClips[8 + stat][1],
                    GameScreen.uiClips[8 + stat][2], GameScreen.uiClips[8 + stat][3], 20, false);
        }
    }

    private void drawPartyStatus(Graphics graphics)
    {
        drawPanel(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        graphics.setColor(-1);
        drawDivider(graphics, 0, 47);
        graphics.drawString("\u7b49\u7ea7 ", (GameScreen.screenWidth >> 1) - 78, 12, 20);
        drawNumber(graphics, player.level, 50, 15, 6);
        graphics.drawString("\u7ecf\u9a8c", (GameScreen.screenWidth >> 1) - 3, 12, 20);
        GameScreen.drawImageClipped(graphics, GameScreen.images[0], (GameScreen.screenWidth >> 1) + 33, 16, GameScreen.uiClips[5][0], GameScreen.uiClips[5][1], GameScreen.uiClips[5][2], GameScreen.uiClips[5][3], 20, false);
        graphics.setColor(-65536);
        graphics.fillRect((GameScreen.screenWidth >> 1) + 40, 19, 36, 3);
        graphics.setColor(65535);
        // Experience bar: 39 * exp / expNext pixels over a 36-pixel background. Example: exp 50 of
        // 100 gives 19 pixels.
        graphics.fillRect((GameScreen.screenWidth >> 1) + 40, 19, 39 * player.exp / player.expNext, 3);
        GameScreen.drawImageClipped(graphics, GameScreen.images[0], (GameScreen.screenWidth >> 1) - 78, 33, GameScreen.uiClips[12][0], GameScreen.uiClips[12][1], GameScreen.uiClips[12][2], GameScreen.uiClips[12][3], 20, false);
        // Bag use is shown as count / 20, matching the limit in addItem.
        drawNumber(graphics, inventory.size(), (GameScreen.screenWidth >> 1) - 58, 33, 6);
        GameScreen.drawImageClipped(graphics, GameScreen.images[6], (GameScreen.screenWidth >> 1) - 48, 33, GameScreen.digitClips[10][0], GameScreen.digitClips[10][1], GameScreen.digitClips[10][2], GameScreen.digitClips[10][3], 20, false);
        drawNumber(graphics, 20, (GameScreen.screenWidth >> 1) - 31, 33, 6);
        GameScreen.drawImageClipped(graphics, GameScreen.images[0], (GameScreen.screenWidth >> 1) - 3, 35, GameScreen.uiClips[4][0], GameScreen.uiClips[4][1], GameScreen.uiClips[4][2], GameScreen.uiClips[4][3], 20, false);
        drawNumber(graphics, player.money, GameScreen.screenWidth - 20, 33, 6);
        // Each member gets a 40-pixel band; the cursor's band is filled first, so the status is
        // drawn over it.
        for (int i = 0; i < partySize; i++) {
            if (i == cursorPos[currentPage]) {
                graphics.setColor(10202609);
                graphics.fillRect(4, 60 + 40 * i, GameScreen.screenWidth - 8, 40);
            }
            drawMemberStatus(graphics, i, 18, 62 + 40 * i);
        }
        drawOkLabel(graphics);
        drawBackLabel(graphics);
    }

    private void drawHerbTarget(Graphics graphics)
    {
        // Page 16 reuses the party screen, and its cursor picks the member who gets the herb.
        drawPartyStatus(graphics);
    }

    private void drawEquipment(Graphics graphics, int member)
    {
        drawPanel(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        graphics.setColor(-1);
        drawDivider(graphics, 0, 52);
        drawMemberStatus(graphics, member, 18, 14);
        drawTextList(graphics, equipCategories, 20, 77, 20, 20, 5);
        // One row per slot 0..4 shows the item name in its rarity colour and an icon from type and
        // grade: iconRects[2 * type] for grades above 2, otherwise 2 * type + 1. Example: type 1
        // at grade 3 uses 2, and at grade 1 uses 3.
        for (int slot = 0; slot < 5; slot++) {
            if (party[member].equipment[slot] != null) {
                Equipment item;
                int type = (item = party[member].equipment[slot]).getStat(4);
                int icon;
                if (item.getStat(5) > 2) {
                    icon = type << 1;
                } else {
                    icon = (type << 1) + 1;
                }
                graphics.setColor(rarityColor(party[member].equipment[slot]));
                graphics.drawString(party[member].equipment[slot].name, 75, 77 + 20 * slot, 20);
                GameScreen.drawImageClipped(graphics, GameScreen.images[4], 57, 80 + 20 * slot, GameScreen.iconRects[icon][0], GameScreen.iconRects[icon][1], GameScreen.iconRects[icon][2], GameScreen.iconRects[icon][3], 20,
                        false);
            } else {
                graphics.setColor(-1);
                graphics.drawString("N/A", 55, 77 + 20 * slot, 20);
            }
        }
        drawOkLabel(graphics);
        drawBackLabel(graphics);
    }

    // 可装备到当前槽位的背包物品
    private void drawEquipList(Graphics graphics)
    {
        // Full-screen list of the bag items whose type matches the slot being changed.
        drawPanel(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        int size = inventory.size();
        rowItemIndex = new int[size];
        int count = 0;
        // Only items whose type (stat 4) matches equipSlot are kept. rowItemIndex is sized for the
        // whole bag, and only its first count entries are used. itemCounts is updated here, and
        // equipSelected relies on that.
        for (int i = 0; i < size; i++) {
            if (((Equipment) inventory.elementAt(i)).getStat(4) == equipSlot) {
                rowItemIndex[count] = i;
                count++;
            }
        }
        itemCounts[currentPage] = count;
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = ((Equipment) inventory.elementAt(rowItemIndex[i])).name;
        }
        graphics.setColor(-1);
        Equipment current;
        // When the slot is filled, the unequip hint and the bag count out of 20 are shown.
        if ((current = party[equipMember].equipment[equipSlot]) != null) {
            graphics.drawString("*\u952e\u5378\u9664", (GameScreen.screenWidth >> 1) - 40, 5, 17);
            GameScreen.drawImageClipped(graphics, GameScreen.images[0], (GameScreen.screenWidth >> 1) + 10, 9, GameScreen.uiClips[12][0], GameScreen.uiClips[12][1], GameScreen.uiClips[12][2], GameScreen.uiClips[12][3], 20,
                    false);
            drawNumber(graphics, inventory.size(), (GameScreen.screenWidth >> 1) + 36, 9, 6);
            GameScreen.drawImageClipped(graphics, GameScreen.images[6], (GameScreen.screenWidth >> 1) + 46, 10, GameScreen.digitClips[10][0], GameScreen.digitClips[10][1], GameScreen.digitClips[10][2], GameScreen.digitClips[10][3], 20,
                    false);
            drawNumber(graphics, 20, (GameScreen.screenWidth >> 1) + 63, 9, 6);
        }
        // Row 0 shows the current item and row 1 the highlighted candidate; drawItemStats skips a
        // null current item.
        drawItemStats(graphics, current, 0, selectedSlot);
        if (count > 0) {
            drawItemStats(graphics, (Equipment) inventory.elementAt(rowItemIndex[cursorPos[currentPage]]), 1, selectedSlot);
        }
        drawDivider(graphics, 0, 19);
        drawDivider(graphics, 0, 62);
        drawDivider(graphics, 0, GameScreen.screenHeight - 56);
        if (names.length > 4) {
            GameScreen.drawImageClipped(graphics, GameScreen.images[0], 20, 78 + GameScreen.paintCount % 2, GameScreen.uiClips[3][0], GameScreen.uiClips[3][1], GameScreen.uiClips[3][2], GameScreen.uiClips[3][3], 20, false);
            GameScreen.drawImageClipped(graphics, GameScreen.images[0], 20, 145 - GameScreen.paintCount % 2, GameScreen.uiClips[2][0], GameScreen.uiClips[2][1], GameScreen.uiClips[2][2], GameScreen.uiClips[2][3], 20, false);
        }
        drawItemList(graphics, names, 45, 76, 20, 20, 4);
    }

    // 带图标与稀有度颜色的滚动列表
    private void drawItemList(Graphics graphics, String[] names, int x, int y, int spacing, int anchor, int visible)
    {
        // Scroll window: top starts from the saved offset, resets to 0 when the cursor is on row 0
        // or the list fits, and jumps to the end when the cursor is on the last row; then it is
        // pulled so the cursor stays inside. Example: 8 rows, 5 visible and cursor 7 give top 3
        // and rows 3..7; cursor 5 with top 0 gives top 1.
        int top = scrollOffsets[currentPage];
        if (cursorPos[currentPage] != 0 && itemCounts[currentPage] >= visible) {
            if (cursorPos[currentPage] == itemCounts[currentPage] - 1) {
                top = itemCounts[currentPage] - visible;
            }
        } else {
            top = 0;
        }
        if (cursorPos[currentPage] - top < 0) {
            top = cursorPos[currentPage];
        }
        if (cursorPos[currentPage] - top > visible - 1) {
            top = cursorPos[currentPage] - visible + 1;
        }
        scrollOffsets[currentPage] = top;
        int bottom;
        if ((bottom = top + visible) > itemCounts[currentPage]) {
            bottom = itemCounts[currentPage];
        }
        for (int i = top; i < bottom; i++) {
            Equipment item;
            // Rows read the bag through rowItemIndex, so the caller must have built it to match
            // these names.
            int type = (item = (Equipment) inventory.elementAt(rowItemIndex[i])).getStat(4);
            int icon;
            if (item.getStat(5) > 2) {
                icon = type << 1;
            } else {
                icon = (type << 1) + 1;
            }
            // The selected row is drawn outlined; the others are plain text in the rarity colour.
            if (i == cursorPos[currentPage]) {
                GameScreen.drawOutlinedString(graphics, names[i], x + 30, y + spacing * (i - top), anchor, -1, rarityColor(item));
            } else {
                graphics.setColor(rarityColor(item));
                graphics.drawString(names[i], x + 30, y + spacing * (i - top), anchor);
            }
            GameScreen.drawImageClipped(graphics, GameScreen.images[4], x + 2, y + 2 + spacing * (i - top), GameScreen.iconRects[icon][0], GameScreen.iconRects[icon][1], GameScreen.iconRects[icon][2],
                    GameScreen.iconRects[icon][3], 20, false);
        }
    }

    private int rarityColor(Equipment item)
    {
        // Rarity 0..4 indexes rarityColors.
        int rarity = item.rarity;
        return rarityColors[rarity];
    }

    public final void drawBattleMenu(Graphics graphics)
    {
        // Uses the cursor and scroll of currentPage; itemCounts[12] holds the five battle rows.
        drawPanel(graphics, (GameScreen.screenWidth >> 1) - 30, 25, 60, 115, true);
        drawTextList(graphics, battleMenuItems, GameScreen.screenWidth >> 1, 32, 20, 17, 5);
    }

    private void drawQuestStatus(Graphics graphics)
    {
        drawPanel(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, true);
        graphics.setColor(-1);
        // Without an active quest only a one-line notice is shown; otherwise target, required
        // count and kills so far.
        if (!questActive) {
            graphics.drawString("\u6ca1\u6709\u4efb\u52a1", GameScreen.screenWidth >> 1, 30, 17);
        } else {
            graphics.drawString("\u4f60\u7684\u4efb\u52a1\u662f:", GameScreen.screenWidth >> 1, 30, 17);
            graphics.drawString(new StringBuffer().append("\u6740\u6b7b").append(questRequired).append("\u4e2a").append(GameScreen.unitNames[questTarget])
                    .toString(), GameScreen.screenWidth >> 1, 50, 17);
            graphics.drawString(new StringBuffer().append("\u5df2\u7ecf\u6740\u6b7b\u4e86").append(questKills).append("\u4e2a")
                    .toString(), GameScreen.screenWidth >> 1, 70, 17);
        }
        drawOkLabel(graphics);
        drawBackLabel(graphics);
    }

    // 文字滚动列表, 选中项为红色
    private void drawTextList(Graphics graphics, String[] items, int x, int y, int spacing, int anchor, int visible)
    {
        // Same window rules as drawItemList; rows beyond itemCounts for the page are not drawn
        // even if items is longer.
        int top = scrollOffsets[currentPage];
        if (cursorPos[currentPage] != 0 && itemCounts[currentPage] >= visible) {
            if (cursorPos[currentPage] == itemCounts[currentPage] - 1) {
                top = itemCounts[currentPage] - visible;
            }
        } else {
            top = 0;
        }
        if (cursorPos[currentPage] - top < 0) {
            top = cursorPos[currentPage];
        }
        if (cursorPos[currentPage] - top > visible - 1) {
            top = cursorPos[currentPage] - visible + 1;
        }
        scrollOffsets[currentPage] = top;
        int bottom;
        if ((bottom = top + visible) > itemCounts[currentPage]) {
            bottom = itemCounts[currentPage];
        }
        for (int i = top; i < bottom; i++) {
            if (i == cursorPos[currentPage]) {
                GameScreen.drawOutlinedString(graphics, items[i], x, y + spacing * (i - top), anchor, -1, -65536);
            } else {
                GameScreen.drawOutlinedString(graphics, items[i], x, y + spacing * (i - top), anchor, 0, -1);
            }
        }
    }

    // 带边框和四角装饰的面板
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height, boolean bottomCorners)
    {
        // Three nested border rectangles and a filled interior come first, then 16-pixel corner
        // images: the top two from the clip at (0, 0) of image 0, with the right one mirrored. The
        // bottom corners come from UI clip 0 when bottomCorners is true.
        graphics.setColor(121, 87, 33);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(149, 110, 48);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(81, 58, 21);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(121, 87, 33);
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
        GameScreen.drawImageClipped(graphics, GameScreen.images[0], x, y, 0, 0, 16, 16, 20, false);
        GameScreen.drawImageClipped(graphics, GameScreen.images[0], x + width - 16, y, 0, 0, 16, 16, 20, true);
        if (bottomCorners) {
            GameScreen.drawImageClippedMirrored(graphics, GameScreen.images[0], x, y + height - 16, GameScreen.uiClips[0][0], GameScreen.uiClips[0][1], GameScreen.uiClips[0][2], GameScreen.uiClips[0][3], 20, true,
                    false);
            GameScreen.drawImageClippedMirrored(graphics, GameScreen.images[0], x + width - 16, y + height - 16, GameScreen.uiClips[0][0], GameScreen.uiClips[0][1], GameScreen.uiClips[0][2], GameScreen.uiClips[0][3], 20,
                    true, true);
        }
    }

    // 装备属性: row 0 为当前装备, row 1 为候选装备
    private void drawItemStats(Graphics graphics, Equipment item, int row, int member)
    {
        // A null item draws nothing.
        if (item == null) {
            return;
        }
        // Up to four stat cells in a 2 by 2 grid; row 1 sits 133 pixels below row 0.
        int[] xs = {40, 110, 40, 110};
        int[] ys = {32 + row * 133, 32 + row * 133, 50 + row * 133, 50 + row * 133};
        graphics.setColor(-1);
        if (row == 0) {
            // Row 0 also draws the member's portrait: tileClips[121] for member 0, and
            // tileClips[85 + member] for members 1 and 2.
            switch (member) {
                case 0:
                    GameScreen.drawImageClipped(graphics, GameScreen.images[2], 10, 32, GameScreen.tileClips[121][0], GameScreen.tileClips[121][1], GameScreen.tileClips[121][2], GameScreen.tileClips[121][3], 20,
                            false);
                    break;
                case 1:
                case 2:
                    GameScreen.drawImageClipped(graphics, GameScreen.images[2], 10, 32, GameScreen.tileClips[86 + member - 1][0], GameScreen.tileClips[86 + member - 1][1], GameScreen.tileClips[86 + member - 1][2],
                            GameScreen.tileClips[86 + member - 1][3], 20, false);
                    break;
                default:
                    break;
            }
        }
        if (row == 1) {
            GameScreen.drawImageClipped(graphics, GameScreen.images[0], 10, 165, GameScreen.uiClips[12][0], GameScreen.uiClips[12][1], GameScreen.uiClips[12][2], GameScreen.uiClips[12][3], 20, false);
        }
        short pos = 0;
        // Stats go from 3 down to 0, and only positive ones take the next cell, so an item with
        // attack and defense fills the first two cells, defense first.
        for (short stat = 3; stat >= 0; stat--) {
            if (item.getStat(stat) > 0) {
                GameScreen.drawImageClipped(graphics, GameScreen.images[0], xs[pos], ys[pos], GameScreen.uiClips[stat + 8][0], GameScreen.uiClips[stat + 8][1], GameScreen.uiClips[stat + 8][2],
                        GameScreen.uiClips[stat + 8][3], 20, false);
                drawNumber(graphics, item.getStat(stat), xs[pos] + 34, ys[pos], 6);
                pos++;
            }
        }
    }

    private static void drawOkLabel(Graphics graphics)
    {
        graphics.setColor(-1);
        // Anchor 36 is BOTTOM | LEFT, which puts the label in the bottom-left corner.
        graphics.drawString("\u786e\u5b9a", 7, GameScreen.screenHeight - 7, 36);
    }

    private static void drawBackLabel(Graphics graphics)
    {
        graphics.setColor(-1);
        // Anchor 40 is BOTTOM | RIGHT, which puts the label in the bottom-right corner.
        graphics.drawString("\u8fd4\u56de", GameScreen.screenWidth - 7, GameScreen.screenHeight - 7, 40);
    }

    private static void drawDivider(Graphics graphics, int x, int y)
    {
        // Horizontal rule across the screen: an end cap from image 0 at each side, the right one
        // mirrored, with three one-pixel lines between them. The colour is reset to white
        // afterwards.
        GameScreen.drawImageClipped(graphics, GameScreen.images[0], x, y, 16, 0, 16, 16, 20, false);
        graphics.setColor(81, 58, 21);
        graphics.drawLine(x + 16, y + 6, x + GameScreen.screenWidth - 16, y + 6);
        graphics.setColor(149, 110, 48);
        graphics.drawLine(x + 16, y + 7, x + GameScreen.screenWidth - 16, y + 7);
        graphics.setColor(81, 58, 21);
        graphics.drawLine(x + 16, y + 8, x + GameScreen.screenWidth - 16, y + 8);
        GameScreen.drawImageClipped(graphics, GameScreen.images[0], x + GameScreen.screenWidth - 16, y, 16, 0, 16, 16, 20, true);
        graphics.setColor(-1);
    }

    // ==================== 物品 ====================
    // 背包最多 20 件
    public final boolean addItem(Equipment item, boolean notify)
    {
        // The bag holds at most 20 items; it returns false when full so that callers such as
        // shopConfirm can skip charging.
        if (inventory.size() < 20) {
            inventory.addElement(item);
            if (notify) {
                showMessage(new StringBuffer().append("\u5f97\u5230").append(item.name).toString());
            }
            return true;
        }
        if (notify) {
            showMessage("\u88c5\u5907\u5df2\u6ee1");
        }
        return false;
    }

    // 每种药品最多 99 个
    private void addHerb(int herb, int amount)
    {
        // A kind already at 99 is refused with a message; otherwise the count is capped at 99.
        // Example: 97 + 5 becomes 99.
        if (herbCounts[herb] >= 99) {
            showMessage("\u836f\u54c1\u5df2\u6ee1");
            return;
        }
        herbCounts[herb] += amount;
        if (herbCounts[herb] > 99) {
            herbCounts[herb] = 99;
        }
    }

    // 随机稀有度 (0-4), 同时也是附加属性条数
    public static int rollRarity()
    {
        // A roll of 0..50 gives 0 (51 in 100), 51..69 gives 1 (19), 70..84 gives 2 (15), 85..94
        // gives 3 (10), and 95..99 gives 4 (5).
        int rarity = 0;
        int roll;
        if ((roll = (random.nextInt() >>> 1) % 100) > 50) {
            if (roll < 70) {
                rarity = 1;
            } else if (roll < 85) {
                rarity = 2;
            } else if (roll < 95) {
                rarity = 3;
            } else {
                rarity = 4;
            }
        }
        return rarity;
    }

    // 按等级随机装备档次
    private static int rollGrade(int level)
    {
        // Level picks a tier: below 11, 11..20, 21..30, or above 30. Higher tiers open higher
        // grades: tier 0 gives grade 1 on 25 rolls in 100, while tier 3 gives grade 4 on 10, grade
        // 3 on 15, grade 2 on 20, grade 1 on 25 and grade 0 on 30.
        int grade = 0;
        int roll = (random.nextInt() >>> 1) % 100;
        int tier;
        if (level < 11) {
            tier = 0;
        } else if (level < 21) {
            tier = 1;
        } else if (level < 31) {
            tier = 2;
        } else {
            tier = 3;
        }
        switch (tier) {
            case 0:
                if (roll < 25) {
                    grade = 1;
                    break;
                }
                grade = 0;
                break;
            case 1:
                if (roll < 20) {
                    grade = 2;
                    break;
                }
                if (roll < 50) {
                    grade = 1;
                    break;
                }
                grade = 0;
                break;
            case 2:
                if (roll < 15) {
                    grade = 3;
                    break;
                }
                if (roll < 35) {
                    grade = 2;
                    break;
                }
                if (roll < 60) {
                    grade = 1;
                    break;
                }
                grade = 0;
                break;
            case 3:
                if (roll < 10) {
                    grade = 4;
                    break;
                }
                if (roll < 25) {
                    grade = 3;
                    break;
                }
                if (roll < 45) {
                    grade = 2;
                    break;
                }
                if (roll < 70) {
                    grade = 1;
                    break;
                }
                grade = 0;
                break;
            default:
                break;
        }
        return grade;
    }

    // 生成随机装备: 属性 0 HP, 1 MP, 2 攻击, 3 防御, 4 类型, 5 档次
    public static Equipment createItem(int type, int level, boolean goodRarity)
    {
        // Grade comes from the level and the name from GameScreen.itemNames[type][grade]. Stats 4
        // and 5 record type and grade: drawEquipment and drawItemList build icons from them, and
        // drawEquipList filters slots by stat 4.
        int grade = rollGrade(level);
        Equipment item;
        (item = new Equipment(GameScreen.itemNames[type][grade])).setStat(4, type);
        item.setStat(5, grade);
        // Bonus range: a level below 11 gives 1..10 and below 21 gives 1..20; otherwise the level
        // rounded up to tens is the top and 20 less is the bottom. Each random bonus is minBonus +
        // r % (maxBonus - minBonus) + 1, so it lies in minBonus + 1..maxBonus. Example: level 35
        // gives 21..40, and level 5 gives 2..10.
        int minBonus = 1;
        int maxBonus;
        if (level < 11) {
            maxBonus = 10;
        } else if (level < 21) {
            maxBonus = 20;
        } else {
            maxBonus = (level + 9) / 10 * 10;
            minBonus = (level + 9) / 10 * 10 - 20;
        }
        // Random starting stat. Each rarity point advances it by one before use, and because
        // rarity is at most 4 the extra stats land on different indices.
        int statIndex = (random.nextInt() >>> 1) % 4;
        int rarity = rollRarity();
        // When battleCount is exactly 32 the rarity becomes 3 or 4; goodRarity then overrides it
        // with 2..4.
        if (battleCount == 32) {
            rarity = (random.nextInt() >>> 1) % 2 + 3;
            item.rarity = rarity;
        }
        if (goodRarity) {
            rarity = (random.nextInt() >>> 1) % 3 + 2;
        }
        item.rarity = rarity;
        // Rarity equals the number of extra stats written. The type's own stat gets its base plus
        // a bonus, stat 1 (power) gets 1 on non-treasure types, and the rest get a plain bonus.
        // Example: a weapon with base 15, rarity 2 and start index 1 writes stat 2 as 15 plus a
        // bonus and stat 3 as a bonus.
        switch (type) {
            case 0:
                {
                    short base = GameScreen.weaponBase[grade];
                    item.setStat(2, base);
                    for (int i = 0; i < rarity; i++) {
                        statIndex++;
                        int stat;
                        int value;
                        if ((stat = statIndex % 4) == 2) {
                            value = base + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                        } else if (stat == 1) {
                            value = 1;
                        } else {
                            value = minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                        }
                        item.setStat(stat, value);
                    }
                    break;
                }
            case 1:
                {
                    short base = GameScreen.helmetBase[grade];
                    item.setStat(0, base);
                    for (int i = 0; i < rarity; i++) {
                        statIndex++;
                        int stat;
                        int value;
                        if ((stat = statIndex % 4) == 0) {
                            value = base + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                        } else if (stat == 1) {
                            value = 1;
                        } else {
                            value = minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                        }
                        item.setStat(stat, value);
                    }
                    break;
                }
            case 2:
                {
                    short base = GameScreen.armorBase[grade];
                    item.setStat(3, base);
                    for (int i = 0; i < rarity; i++) {
                        statIndex++;
                        int stat;
                        int value;
                        if ((stat = statIndex % 4) == 3) {
                            value = base + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                        } else if (stat == 1) {
                            value = 1;
                        } else {
                            value = minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                        }
                        item.setStat(stat, value);
                    }
                    break;
                }
            case 3:
                // Treasures take their bases per grade from treasureBase, and higher grades set
                // more base stats, from power alone at grade 0 up to power, HP, attack and defense
                // at grade 4. A power roll becomes the power base + 1.
                switch (grade) {
                    case 0:
                        {
                            short mpBase = GameScreen.treasureBase[grade][0];
                            item.setStat(1, mpBase);
                            for (int i = 0; i < rarity; i++) {
                                statIndex++;
                                int stat;
                                int value;
                                if ((stat = statIndex % 4) == 1) {
                                    value = mpBase + 1;
                                } else {
                                    value = minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                }
                                item.setStat(stat, value);
                            }
                            break;
                        }
                    case 1:
                        {
                            short mpBase = GameScreen.treasureBase[grade][1];
                            short attackBase = GameScreen.treasureBase[grade][0];
                            item.setStat(1, mpBase);
                            item.setStat(2, attackBase);
                            for (int i = 0; i < rarity; i++) {
                                statIndex++;
                                int stat;
                                int value;
                                if ((stat = statIndex % 4) == 1) {
                                    value = mpBase + 1;
                                } else if (stat == 2) {
                                    value = attackBase + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                } else {
                                    value = minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                }
                                item.setStat(stat, value);
                            }
                            break;
                        }
                    case 2:
                        {
                            short mpBase = GameScreen.treasureBase[grade][2];
                            short hpBase = GameScreen.treasureBase[grade][0];
                            short defenseBase = GameScreen.treasureBase[grade][1];
                            item.setStat(1, mpBase);
                            item.setStat(0, hpBase);
                            item.setStat(3, defenseBase);
                            for (int i = 0; i < rarity; i++) {
                                statIndex++;
                                int stat;
                                int value;
                                if ((stat = statIndex % 4) == 1) {
                                    value = mpBase + 1;
                                } else if (stat == 0) {
                                    value = hpBase + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                } else if (stat == 3) {
                                    value = defenseBase + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                } else {
                                    value = minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                }
                                item.setStat(stat, value);
                            }
                            break;
                        }
                    case 3:
                        {
                            short mpBase = GameScreen.treasureBase[grade][2];
                            short hpBase = GameScreen.treasureBase[grade][0];
                            short attackBase = GameScreen.treasureBase[grade][1];
                            item.setStat(1, mpBase);
                            item.setStat(0, hpBase);
                            item.setStat(2, attackBase);
                            for (int i = 0; i < rarity; i++) {
                                statIndex++;
                                int stat;
                                int value;
                                if ((stat = statIndex % 4) == 1) {
                                    value = mpBase + 1;
                                } else if (stat == 0) {
                                    value = hpBase + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                } else if (stat == 2) {
                                    value = attackBase + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                } else {
                                    value = minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                }
                                item.setStat(stat, value);
                            }
                            break;
                        }
                    case 4:
                        {
                            short mpBase = GameScreen.treasureBase[grade][3];
                            short hpBase = GameScreen.treasureBase[grade][0];
                            short attackBase = GameScreen.treasureBase[grade][1];
                            short defenseBase = GameScreen.treasureBase[grade][2];
                            item.setStat(1, mpBase);
                            item.setStat(0, hpBase);
                            item.setStat(2, attackBase);
                            item.setStat(3, defenseBase);
                            for (int i = 0; i < rarity; i++) {
                                statIndex++;
                                int stat;
                                int value;
                                if ((stat = statIndex % 4) == 1) {
                                    value = mpBase + 1;
                                } else if (stat == 0) {
                                    value = hpBase + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                } else if (stat == 2) {
                                    value = attackBase + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                } else {
                                    value = defenseBase + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                                }
                                item.setStat(stat, value);
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 4:
                {
                    // Horses get the same base for attack and defense, and a roll on either of
                    // them adds the bonus to that base.
                    short base = GameScreen.horseBase[grade][0];
                    item.setStat(3, base);
                    item.setStat(2, base);
                    for (int i = 0; i < rarity; i++) {
                        statIndex++;
                        int stat;
                        int value;
                        if ((stat = statIndex % 4) != 3 && stat != 2) {
                            if (stat == 1) {
                                value = 1;
                            } else {
                                value = minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                            }
                        } else {
                            value = base + minBonus + (random.nextInt() >>> 1) % (maxBonus - minBonus) + 1;
                        }
                        item.setStat(stat, value);
                    }
                    break;
                }
            default:
                break;
        }
        return item;
    }
}
