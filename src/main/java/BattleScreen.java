/*
 * Runs a turn-based battle between the party and a generated enemy side, advanced one step per
 * paint call. The constructor builds the enemies, queues allies and then enemies in turnQueue, and
 * rolls the enemy plans. handleKey then walks each living ally through the menu states, filling
 * actionTypes, chosenSkill and chosenTarget, and switches to state 7. In state 7 paint has
 * playAction play the unit at turnIndex frame by frame; its drawing helpers compute damage through
 * computeDamage on the first effect frame and set strikeEnded, and defeated units slide off in
 * drawCharge. When the queue is done a new round starts, or grantRewards or applyDefeat settles
 * the outcome, and release frees the battle data.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen {

  /**
   * Indexed by skill id 0 to 18. drawSkillMenu looks names up through memberSkills, and
   * computeDamage and playAction branch on the same ids.
   */
  public final String[] skillNames =
     {"治疗", "铁壁", "愤怒", "铜墙铁壁", "狂怒", "圣疗", "一击斩", "突杀", "破天一击", "单体乱舞", "刀波术", "落雷", "神仙破", "武神乱舞", "天雷煞", "乱舞", "火计", "水计", "地龙杀"};

  /**
   * Three rows, one per party slot, so confirm and drawSkillMenu index it with currentUnit and
   * need a partySize of 3 or less.
   */
  public byte[][] memberSkills = {{0, 8, 5, 12}, {1, 13, 3, 6}, {2, 7, 4, 14}};

  /**
   * Set by paint when either side is entirely down; this class only writes it.
   */
  public boolean over = false;

  /**
   * Frame counter of the current hit, heal or buff effect. Value 1 is the single frame on which
   * amounts are computed and applied, and each finishing path resets it to 0 so the next effect
   * starts again at 1.
   */
  public int effectFrame = 0;

  /**
   * Starts in the command menu. State 4 paints only the background and the status bar.
   */
  public int state = 1;

  public Player2 allies[] = null;

  /**
   * Built fresh by createUnits for every battle and nulled by release.
   */
  public Player2 enemies[] = null;

  /**
   * Allies fill positions 0 to partySize-1 and enemies follow in array order. During resolution a
   * turnIndex below partySize is therefore an ally slot, and the rest map to enemy index turnIndex
   * - partySize.
   */
  public Vector turnQueue = null;

  public GameThread game;

  /**
   * Ally slot whose command is being chosen. It only moves forward past downed allies, and
   * reaching partySize switches to state 7.
   */
  public int currentUnit = 0;

  /**
   * Target cursors for state 2. The select helpers keep them off downed units, and playAction also
   * reuses them to pick replacement targets.
   */
  public int allyCursor = 0;

  public int enemyCursor = 0;

  /**
   * Row in the skill list, kept within 0 to tier-1 of the current ally.
   */
  public int actionCursor = 0;

  /**
   * Position in turnQueue of the unit now acting in state 7. It only advances once that unit's
   * action reports done.
   */
  public int turnIndex = 0;

  /**
   * Per ally slot: 0 attack, 1 skill, 2 herb, or -1 after a failed escape, which makes paint skip
   * that ally's turn.
   */
  public int[] actionTypes = null;

  /**
   * Meaning depends on actionTypes: the enemy index for an attack, the skill id for a skill, the
   * herb index for a herb.
   */
  public int[] chosenSkill = null;

  /**
   * Ally or enemy index picked in state 2 for a skill or herb. Plain attacks don't use it; they
   * keep their target in chosenSkill.
   */
  public int[] chosenTarget = null;

  /**
   * Per enemy, 1 to use a skill or 0 to attack. Paint uses it as the enemy's action type.
   */
  public int[] enemyUsesSkill = null;

  public int[] enemyTarget = null;

  public int[] enemySkillTarget = null;

  /**
   * True while state 2 picks among allies for support skills and herbs, false when it picks an
   * enemy.
   */
  public boolean allyMode = false;

  /**
   * Set by the animation helpers when the strike or effect of the current action has finished.
   * playAction then draws the outcome, and paint clears the flag before the next unit acts.
   */
  public boolean strikeEnded = false;

  /**
   * Set for skills that hit a whole side and cleared by planEnemyActions. While it is true,
   * drawUnitsExcept draws only one side.
   */
  public boolean areaSkill = false;

  /**
   * Selects the enemy formation, the story rewards and the defeat handling. Escape is possible
   * only below 5, and gold and experience are granted only up to 4.
   */
  public int stage;

  /**
   * Ends the battle: it drops the plan arrays and the turn queue, frees every unit's animations
   * and nulls the enemies. The allies are the party itself, so they only lose their buffs.
   * turnQueue and enemies must still be set, so it runs once per battle.
   */
  public final void release() {
    this.actionTypes = null;
    this.chosenSkill = null;
    this.chosenTarget = null;
    this.enemyUsesSkill = null;
    this.enemyTarget = null;
    this.enemySkillTarget = null;
    this.turnQueue.removeAllElements();
    this.turnQueue = null;
    for (int i = 0; i < enemies.length; i++) {
      enemies[i].releaseAnimations();
      enemies[i] = null;
    }
    for (int i = 0; i < allies.length; i++) {
      allies[i].releaseAnimations();
      allies[i].attackBuff = 0;
      allies[i].defenseBuff = 0;
    }
    // With sound on, the battle music is stopped and track 0 is started again with argument -1.
    if (game.soundOn) {
      game.sound.stopMusic();
      game.sound.playMusic(0, -1);
    }
    enemies = null;
  }

  /**
   * Needs game.party to hold at least partySize members. After setting up the units and the queue
   * it opens the command menu, sizes the plan arrays to the two sides and rolls the first enemy
   * plans, so handleKey and paint can run right after construction.
   */
  public BattleScreen(GameThread game, int stage, int variant, boolean random) {
    this.stage = stage;
    this.game = game;
    // allies is the party array itself, so hp and status changes persist after the game.
    allies = game.party;
    enemies = createUnits(stage, variant, random);
    turnQueue = new Vector(GameThread.partySize + enemies.length);
    // Only the first partySize party members join the queue and get their animations loaded.
    for (int i = 0; i < GameThread.partySize; i++) {
      allies[i].resetAnim();
      allies[i].loadAnimations();
      turnQueue.addElement(allies[i]);
    }
    for (int i = 0; i < enemies.length; i++) {
      enemies[i].resetAnim();
      enemies[i].loadAnimations();
      turnQueue.addElement(enemies[i]);
    }
    over = false;
    // Sets gameState to 6 and opens menu 12, the same menu that is reopened each time state
    // returns to 1.
    GameThread.gameState = 6;
    game.openMenu(12, true, false);
    actionTypes = new int[GameThread.partySize];
    chosenSkill = new int[GameThread.partySize];
    chosenTarget = new int[GameThread.partySize];
    enemyUsesSkill = new int[enemies.length];
    enemyTarget = new int[enemies.length];
    enemySkillTarget = new int[enemies.length];
    planEnemyActions();
    game.refreshHerbList();
  }

  /**
   * Maps an enemy kind to the skill id it casts. Kinds 0 to 13 are listed and any other kind gets
   * 0. Every listed result is 9 or above: 9 to 11 take the single-target path in playAction, and
   * 15 to 18 hit the whole party. Kind 9, for example, gives 16.
   */
  private static int getEnemySkill(int kind) {
    int skill = 0;
    switch (kind) {
      case 0: skill = 9; break;
      case 1: skill = 10; break;
      case 2: skill = 15; break;
      case 3: skill = 17; break;
      case 11:
      case 12:
      case 4: skill = 11; break;
      case 13:
      case 5: skill = 15; break;
      case 10:
      case 9:
      case 6: skill = 16; break;
      case 8:
      case 7: skill = 18; break;
    }
    return skill;
  }

  /**
   * Clears the per-action animation state on every unit (criticals, hit amounts, move and slide
   * counters) and rolls a fresh plan for each enemy. playAction calls it after every finished
   * action, so enemy plans are rerolled each time any unit completes its turn, and enemies later
   * in the queue act on the latest roll.
   */
  private void planEnemyActions() {
    areaSkill = false;
    for (int i = 0; i < GameThread.partySize; i++) {
      allies[i].resetAnim();
      allies[i].isCritical = false;
      allies[i].moveFrame = 0;
      allies[i].hitAmount = 0;
      allies[i].frameCount = 0;
    }
    for (int i = 0; i < enemies.length; i++) {
      enemies[i].resetAnim();
      enemies[i].isCritical = false;
      enemies[i].hitAmount = 0;
      enemies[i].moveFrame = 0;
      enemies[i].frameCount = 0;
      int roll;
      int useSkill;
      // 30% chance that the enemy uses a skill this turn
      if (((roll = (GameThread.random.nextInt() >>> 1) % 100) < 30)) {
        useSkill = 1;
      } else {
        useSkill = 0;
      }
      enemyUsesSkill[i] = useSkill;
      if (enemyUsesSkill[i] == 1) {
        // When the enemy uses a skill, enemyTarget holds the skill id from getEnemySkill and
        // enemySkillTarget the ally slot. Otherwise enemyTarget holds the ally slot. playAction
        // reads the two arrays with the same split.
        enemyTarget[i] = getEnemySkill(enemies[i].kind);
        // The unsigned shift clears the sign bit, so the slot is 0 to partySize-1. It may name a
        // downed ally; playAction picks another when the turn comes.
        int index = (GameThread.random.nextInt() >>> 1) % GameThread.partySize;
        enemySkillTarget[i] = index;
      } else {
        int index = (GameThread.random.nextInt() >>> 1) % GameThread.partySize;
        enemyTarget[i] = index;
      }
    }
  }

  /**
   * Key codes: 1 moves up, 2 down, 6 or 18 confirms, 7 cancels; anything else is ignored.
   */
  public final void handleKey(int key) {
    switch (key) {
      case 1 : navigateUp(); return;
      case 2 : navigateDown(); return;
      case 6 :
      case 18 : confirm(); return;
      case 7 : cancel(); break;
    }
  }

  private void navigateUp() {
    // States: 1 command menu, 5 skill list, 2 target pick, 3 herb list, 7 resolving the round.
    switch (state) {
      case 1 :
      // In the command and herb menus the cursor lives in GameThread.
      case 3 : game.cursorUp(); return;
      case 5 : actionCursor--;
              // Wraps within the first tier entries of the unit's memberSkills row.
              if (actionCursor < 0) {
                actionCursor = allies[currentUnit].tier - 1;
              }
              return;
      case 2 :
        if (allyMode) {
          selectPrevAlly();
        } else {
          selectPrevEnemy();
        }
        return;
    }
  }

  /**
   * Steps back with wraparound and recurses past downed enemies. At least one enemy must be up, or
   * the recursion never stops.
   */
  private void selectPrevEnemy() {
    enemyCursor--;
    if (enemyCursor < 0) {
      enemyCursor = enemies.length - 1;
    }
    if (enemies[enemyCursor].isDown) {
      selectPrevEnemy();
    }
  }

  /**
   * Same wraparound walk over allies; needs at least one ally that is not down.
   */
  private void selectPrevAlly() {
    allyCursor--;
    if (allyCursor < 0) {
      allyCursor = GameThread.partySize - 1;
    }
    if (allies[allyCursor].isDown) {
      selectPrevAlly();
    }
  }

  private void navigateDown() {
    switch (state) {
      case 1 :
      case 3 : game.cursorDown(); return;
      case 5 : actionCursor++;
              if (actionCursor > allies[currentUnit].tier - 1) {
                actionCursor = 0;
              }
              return;
      case 2 :
        if (allyMode) {
          selectNextAlly();
        } else {
          selectNextEnemy();
        }
        return;
    }
  }

  /**
   * Forward walk. With enemyCursor at 0 the first index checked is 1, and index 0 is reached only
   * after wrapping. Needs one enemy up.
   */
  private void selectNextEnemy() {
    enemyCursor++;
    if (enemyCursor > enemies.length - 1) {
      enemyCursor = 0;
    }
    if (enemies[enemyCursor].isDown) {
      selectNextEnemy();
    }
  }

  /**
   * Forward wraparound walk over allies; needs one ally that is not down.
   */
  private void selectNextAlly() {
    allyCursor++;
    if (allyCursor > GameThread.partySize - 1) {
      allyCursor = 0;
    }
    if (allies[allyCursor].isDown) {
      selectNextAlly();
    }
  }

  /**
   * In the command menu it records the current ally's action type and moves to the matching pick
   * state. Picks in states 5, 2 and 3 store the choice and advance currentUnit past downed allies.
   * After the last living ally has chosen, state 7 begins with currentUnit back at 0.
   */
  private void confirm() {
    switch (state) {
      case 1 :
        // Menu rows: 0 attack, 1 skill, 2 herb, 3 escape, 4 every ally attacks.
        switch (game.cursorPos[game.currentPage]) {
          case 1 :
            // A skill needs at least one power point. playAction spends the point when the move
            // reaches frame 2.
            if (allies[currentUnit].power <= 0) {
              GameThread.showMessage("精力不足");
              return;
            }
            actionTypes[currentUnit] = 1;
            state = 5;
            resetMenu();
            break;
          case 0 :
            actionTypes[currentUnit] = 0;
            state = 2;
            allyMode = false;
            break;
          case 3 :
            int roll;
            // This roll is not shifted, so it ranges from -99 to 99. A negative roll with stage
            // below 5 lets the party escape; success revives downed members at 1 hp, clears buffs
            // and frees the battle.
            if (((roll = GameThread.random.nextInt() % 100) < 0) && (stage < 5)) {
              GameScreen.loadImages(1);
              GameThread.gameState = 2;
              GameThread.showMessage("成功");
              for (int i = 0; i < GameThread.partySize; i++) {
                if (game.party[i].isDown) {
                  game.party[i].hp = 1;
                  game.party[i].isDown = false;
                }
                game.party[i].attackBuff = 0;
                game.party[i].defenseBuff = 0;
              }
              release();
            } else {
              GameThread.showMessage("失败");
              for (int i = 0; i < GameThread.partySize; i++) {
                actionTypes[i] = -1;
                currentUnit = 0;
                state = 7;
              }
            }
            break;
          case 4 :
            // Every ally attacks enemy index 0. playAction moves the attack to a living enemy if
            // that one is down.
            for (int i = 0; i < GameThread.partySize; i++) {
              actionTypes[i] = 0;
              chosenSkill[i] = 0;
              currentUnit = 0;
              state = 7;
            }
            break;
          case 2 :
            // Herbs need a positive item count at index 6.
            if (game.itemCounts[6] <= 0) {
              GameThread.showMessage("没有药品");
              return;
            }
            actionTypes[currentUnit] = 2;
            game.openMenu(6, true, false);
            game.refreshHerbList();
            state = 3;
        }
        return;
      case 5 :
        allyMode = false;
        // memberSkills rows are party slots and columns are skill menu entries. Only the first tier
        // entries are reachable, so tier must not exceed the row length of 4. Ids below 3 target
        // allies.
        chosenSkill[currentUnit] = memberSkills[currentUnit][actionCursor];
        if (memberSkills[currentUnit][actionCursor] < 3) {
          allyMode = true;
        }
        state = 2;
        // skills that need no target pick move straight on to the next unit
        if ((memberSkills[currentUnit][actionCursor] > 11) || (memberSkills[currentUnit][actionCursor] == 4) || (memberSkills[currentUnit][actionCursor] == 5) || (memberSkills[currentUnit][actionCursor] == 3)) {
          // Advances to the next living ally. With partySize 3, currentUnit 1 and slot 2 down, it
          // steps to 2, loops past it to 3, and starts resolving in state 7 with currentUnit 0.
          do {
            currentUnit++;
            if (currentUnit < GameThread.partySize) continue;
            currentUnit = 0;
            state = 7;
            return;
          } while (allies[currentUnit].isDown);
          state = 1;
          game.openMenu(12, true, false);
        }
        return;
      case 2 :
        switch (actionTypes[currentUnit]) {
          // Attacks keep their enemy index in chosenSkill, which playAction case 0 reads.
          case 0 : chosenSkill[currentUnit] = enemyCursor; break;
          case 1 : if (allyMode) {
                  chosenTarget[currentUnit] = allyCursor;
                } else {
                  chosenTarget[currentUnit] = enemyCursor;
                }
                break;
          case 2 : chosenTarget[currentUnit] = allyCursor;
                  // The herb is consumed when its target is confirmed.
                  game.herbCounts[game.selectHerb()]--;
        }
        do {
          currentUnit++;
          if (currentUnit < GameThread.partySize) continue;
          currentUnit = 0;
          state = 7;
          return;
        } while (allies[currentUnit].isDown);
        state = 1;
        game.openMenu(12, true, false);
        return;
      case 3 :
        int herbIndex;
        // A negative result from selectHerb leaves the herb list open with nothing chosen.
        if ((herbIndex = game.selectHerb()) >= 0) {
          chosenSkill[currentUnit] = herbIndex;
          allyMode = true;
          // Herbs 0 and 1 need an ally picked in state 2. Higher ids act on the whole party and
          // skip target selection.
          if (herbIndex > 1) {
            game.herbCounts[herbIndex]--;
            do {
              currentUnit++;
              if (currentUnit < GameThread.partySize) continue;
              currentUnit = 0;
              state = 7;
              return;
            } while (allies[currentUnit].isDown);
            state = 1;
            game.openMenu(12, true, false);
          } else {
            state = 2;
          }
        }
    }
  }

  /**
   * Prepares a new round. The cursors go to the first living ally and enemy, commands start with
   * that ally, buffs tick down and animations restart. It needs at least one unit up on each side,
   * which paint checks before calling it.
   */
  private void resetSelection() {
    enemyCursor = 0;
    allyCursor = 0;
    actionCursor = 0;
    allyMode = false;
    if (enemies[0].isDown) {
      selectNextEnemy();
    }
    if (allies[0].isDown) {
      selectNextAlly();
    }
    currentUnit = allyCursor;
    for (int i = 0; i < GameThread.partySize; i++) {
      // attackBuff and defenseBuff count down once per round and only matter while positive, so
      // they may go negative. A value of 4 set mid-round keeps the buff for that round and the next
      // three.
      allies[i].attackBuff--;
      allies[i].defenseBuff--;
      allies[i].resetAnim();
    }
    for (int i = 0; i < enemies.length; i++) {
      enemies[i].attackBuff--;
      enemies[i].defenseBuff--;
      enemies[i].resetAnim();
    }
  }

  /**
   * Runs updateLevelTier on the player and on each partner that exists before the skill list
   * opens, since tier bounds both the list and actionCursor.
   */
  private void resetMenu() {
    actionCursor = 0;
    game.player.updateLevelTier();
    if (game.partnerB != null) {
      game.partnerB.updateLevelTier();
    }
    if (game.partnerA != null) {
      game.partnerA.updateLevelTier();
    }
  }

  /**
   * In the command menu, cancel steps back one ally slot, stopping at 0 without skipping downed
   * allies; earlier choices stay in the arrays until they are chosen again. In the pick states it
   * returns to the command menu for the same ally.
   */
  private void cancel() {
    switch (state) {
      case 1 :
        currentUnit--;
        if (currentUnit < 0) {
          currentUnit = 0;
        }
        return;
      case 3 :
      case 5 :
      case 2 :
        game.openMenu(12, true, false);
        state = 1;
    }
  }

  /**
   * Draws one frame and, in state 7, also advances the battle: each call plays one step of the
   * acting unit's animation, so the paint rate drives the turn order. In MIDP Graphics, anchor 20
   * is TOP|LEFT and 17 is TOP|HCENTER.
   */
  public final void paint(Graphics g) {
    g.drawImage(game.buffer, 0, 0, 20);
    drawStatus(g);
    switch (state) {
      case 1 :
        drawUnits(g);
        game.drawBattleMenu(g);
        break;
      case 5 :
        drawUnits(g);
        drawSkillMenu(g);
        break;
      case 2 : {
        g.setColor(-1);
        if (allyMode) {
          drawUnits(g);
          int x = allies[allyCursor].drawX;
          // The marker sits above the target and moves up one pixel on odd paints to bob.
          int y = allies[allyCursor].drawY - GameScreen.uiClips[2][3] - GameScreen.paintCount % 2;
          GameScreen.drawImageClipped(g, GameScreen.images[0], x, y, GameScreen.uiClips[2][0], GameScreen.uiClips[2][1], GameScreen.uiClips[2][2], GameScreen.uiClips[2][3], 20, false);
        } else {
          drawUnits(g);
          int x = enemies[enemyCursor].drawX;
          int y = enemies[enemyCursor].drawY + 8;
          String name = enemies[enemyCursor].name;
          GameScreen.drawImageClipped(g, GameScreen.images[0], x, y - 8 - GameScreen.uiClips[2][3] - GameScreen.paintCount % 2, GameScreen.uiClips[2][0], GameScreen.uiClips[2][1], GameScreen.uiClips[2][2], GameScreen.uiClips[2][3], 20, false);
          // The enemy name is centred on drawX + 8, below the marker.
          GameScreen.drawOutlinedString(g, name, enemies[enemyCursor].drawX + 8 - (GameScreen.font.stringWidth(name) >> 1), y, 20, -1, 0);
        }
        break; }
      case 3 : drawUnits(g);
              game.refreshHerbList();
              game.drawHerbMenu(g, 2); break;
      case 4 : break;
      case 7 : {
        // Victory is tested before defeat, so if both sides are down at once the battle counts as
        // won.
        if (allEnemiesDown()) {
          over = true;
          GameScreen.loadImages(1);
          grantRewards();
          return;
        }
        if (allAlliesDown()) {
          over = true;
          applyDefeat();
          GameScreen.loadImages(1);
          return;
        }
        int finished = 0;
        if (turnIndex < (GameThread.partySize + enemies.length)) {
          // skip units that are out of the fight
          for (Player2 next = (Player2) turnQueue.elementAt(turnIndex) ; next.isDown ; next = (Player2) turnQueue.elementAt(turnIndex)) {
            turnIndex++;
            if (turnIndex >= (GameThread.partySize + enemies.length)) {
              finished = 1;
              break;
            }
          }
          // For allies this is the slot. For enemies the value is replaced just below by the
          // enemy's plan.
          int index = turnIndex % GameThread.partySize;
          int actionType = actionTypes[index];
          if (turnIndex >= GameThread.partySize) {
            int enemyIndex = (turnIndex - GameThread.partySize) % enemies.length;
            actionType = enemyUsesSkill[enemyIndex];
          }
          if (finished == 0) {
            // playAction returns true only when the unit's action, including any slide-off, has
            // finished. Until then turnIndex stays put and the next paint continues the same
            // action. A negative type is a forfeited turn and ends at once.
            if (actionType < 0 || playAction(g, actionType)) {
              strikeEnded = false;
              turnIndex++;
            }
          } else {
            drawUnits(g);
          }
        } else {
          drawUnits(g);
          finished = 1;
        }
        if (finished != 0) {
          if (allEnemiesDown()) {
            over = true;
            GameScreen.loadImages(1);
            grantRewards();
          } else if (allAlliesDown()) {
            applyDefeat();
            over = true;
            GameScreen.loadImages(1);
          } else {
            // Both sides still stand, so a new round starts, and the first living ally both
            // chooses and acts first.
            resetSelection();
            turnIndex = allyCursor;
            state = 1;
            game.openMenu(12, true, false);
          }
        }
      }
    }
  }

  /**
   * One row for each skill the ally's tier unlocks, 17 pixels apart from y 20. The selected row is
   * outlined with red fill (-65536 is 0xFFFF0000) and the others are white.
   */
  private void drawSkillMenu(Graphics g) {
    GameThread.drawPanel(g, (GameScreen.screenWidth >> 1) - 30, 10, 60, 85, true);
    for (int i = 0; i < game.party[currentUnit].tier; i++) {
      if (i == actionCursor) {
        GameScreen.drawOutlinedString(g, skillNames[memberSkills[currentUnit][i]], GameScreen.screenWidth >> 1, 20 + 17 * i, 17, -1, -65536);
        g.setColor(-65536);
        continue;
      }
      g.setColor(-1);
      g.drawString(skillNames[memberSkills[currentUnit][i]], GameScreen.screenWidth >> 1, 20 + 17 * i, 17);
    }
  }

  /**
   * Draws every unit that is not down at its standing position, allies first.
   */
  private void drawUnits(Graphics g) {
    for (int i = 0; i < GameThread.partySize; i++) {
      if (!allies[i].isDown) {
        drawSprite(g, allies[i], allies[i].drawX, allies[i].drawY);
      }
    }
    for (int i = 0; i < enemies.length; i++) {
      if (!enemies[i].isDown) {
        drawSprite(g, enemies[i], enemies[i].drawX, enemies[i].drawY);
      }
    }
  }

  /**
   * With oneSide set, only one side is drawn, the allies when isAllySide is true, skipping unit.
   * Otherwise both sides are drawn without unit and target, which the animation helpers draw
   * themselves at moving positions.
   */
  private void drawUnitsExcept(Graphics g, Player2 unit, Player2 target, boolean oneSide, boolean isAllySide) {
    if (oneSide) {
      if (isAllySide) {
        for (int i = 0; i < GameThread.partySize; i++) {
          if (allies[i] != unit && !allies[i].isDown) {
            drawSprite(g, allies[i], allies[i].drawX, allies[i].drawY);
          }
        }
        return;
      }
      for (int i = 0; i < enemies.length; i++) {
        if (enemies[i] != unit && !enemies[i].isDown) {
          drawSprite(g, enemies[i], enemies[i].drawX, enemies[i].drawY);
        }
      }
      return;
    }
    for (int i = 0; i < GameThread.partySize; i++) {
      if (allies[i] != unit && allies[i] != target && !allies[i].isDown) {
        drawSprite(g, allies[i], allies[i].drawX, allies[i].drawY);
      }
    }
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i] != unit && enemies[i] != target && !enemies[i].isDown) {
        drawSprite(g, enemies[i], enemies[i].drawX, enemies[i].drawY);
      }
    }
  }

  /**
   * Settles a win. Story stages 6 to 14 start a script, and most of them raise the player's
   * levelCap. Every party member then heals and regains power. Stages 0 to 4 also add drops, quest
   * kills, gold and experience, and may raise the level.
   */
  private void grantRewards() {
    int exp = 0;
    int gold = 0;
    switch (stage) {
      case 6 :
        game.startScript(1, 12);
        game.player.levelCap = 15;
        break;
      case 7 :
        game.startScript(2, 22);
        game.player.levelCap = 20;
        break;
      case 8 :
        game.startScript(1, 21);
        game.player.levelCap = 30;
        break;
      case 9 :
        game.player.levelCap = 35;
        game.startScript(8, 18);
        break;
      case 10 :
        game.startScript(1, 18);
        game.player.levelCap = 40;
        break;
      case 11 :
        game.startScript(2, 15);
        break;
      case 12 :
        game.startScript(3, 15);
        game.player.levelCap = 50;
        break;
      case 13 :
        game.startScript(3, 20);
        break;
      case 14 :
        game.startScript(2, 12);
    }
    for (int i = 0; i < allies.length; i++) {
      if (allies[i] != null) {
        // Winners regain 20 percent of maxHp, e.g. 30 of 150, capped. Downed allies return with 1
        // hp, and power rises by 1 up to maxPower.
        allies[i].hp += allies[i].maxHp * 20 / 100;
        if (allies[i].hp > allies[i].maxHp) {
          allies[i].hp = allies[i].maxHp;
        }
        if (allies[i].isDown) {
          allies[i].hp = 1;
        }
        allies[i].attackBuff = 0;
        allies[i].defenseBuff = 0;
        allies[i].power++;
        if (allies[i].power > allies[i].maxPower) {
          allies[i].power = allies[i].maxPower;
        }
        allies[i].isDown = false;
      }
    }
    if (stage > 4) {
      return;
    }
    for (int i = 0; i < enemies.length; i++) {
      // highestKindMet only tracks kinds 0 to 2.
      if (enemies[i].kind < 3 && enemies[i].kind > game.highestKindMet) {
        game.highestKindMet = enemies[i].kind;
      }
      if (game.questActive && enemies[i].kind == game.questTarget) {
        game.questKills++;
      }
      // Only an enemy built with equipment, such as the reinforced unit from createUnits, drops
      // its first item.
      if (enemies[i].equipment != null) {
        game.addItem(enemies[i].equipment[0], true);
      }
      // Experience per enemy grows every five player levels: at level 7 it is (6 / 5 + 1) * 10 =
      // 20. Gold per enemy is 40 to 60.
      exp += ((game.player.level - 1) / 5 + 1) * 10;
      gold += 40 + (GameThread.random.nextInt() >>> 1) % 21;
    }
    // Example: three enemies at level 7 give 60 exp. With partySize 3 the share is 60 / 3 * 2 =
    // 40, doubled to 80 because the party has more than one member. The whole share goes to the
    // player.
    int share = exp / GameThread.partySize * 2;
    if (GameThread.partySize > 1) {
      share <<= 1;
    }
    game.player.exp += share;
    game.player.money += gold;
    if (game.player.money > 999999) {
      game.player.money = 999999;
    }
    GameThread.showMessage(new StringBuffer().append("得到金钱").append(gold).toString());
    // At the cap the level is pinned, the gain is dropped and the full-experience message is shown
    // instead.
    if (game.player.level >= game.player.levelCap) {
      game.player.level = game.player.levelCap;
      game.player.exp = 0;
      share = 0;
    }
    if (share == 0) {
      GameThread.showMessage("经验已满");
    } else {
      GameThread.showMessage("得到经验");
    }
    // At most one level is gained per battle, and the surplus is dropped by resetting exp to 0. The
    // new threshold at level 6 is 2 * 20 * 6 = 240.
    if (game.player.exp >= game.player.expNext) {
      game.player.level++;
      if (game.partnerB != null) {
        game.partnerB.level++;
      }
      if (game.partnerA != null) {
        game.partnerA.level++;
      }
      game.player.exp = 0;
      // Level 11 gives tierStep (10 / 5) * 10 + 10 = 30 and expNext 2 * 30 * 11 = 660. Stats are
      // then recalculated and the whole party is fully restored.
      int tierStep = (game.player.level - 1) / 5 * 10 + 10;
      game.player.expNext = 2 * tierStep * game.player.level;
      GameThread.showMessage(new StringBuffer().append("等级提升到").append(game.player.level).toString());
      game.recalcStats();
      for (int i = 0; i < GameThread.partySize; i++) {
        game.party[i].hp = game.party[i].maxHp;
        game.party[i].power = game.party[i].maxPower;
      }
    }
  }

  /**
   * Settles a loss. Stage 5 is a scripted defeat: a script starts, levelCap becomes 10 and the
   * party is fully healed. Any other stage costs a tenth of the money, rounded down (99 becomes
   * 90), and moves the player to a respawn tile. copyFrom then runs on the partners, partnerB from
   * the player and partnerA from partnerB, and everyone is revived at 1 hp.
   */
  private void applyDefeat() {
    switch (stage) {
      case 5 :
        game.startScript(1, 20);
        game.player.levelCap = 10;
        for (int i = 0; i < GameThread.partySize; i++) {
          game.party[i].hp = game.party[i].maxHp;
          game.party[i].attackBuff = 0;
          game.party[i].defenseBuff = 0;
          game.party[i].isDown = false;
        }
        break;
      default : 
        // On maps 2 and 7, map 1 is loaded and the player is moved to that map's entry in
        // GameMap.respawnTiles before the move below.
        switch (GameMap.mapIndex) {
          case 2 :
          case 7 :
            game.map.loadMap(1);
            game.player.moveToTile(GameMap.respawnTiles[GameMap.mapIndex]);
            break;
        }
        int loss = game.player.money / 10;
        game.player.money -= loss;
        GameThread.showMessage(new StringBuffer().append("金钱减少").append(loss).toString());
        game.dirty = true;
        short[] respawnTiles = {0x17c, 0x1cf, 0x1cf, 0xd8, 0x1c3};
        // GameMap.mapIndex indexes this table and must be 0 to 4.
        game.player.moveToTile(respawnTiles[GameMap.mapIndex]);
        if (game.partnerB != null) {
          game.partnerB.copyFrom(game.player);
        }
        if (game.partnerA != null) {
          game.partnerA.copyFrom(game.partnerB);
        }
        for (int i = 0; i < GameThread.partySize; i++) {
          game.party[i].hp = 1;
          game.party[i].attackBuff = 0;
          game.party[i].defenseBuff = 0;
          game.party[i].isDown = false;
        }
    }
  }

  /**
   * Writes the result into target.hitAmount and may set isCritical; it changes no hp itself. type
   * 0 is a plain attack and type 1 a skill chosen by skillId. A positive attackBuff adds an eighth
   * to attack (50 becomes 56), and a positive defenseBuff adds an eighth to the defense used by
   * attacks and skills 6 to 11.
   */
  private void computeDamage(Player2 attacker, Player2 target, int type, int skillId) {
    int extra = 0;
    int targetDef = target.defense;
    int attackPower = attacker.attack;
    if (attacker.attackBuff > 0) {
      attackPower += attackPower >> 3;
    }
    if (target.defenseBuff > 0) {
      targetDef += targetDef >> 3;
    }
    // roll scales damage from 90 to 110 percent; chance, 0 to 99, picks criticals and skill
    // effects.
    int roll = (GameThread.random.nextInt() >>> 1) % 21 + 90;
    int chance = (GameThread.random.nextInt() >>> 1) % 100;
    switch (type) {
      case 0 : {
        // Example: attack 50, defense 30, roll 95 gives 20 * 95 / 100 = 19. A chance under 10
        // doubles it to 38 and marks it critical. Zero or negative results are raised to 1.
        int damage = (attackPower - targetDef) * roll / 100;
        if (chance < 10) {
          damage <<= 1;
          target.isCritical = true;
        }
        // hitAmount is the amount of the current hit or heal. The drawing code shows it, and the
        // caller subtracts or adds it.
        target.hitAmount = damage;
        if (target.hitAmount <= 0) {
          target.hitAmount = 1;
        }
        return;
      }
      case 1 :
        switch (skillId) {
          // Support skills only set amounts: 0 the full maxHp heal, 1 and 2 a sixth of defense or
          // attack, 3 to 5 an eighth of defense or attack or 80 percent of maxHp. These are not
          // raised to 1, so a defense of 5 shows 0.
          case 0 :
            target.hitAmount = target.maxHp;
            return;
          case 1 :
            target.hitAmount = target.defense / 6;
            return;  
          case 2 :
            target.hitAmount = target.attack / 6;
            return;
          case 4 :
          case 5 :
          case 3 :
            switch (skillId) {
              case 3 : target.hitAmount = target.defense >> 3; break;
              case 4 : target.hitAmount = target.attack >> 3; break;
              case 5 : target.hitAmount = (target.maxHp << 3) / 10;
            }
            return;
          case 6 : {
            // Skill 6 doubles the base hit: attack 60, defense 40 and roll 100 give 40. With
            // chance under 80, kinds below 8 lose their whole maxHp; other kinds take four times
            // under 30, marked critical, or twice from 30 to 79. From 80 up the 40 stays.
            int damage = (attackPower - targetDef) * 2 * roll / 100;
            if (chance < 80) {
              if (target.kind < 8) {
                damage = target.maxHp;
              }
              else if (chance < 30) {
                damage <<= 2;
                target.isCritical = true;
              } else {
                damage <<= 1;
              }
            }
            target.hitAmount = damage;
            if (target.hitAmount <= 0) {
              target.hitAmount = 1;
            }
            return;
          }
          case 7 :
          case 8 :
          case 9 :
          case 10 :
          case 11 :
            switch (skillId) {
              // Skills 7 to 11 scale the difference by 6/5 up to 9/5. Skill 8 with difference 20
              // and roll 100 gives 20 * 9 * 100 / 500 = 36.
              case 7 : extra = (attackPower - targetDef) * 6 * roll / 500; break;
              case 8 : extra = (attackPower - targetDef) * 9 * roll / 500; break;
              case 9 : extra = (attackPower - targetDef) * 7 * roll / 500; break;
              case 10 : extra = (attackPower - targetDef) * roll * 8 / 500; break;
              case 11 : extra = (attackPower - targetDef) * roll * 9 / 500;
            }
            if (chance < 10) {
              extra <<= 1;
              target.isCritical = true;
            }
            target.hitAmount = extra;
            if (target.hitAmount <= 0) {
              target.hitAmount = 1;
            }
            return;
          case 12 :
          case 13 :
          case 14 :
          case 15 :
          case 16 :
          case 17 :
          case 18 : {
            // These skills use the target's base defense, so a defenseBuff does not reduce them.
            int baseDef = target.defense;
            switch (skillId) {
              // The shift binds after the division, so skill 12 with difference 20 and roll 100 is
              // (20 * 100 / 100) << 1 = 40.
              case 12 : target.hitAmount = (attackPower - baseDef) * roll / 100 << 1; break;
              case 13 : target.hitAmount = (attackPower - baseDef) * 8 * roll / 500; break;
              case 14 : target.hitAmount = (attackPower - baseDef) * 3 * roll / 200; break;
              case 15 : target.hitAmount = (attackPower - baseDef) * roll * 6 / 500; break;
              case 16 : target.hitAmount = (attackPower - baseDef) * roll * 8 / 500; break;
              case 17 : target.hitAmount = (attackPower - baseDef) * roll * 7 / 500; break;
              case 18 : target.hitAmount = (attackPower - baseDef) * roll * 9 / 500; }
            if (chance < 10) {
              target.hitAmount <<= 1;
              target.isCritical = true;
            }
            if (target.hitAmount <= 0) target.hitAmount = 1; 
          }
          return;
        }
        return;
    }
  }

  /**
   * Each ally gets a 40-pixel column: buff icons at the left while hp is positive, the name, a
   * 30-pixel hp bar and a row of power boxes. hp 75 of maxHp 150 fills 75 * 30 / 150 = 15 pixels.
   * As ARGB, -65536 is red and -16776961 blue.
   */
  private void drawStatus(Graphics g) {
    for (int i = 0; i < GameThread.partySize; i++) {
      if (allies[i].hp > 0) {
        if (allies[i].attackBuff > 0) {
          GameScreen.drawImageClipped(g, GameScreen.images[0], 2, 10 + 30 * i, GameScreen.uiClips[7][0], GameScreen.uiClips[7][1], GameScreen.uiClips[7][2], GameScreen.uiClips[7][3], 20, false);
        }
        if (allies[i].defenseBuff > 0) {
          GameScreen.drawImageClipped(g, GameScreen.images[0], 2, 22 + 30 * i, GameScreen.uiClips[6][0], GameScreen.uiClips[6][1], GameScreen.uiClips[6][2], GameScreen.uiClips[6][3], 20, false);
        }
      }
      GameScreen.drawOutlinedString(g, GameScreen.heroNames[i], 10 + 40 * i, 97, 20, 0, -1);
      g.setColor(-65536);
      g.fillRoundRect(11 + 40 * i, 113, allies[i].hp * 30 / allies[i].maxHp, 2, 2, 2);
      g.setColor(0);
      g.drawRoundRect(10 + 40 * i, 112, 30, 3, 2, 2);
      int x = 11 + 40 * i;
      // Outlined boxes show maxPower, and power boxes are filled over them.
      for (int j = 0; j < allies[i].maxPower; j++) {
        g.drawRect(x + 5 * j, 119, 4, 3);
        g.drawRect(x + 5 * j, 119, 4, 3);
      }
      for (int j = 0; j < allies[i].power; j++) {
        g.setColor(-16776961);
        g.fillRect(x + 5 * j, 119, 4, 3);
        g.fillRect(x + 5 * j, 119, 4, 3);
      }
    }
  }

  /**
   * A unit counts as down only once isDown is set, which happens when it has slid off screen in
   * drawCharge, not when hp reaches 0.
   */
  private boolean allAlliesDown() {
    for (int i = 0; i < GameThread.partySize; i++) {
      if (allies[i].isDown) continue;
      return false;
    }
    return true;
  }

  /**
   * Same rule as allAlliesDown, for the enemy side.
   */
  private boolean allEnemiesDown() {
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i].isDown) continue;
      return false;
    }
    return true;
  }

  /**
   * Draws the unit's current idleAnim frame from image sheet 1 at the given point, which may
   * differ from its standing position.
   */
  private static void drawSprite(Graphics g, Player2 unit, int x, int y) {
    unit.idleAnim.drawFrame(g, GameScreen.images[1], x, y, false, false, 0);
  }

  /**
   * Draws the attacker's approach before a strike. For a single target the end point is 28 pixels
   * short of the target on the attacker's side. For area moves (useOwnPosition) it is a fixed
   * point at y 40, 25 pixels right or 40 left of the start, and the opposing side is drawn here.
   * Midpoint example: start 20 and end 60 give 20 + (40 >> 1) = 40.
   */
  private void drawTargeting(Graphics g, Player2 unit, Player2 target, boolean facingRight, boolean useOwnPosition, int type) {
    if (useOwnPosition) {
      // Here startX and startY hold the start point, animX and animY the end, and midX
      // and midY the midpoint. type is moveFrame 0, 1 or 2 and picks which of them to draw.
      unit.startX = unit.drawX;
      unit.startY = unit.drawY;
      if (facingRight) {
        unit.animX = unit.startX + 25;
        unit.animY = 40;
        for (int i = 0; i < enemies.length; i++) {
          if (enemies[i].isDown) continue;
          drawSprite(g, enemies[i], enemies[i].drawX, enemies[i].drawY);
        }
      } else {
        unit.animY = 40;
        unit.animX = unit.startX - 40;
        for (int i = 0; i < allies.length; i++) {
          if (allies[i] == null || allies[i].isDown) continue;
          drawSprite(g, allies[i], allies[i].drawX, allies[i].drawY);
        }
      }
    } else {
      if (facingRight) {
        unit.startX = unit.drawX + 16;
        unit.startY = unit.drawY;
        unit.animX = target.drawX - 16 - 12;
        unit.animY = target.drawY;
      } else {
        unit.startX = unit.drawX - 16;
        unit.startY = unit.drawY;
        unit.animX = target.drawX + 16 + 12;
        unit.animY = target.drawY;
      }
      drawSprite(g, target, target.drawX, target.drawY);
    }
    // midpoint between start and end position
    unit.midX = unit.startX + (unit.animX - unit.startX >> 1);
    unit.midY = unit.startY + (unit.animY - unit.startY >> 1);
    switch (type) {
      case 0 :
        drawSprite(g, unit, unit.startX, unit.startY);
        return;
      case 1 :
        drawSprite(g, unit, unit.midX, unit.midY);
        return;
      case 2 :
        drawSprite(g, unit, unit.animX, unit.animY);
    }
  }

  /**
   * Draws a hit target shaking one pixel left and right on alternating paints, with the amount
   * rising one pixel per effect frame. The text starts 4 pixels right of drawX per digit. A
   * critical hit is drawn four extra times, offset by one pixel, to form an outline.
   */
  private void drawDamageNumber(Graphics g, Player2 unit, int i) {
    int x = unit.drawX;
    if (GameScreen.paintCount % 2 == 0) {
      --x;
    } else {
      ++x;
    }
    drawSprite(g, unit, x, unit.drawY);
    int textX = unit.drawX + 4 * Integer.toString(unit.hitAmount).toCharArray().length;
    if (unit.isCritical) {
      GameThread.drawNumber(g, unit.hitAmount, textX + 1, unit.drawY - i + 2, 3);
      GameThread.drawNumber(g, unit.hitAmount, textX - 1, unit.drawY - i + 2, 3);
      GameThread.drawNumber(g, unit.hitAmount, textX, unit.drawY - i + 2 + 1, 3);
      GameThread.drawNumber(g, unit.hitAmount, textX, unit.drawY - i + 2 - 1, 3);
    }
    GameThread.drawNumber(g, unit.hitAmount, textX, unit.drawY - i + 2, 3);
  }

  /**
   * Same rising number without shake or outline, used for heals and buffs.
   */
  private void drawNumber(Graphics g, Player2 unit, int i) {
    drawSprite(g, unit, unit.drawX, unit.drawY);
    int textX = unit.drawX + 4 * Integer.toString(unit.hitAmount).toCharArray().length;
    GameThread.drawNumber(g, unit.hitAmount, textX, unit.drawY - i + 2, 3);
  }

  /**
   * Builds the enemy side from GameScreen.formationIndices[stage]. A fixed battle uses the whole
   * row in order; a random one draws 1 to partySize entries from it at random, repeats allowed.
   * unitStats columns 0 to 2 give attack, defense and hp.
   */
  private Player2[] createUnits(int stage, int variant, boolean random) {
    int count;
    if (random) {
      count = ((GameThread.random.nextInt() >>> 1) % GameThread.partySize + 1);
    } else {
      count = GameScreen.formationIndices[stage].length;
    }
    Player2[] units = new Player2[count];
    for (int i = 0; i < units.length; i++) {
      byte unitIndex;
      if (random) {
        unitIndex = GameScreen.formationIndices[stage][(GameThread.random.nextInt() >>> 1) % GameScreen.formationIndices[stage].length];
      } else {
        unitIndex = GameScreen.formationIndices[stage][i];
      }
      units[i] = new Player2();
      short attack = GameScreen.unitStats[unitIndex][0];
      short defense = GameScreen.unitStats[unitIndex][1];
      short hp = GameScreen.unitStats[unitIndex][2];
      short typeId = GameScreen.unitTypeIds[unitIndex];
      units[i].setStats(typeId, GameScreen.unitNames[unitIndex], 1, attack, defense, hp, 0, 92, 10 + 30 * i, game.player.level);
    }
    // On the random battle where battleCount equals 0x20 (32), the first enemy is reinforced: kind
    // 13, attack and defense times 11/10 (55 becomes 60), hp times 8, a new name and one item from
    // createItem, which grantRewards adds on a win in stages up to 4. battleCount then restarts at
    // 0.
    if (GameThread.battleCount == 0x20 && random) {
      units[0].kind = 13;
      units[0].attack = units[0].attack * 11 / 10;
      units[0].defense = units[0].defense * 11 / 10;
      units[0].hp = units[0].hp << 3;
      units[0].name = "\u5973\u738b";
      int choice = (GameThread.random.nextInt() >>> 1) % 5;
      units[0].equipment = new Equipment[1];
      units[0].equipment[0] = GameThread.createItem(choice, variant, false);
      GameThread.battleCount = 0;
    }
    return units;
  }

  /**
   * Plays one frame of the action of the unit at turnIndex and returns true when it has finished.
   * action is 0 for an attack, 1 for a skill or 2 for a herb. Chosen targets that are down by now
   * are replaced with a living unit. A frozen unit spends its turn in drawParalysis instead. On
   * completion the enemy plans are rerolled through planEnemyActions.
   */
  private boolean playAction(Graphics g, int action) {
    Player2 target = null;
    Player2[] targets = null;
    boolean isAlly = true;
    int done = 0;
    switch (action) {
      case 0 : {
        Player2 unit = null;
        Player2 other = null;
        if (turnIndex < GameThread.partySize) {
          unit = allies[turnIndex];
          // The replacement search starts after slot 0, checking index 1 first.
          if (enemies[chosenSkill[turnIndex]].isDown) {
            enemyCursor = 0;
            selectNextEnemy();
            chosenSkill[turnIndex] = enemyCursor;
          }
          other = enemies[chosenSkill[turnIndex]];
        } else {
          isAlly = false;
          unit = enemies[turnIndex - GameThread.partySize];
          if (allies[enemyTarget[turnIndex - GameThread.partySize]].isDown) {
            allyCursor = 0;
            selectNextAlly();
            enemyTarget[turnIndex - GameThread.partySize] = allyCursor;
          }
          other = allies[enemyTarget[turnIndex - GameThread.partySize]];
        }
        // A frozen unit loses this turn: once drawParalysis has run its frames the flag clears and
        // the turn ends.
        if (unit.isFrozen) {
          drawUnitsExcept(g, unit, unit, false, isAlly);
          if (!unit.isDown) {
            if (drawParalysis(g, unit)) {
              unit.isFrozen = false;
              planEnemyActions();
              return true;
            } else {
              return false;
            }
          }
          break;
        }
        drawUnitsExcept(g, unit, other, areaSkill, isAlly);
        unit.idleAnimIndex = 0;
        // strikeEnded is set once the strike animation ends. The following frames show the result,
        // sliding the target off if its hp reached 0, before the action is reported done.
        if (strikeEnded) {
          drawSprite(g, unit, unit.drawX, unit.drawY);
          if (other.hp <= 0) {
            if (drawCharge(g, other, isAlly)) {
              done = 1;
            }
          } else {
            drawSprite(g, other, other.drawX, other.drawY);
            done = 1;
          }
        } else {
          drawMeleeStrike(g, unit, other, isAlly);
        }
        // moveFrame counts this action's frames. Frames 0 to 2 are the approach steps in
        // drawTargeting, and the strike starts at 3.
        unit.moveFrame++;
        break;
      }
      case 1 : {
        Player2 unit = null;
        boolean isAllyAttack;
        int skillType;
        if (turnIndex < GameThread.partySize) {
          isAllyAttack = true;
          unit = allies[turnIndex];
          skillType = chosenSkill[turnIndex];
        } else {
          isAllyAttack = false;
          unit = enemies[turnIndex - GameThread.partySize];
          // An enemy's skill id is in enemyTarget, following the split in planEnemyActions.
          skillType = enemyTarget[turnIndex - GameThread.partySize];
        }
        if (unit.isFrozen) {
          drawUnitsExcept(g, unit, unit, false, isAllyAttack);
          if (!unit.isDown) {
            if (drawParalysis(g, unit)) {
              unit.isFrozen = false;
              planEnemyActions();
              return true;
            } else {
              return false;
            }
          }
          break;
        }
        // single-target skills
        if ((skillType > 5 && skillType < 12) || (skillType < 3)) {
          if (isAllyAttack) {
            // Ids 6 to 11 target enemies, 0 to 2 allies.
            if (skillType > 2) {
              if (enemies[chosenTarget[turnIndex]].isDown) {
                enemyCursor = 0;
                selectNextEnemy();
                chosenTarget[turnIndex] = enemyCursor;
              }
              target = enemies[chosenTarget[turnIndex]];
            } else {
              if (allies[chosenTarget[turnIndex]].isDown) {
                allyCursor = 0;
                selectNextAlly();
                chosenTarget[turnIndex] = allyCursor;
              }
              target = allies[chosenTarget[turnIndex]];
            }
          } else {
            if (allies[enemySkillTarget[turnIndex - GameThread.partySize]].isDown) {
              allyCursor = 0;
              selectNextAlly();
              enemySkillTarget[turnIndex - GameThread.partySize] = allyCursor;
            }
            target = allies[enemySkillTarget[turnIndex - GameThread.partySize]];
          } 
          switch (skillType) {
            case 0 :
            case 1 :
            case 2 :
            case 10 :
            case 11 :
            case 9 : {
              unit.idleAnimIndex = 1;
              break;
            }
            case 6 : 
            case 8 : {
              unit.idleAnimIndex = 2;
              break;
            }
            // Skill 7 freezes its target, which then skips its next turn.
            case 7 : {
              target.isFrozen = true;
              unit.idleAnimIndex = 2;
              break; 
            }
          } 
          target.mapAttackAnim(skillType, unit.kind);
        } else {
          // Area skills 3 to 5 and 15 to 18 act on the allies, as party support or enemy attacks.
          // Skills 12 to 14 act on the enemies, and 14 also freezes each of them.
          switch (skillType) {
            case 3 :
            case 4 :
            case 5 :
            case 16 :
            case 17 :
            case 15 :
            case 18 : {
              unit.idleAnimIndex = 1;
              targets = allies;
              areaSkill = true;
              break;
            }
            case 12 :
            case 13 : {
              unit.idleAnimIndex = 3;
              targets = enemies;
              areaSkill = true;
              break;
            }
            case 14 : {
              unit.idleAnimIndex = 3;
              targets = enemies;
              areaSkill = true;
              for (int i = 0; i < targets.length; i++) {
                targets[i].isFrozen = true;
              }
              break;
            }
          }
          for (int i = 0; i < targets.length; i++) {
            targets[i].mapAttackAnim(skillType, unit.kind);
          }
        }
        // moveFrame passes 2 once per action, so one power point is spent per skill.
        if (unit.moveFrame == 2) {
          unit.power--;
        }
        unit.moveFrame++;
        // For 3 to 5 this draws the enemies, and drawAreaSpell draws the allies.
        switch (skillType) {
          case 3 :
          case 4 :
          case 5 : {
            drawUnitsExcept(g, unit, null, areaSkill, false);
            break;
          }
          default : {
            drawUnitsExcept(g, unit, target, areaSkill, isAllyAttack);
          }
        }
        switch (skillType) {
          case 0 :
          case 1 :
          case 2 : {
            unit.animX = unit.drawX;
            unit.animY = unit.drawY;
            if (strikeEnded) {
              drawSprite(g, unit, unit.drawX, unit.drawY);
              drawSprite(g, target, target.drawX, target.drawY);
              done = 1;
              break;
            }
            drawProjectile(g, unit, target, skillType);
            break;
          }
          case 3 :
          case 4 :
          case 5 : {
            unit.animX = unit.drawX;
            unit.animY = unit.drawY;
            unit.idleAnimIndex = 1;
            if (strikeEnded) {
              for (int i = allies.length - 1; i >= 0; --i) {
                if (allies[i].isDown) continue;
                drawSprite(g, allies[i], allies[i].drawX, allies[i].drawY);
              }
              done = 1;
              break;
            }
            drawAreaSpell(g, unit, skillType);
            break;
          }
          case 10 :
          case 11 :
          case 6 :
          case 7 :
          case 8 :
          case 9 : {
            if (strikeEnded) {
              drawSprite(g, unit, unit.drawX, unit.drawY);
              if (target.hp <= 0) {
                if (drawCharge(g, target, isAllyAttack)) {
                  done = 1;
                }
                break;
              }
              drawSprite(g, target, target.drawX, target.drawY);
              done = 1;
              break;
            }
            drawRangedStrike(g, unit, target, isAllyAttack, skillType);
            break;
          }
          case 12 :
          case 13 :
          case 14 :
          case 15 :
          case 16 :
          case 17 :
          case 18 : {
            // hitCount marks a target with hp at or below 0 that is still sliding off. The action
            // ends when no such target remains, or on the frame any slide reaches the edge.
            int hitCount = 0;
            if (strikeEnded) {
              drawSprite(g, unit, unit.drawX, unit.drawY);
              for (int i = 0; i < targets.length; i++) {
                if (targets[i].hp <= 0) {
                  if (!targets[i].isDown) {
                    hitCount = 1;
                  }
                  if (drawCharge(g, targets[i], isAllyAttack)) {
                    done = 1;
                  }
                  continue;
                }
                if (targets[i] == null || targets[i].isDown) continue;
                drawSprite(g, targets[i], targets[i].drawX, targets[i].drawY);
              }
              if (hitCount == 0) {
                done = 1;
              }
              break;
            }
            drawAreaStrike(g, unit, targets, isAllyAttack, skillType);
            break;
          }
        }
        break;
      }
      case 2: {
        Player2 unit = allies[turnIndex];
        unit.idleAnimIndex = 0;
        drawUnitsExcept(g, unit, unit, false, false);
        int skillType;
        // Herbs 0 and 1 heal one ally; a downed pick moves to the next living ally after
        // allyCursor. Higher herbs leave target null and heal the party.
        if ((skillType = chosenSkill[turnIndex]) < 2) {
          if (allies[chosenTarget[turnIndex]].isDown) {
            selectNextAlly();
            chosenTarget[turnIndex] = allyCursor;
          }
          target = allies[chosenTarget[turnIndex]];
        }
        if (playSkillFrame(g, unit, target, skillType)) {
          done = 1;
        }
      }
    }
    if (done != 0) {
      planEnemyActions();
      return true;
    }
    return false;
  }

  /**
   * Plays one frame of a herb effect and returns true when it is done. effectFrame 1 computes the
   * amounts. The heal lands, capped at maxHp, once the target's effect animation has ended. For
   * party herbs, the unit's own animEnded decides when the effect is over.
   */
  private boolean playSkillFrame(Graphics g, Player2 unit, Player2 target, int skillType) {
    effectFrame++;
    if (effectFrame == 1) {
      switch (skillType) {
        // Herb heals: 0 gives half of maxHp, 1 four fifths, 2 and 3 the whole party 30 and 50
        // percent. For maxHp 120 that is 60, 96, 36 and 60.
        case 0: target.hitAmount = target.maxHp >> 1; break;
        case 1: target.hitAmount = (target.maxHp << 2) / 5; break;
        case 2:
          for (int i = 0; i < allies.length; i++) {
            allies[i].hitAmount = allies[i].maxHp * 3 / 10;
          }
          break;
        case 3:
          for (int i = 0; i < allies.length; i++) {
            allies[i].hitAmount = allies[i].maxHp >> 1;
          }
      }
    }
    if (skillType < 2) {
      drawSprite(g, unit, unit.drawX, unit.drawY);
      drawNumber(g, target, effectFrame);
      target.drawEffect();
      if (target.animEnded) {  
        target.hp += target.hitAmount;
        if (target.hp > target.maxHp) {
          target.hp = target.maxHp;
        }
        effectFrame = 0;
        return true;
      }
    } else {
      for (int i = 0; i < allies.length; i++) {
        if (allies[i].isDown) continue;
        drawNumber(g, allies[i], effectFrame);
        allies[i].drawEffect();
        if (!allies[i].animEnded) continue;
        allies[i].hp += allies[i].hitAmount;
        if (allies[i].hp > allies[i].maxHp) {
          allies[i].hp = allies[i].maxHp;
        }
      }
      if (unit.animEnded) {  
        effectFrame = 0;
        return true;
      }
    }
    return false;
  }

  /**
   * Approaches for moveFrame 0 to 2, then plays the attack. sequenceData holds two values per
   * frame, so with 8 entries the hit lands on frameIndex 3, once, on effectFrame 1. strikeEnded is
   * set when the attack animation ends.
   */
  private void drawMeleeStrike(Graphics g, Player2 unit, Player2 target, boolean facingRight) {
    if (unit.moveFrame < 3) {
      drawTargeting(g, unit, target, facingRight, false, unit.moveFrame);
      return;
    }
    // damage lands on the last frame of the attack sequence
    if (unit.frameIndex == (unit.idleAnim.sequenceData[unit.idleAnimIndex].length >> 1) - 1) {
      effectFrame++;
      if (effectFrame == 1) {
        computeDamage(unit, target, 0, 0);
        target.hp -= target.hitAmount;
      }
      drawDamageNumber(g, target, effectFrame);
    } else {
      drawSprite(g, target, target.drawX, target.drawY);
    }
    unit.drawIdle();
    if (unit.animEnded) {
      effectFrame = 0;
      strikeEnded = true;
    }
  }

  /**
   * Two phases toggled by isAttacking. First the unit's own animation plays; when it ends, the
   * unit is held on its last frame and the effect phase starts, computing and applying damage on
   * effectFrame 1. When the unit's animation ends again and the target's effect has ended,
   * strikeEnded is set.
   */
  private void drawRangedStrike(Graphics g, Player2 unit, Player2 target, boolean facingRight, int type) {
    if (unit.moveFrame < 3) {
      drawTargeting(g, unit, target, facingRight, false, unit.moveFrame);
    } else if (unit.isAttacking) {
      effectFrame++;
      if (effectFrame == 1) {
        computeDamage(unit, target, 1, type);
        target.hp -= target.hitAmount;
      }
      drawDamageNumber(g, target, effectFrame);
      target.drawEffect();
    } else {
      drawSprite(g, target, target.drawX, target.drawY);
      unit.drawIdle();
    }
    if (unit.animEnded) {
      unit.frameIndex = (unit.idleAnim.sequenceData[unit.idleAnimIndex].length >> 1) - 1;
      unit.renderFrame(unit.idleAnim, unit.animX, unit.animY, 1);
      if (unit.isAttacking) {
        if (target.animEnded) {
          effectFrame = 0;
          strikeEnded = true;
          unit.isAttacking = false;
        }
      } else {
        unit.isAttacking = true;
      }
    }
  }

  /**
   * Works like drawRangedStrike for every living target; the move ends once any target's effect
   * has ended.
   */
  private void drawAreaStrike(Graphics g, Player2 unit, Player2[] targets, boolean facingRight, int type) {
    if (unit.moveFrame < 3) {
      drawTargeting(g, unit, null, facingRight, true, unit.moveFrame);
    } else if (unit.isAttacking) {
      effectFrame++;
      for (int i = 0; i < targets.length; i++) {
        if (targets[i] != null && !targets[i].isDown) {
          if (effectFrame == 1) {
            computeDamage(unit, targets[i], 1, type);
            targets[i].hp -= targets[i].hitAmount;
          }
          drawDamageNumber(g, targets[i], effectFrame);
          targets[i].drawEffect();
        }
      }
    } else {
      for (int i = 0; i < targets.length; i++) {
        if (targets[i] != null && !targets[i].isDown) {
          drawSprite(g, targets[i], targets[i].drawX, targets[i].drawY);
        }
      }
      unit.drawIdle();
    }
    if (unit.animEnded) {
      unit.frameIndex = (unit.idleAnim.sequenceData[unit.idleAnimIndex].length >> 1) - 1;
      unit.renderFrame(unit.idleAnim, unit.animX, unit.animY, 1);
      if (unit.isAttacking) {
        for (int i = 0; i < targets.length; i++) {
          if (targets[i] != null && targets[i].animEnded) {
            effectFrame = 0;
            strikeEnded = true;
            unit.isAttacking = false;
          }
        }
        return;
      }
      unit.isAttacking = true;
    }
  }

  /**
   * Support skills 0 to 2 cast on one ally, which may be the caster itself; in that case the
   * target is not drawn a second time. The phases follow isAttacking as in drawRangedStrike, and
   * target.animEnded is cleared at each end of the caster's animation.
   */
  private void drawProjectile(Graphics g, Player2 unit, Player2 target, int type) {
    if (!unit.isAttacking) {
      if (target != unit) {
        drawSprite(g, target, target.drawX, target.drawY);
      }
      unit.drawIdle();
    } else {
      effectFrame++;
      if (effectFrame == 1) {
        computeDamage(unit, target, 1, type);
        switch (type) {
          // Skill 1 raises the target's defenseBuff and 2 its attackBuff.
          // Skill 0 heals fully, since computeDamage returns maxHp for it.
          case 1: target.defenseBuff = 4; break;
          case 0: target.hp += target.hitAmount;
            if (target.hp > target.maxHp) {
              target.hp = target.maxHp;
            }
            break;
          case 2: target.attackBuff = 4; break;
        }
      }
      drawSprite(g, unit, unit.drawX, unit.drawY);
      drawNumber(g, target, effectFrame);
      target.drawEffect();
    }
    if (unit.animEnded) {
      if (unit.isAttacking) {
        if (target.animEnded) {
          effectFrame = 0;
          strikeEnded = true;
          unit.isAttacking = false;
        }
      } else {
        unit.isAttacking = true;
      }
      target.animEnded = false;
    }
  }

  /**
   * Party support skills 3 to 5 act on every living ally, phased by isAttacking. In the end check,
   * strikeEnded is set if any ally's effect has ended, while isAttacking follows the last ally in
   * the array. unit.animEnded is cleared afterwards so the next end is seen anew.
   */
  private void drawAreaSpell(Graphics g, Player2 unit, int type) {
    if (!unit.isAttacking) {
      for (int i = 0; i < allies.length; i++) {
        if (allies[i].isDown || allies[i] == unit) continue;
        drawSprite(g, allies[i], allies[i].drawX, allies[i].drawY);
      }
      unit.drawIdle();
    } else {
      effectFrame++;
      for (int i = 0; i < allies.length; i++) {
        if (!allies[i].isDown) {
          if (effectFrame == 1) {
            computeDamage(unit, allies[i], 1, type);
            switch (type) {
              case 5: 
                if (!allies[i].isDown) {
                  allies[i].hp += allies[i].hitAmount;
                  if (allies[i].hp > allies[i].maxHp) {
                    allies[i].hp = allies[i].maxHp;
                  }
                }
                break;
              case 3: allies[i].defenseBuff = 4; break;
              case 4: allies[i].attackBuff = 4; break;
            } 
          }
          drawSprite(g, allies[i], allies[i].drawX, allies[i].drawY);
          drawNumber(g, allies[i], effectFrame);
          allies[i].drawEffect();
        }
      }
    }
    if (unit.animEnded) {
      if (unit.isAttacking) {
        for (int i = 0; i < allies.length; i++) {
          if (!allies[i].animEnded) {
            unit.isAttacking = true;
            continue;
          }
          effectFrame = 0;
          strikeEnded = true;
          unit.isAttacking = false;
        }
      } else {
        unit.isAttacking = true;
      }
      unit.animEnded = false;
    }
  }

  /**
   * Shakes the frozen unit and shows a label above it. Returns true on the seventh frame, when
   * moveFrame passes 6, counting from the 0 set in planEnemyActions.
   */
  private boolean drawParalysis(Graphics g, Player2 unit) {
    unit.moveFrame++;
    int x = unit.drawX;
    if (unit.moveFrame % 2 == 0) {
      --x;
    } else {
      ++x;
    }
    drawSprite(g, unit, x, unit.drawY);
    GameScreen.drawOutlinedString(g, "\u9ebb\u75f9", unit.drawX + 8, unit.drawY, 33, -1, -65536);
    if (unit.moveFrame > 6) {
      return true;
    }
    return false;
  }

  // slides a defeated unit off the screen; true once it has left
  private boolean drawCharge(Graphics g, Player2 unit, boolean facingRight) {
    int x = unit.drawX;
    unit.frameCount++;
    for (int i = 0; i < GameThread.partySize; i++) {
      // Other units already at 0 hp are left undrawn, so the sliding unit is the only one of them
      // shown.
      if (allies[i].isDown || allies[i].hp <= 0) continue;
      drawSprite(g, allies[i], allies[i].drawX, allies[i].drawY);
    }
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i].isDown || enemies[i].hp <= 0) continue;
      drawSprite(g, enemies[i], enemies[i].drawX, enemies[i].drawY);
    }
    if (!unit.isDown) {
      if (facingRight) {
        drawSprite(g, unit, x + (unit.frameCount << 2), unit.drawY);
      } else {
        drawSprite(g, unit, x - (unit.frameCount << 2), unit.drawY);
      }
    }
    // The unit moves 4 pixels per frame, and both edges are tested whatever the direction. A unit
    // at x 20 moving left is off once 20 + 16 - 4 * frameCount < 0, which first holds at
    // frameCount 10.
    if (x + 16 - (unit.frameCount << 2) < 0 || x - 16 + (unit.frameCount << 2) > GameScreen.screenWidth) {
      unit.isDown = true;
      return true;
    }
    return false;
  }
}
