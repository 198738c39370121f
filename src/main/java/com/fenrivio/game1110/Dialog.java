/*
 * Runs a role-selection scene as a tick-driven state machine. The constructor shows a
 * LoadingScreen2, sorts each of the ten roles into slotStates and loads images; update advances
 * the current state once per tick, and paint draws whatever layers that state needs. keyPressed
 * only records a key, and pointerPressed turns a touch into a code; update replays both on the
 * next tick, except in states 9 and 11, where a touch goes straight to the open dialog. Ten slot
 * positions map to roles through slotRoles. Every exit first drops images through
 * releaseResources, then switches to MainScreen, GameScene or BattleScreen.
 */
package com.fenrivio.game1110;

import game.engine.GameActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog implements game.engine.Scene {

    /**
     * Set to the newest Dialog in its constructor; nothing in this class clears it when the scene
     * is left.
     */
    public static Dialog instance;
    /**
     * The button coordinates below are static and recomputed on every loadResources call; all
     * three buttons share one x, centred on the screen.
     */
    private static int infoButtonX;
    private static int infoButtonY;
    private static int fightButtonX;
    private static int fightButtonY;
    private static int trainButtonX;
    private static int trainButtonY;
    private static int buttonSpacing;
    // Rows of slot positions in cursor order
    private static final int[][] cursorRows = new int[][]{{0, 5, 1, 2, 3, 6, 4, 7, 8, 9}};
    // Slot position -> role index shown at that position
    private static final int[] slotRoles = {6, 3, 0, 4, 5, 1, 2, 8, 7, 9};
    /**
     * Slot positions in painting order, so later entries are drawn over earlier ones: slots 7, 8
     * and 9 go underneath, and slot 6 is painted last, on top.
     */
    private static final int[] drawOrder = {7, 8, 9, 1, 3, 0, 2, 4, 5, 6};
    /**
     * Vertical offset passed to Screen.drawText for the intro text in state 8; a negative value
     * starts the text below the top of its box. resetScrollLimit sets it again after recomputing
     * Layout.textHeight.
     */
    private int introScroll = -(Layout.textHeight - 20);
    /**
     * Time in milliseconds of the last 2-pixel intro scroll step; paint compares it with
     * System.currentTimeMillis, so the scroll speed does not follow the frame rate.
     */
    private long lastScrollTick = 0L;
    private Sprite[] selectedFaces;
    private Sprite[] faces;
    private Sprite arrowSprite;
    private Sprite lightningSprite;
    private int castTick;
    private Image[] characterIcons;
    private Image[] nameBanners;
    private Image shadowSmall;
    private Image topBackground;
    private Image bottomBackground;
    private game.engine.FrameImage frameBorder;
    private Image overlayImage;
    private Sprite overlaySprite;
    private Sprite versusSprite;
    private Image addBackground;
    private Sprite buttonFrame;
    private Image buttonSelector;
    private Sprite infoButton;
    private Sprite fightButton;
    private Sprite trainButton;
    private Sprite subButton;
    private Sprite infoPanel;
    private Image dividerImage;
    private Image propertyTitle;
    private Sprite yesSprite;
    private Sprite noSprite;
    private NumberSprite numberRenderer;
    /**
     * Screen state 0 to 13: 0 waits for the first update, 1 slot selection, 2 the lightning cast,
     * 3 a lock tip, 4 the right portrait sliding in, 5 the button menu, 6 the stats view, 7 the
     * versus animation, 8 the intro text, 9 the OverwriteConfirmDialog, 11 the LoadingScreen run
     * before selection, 12 the SmsPurchaseDialog and 13 picking among roles marked 98; 10 does
     * nothing.
     */
    private int state;
    /**
     * Set just before the scene is replaced; update then returns early, so no later state logic
     * touches the released images.
     */
    private boolean transitioning;
    /**
     * Counter incremented once per update; the tick-based timeouts and animations here all count
     * from it.
     */
    private int tick;
    private long stateStartTick;
    private ShuffleUtil statsPanel;
    /**
     * One ShuffleUtil per role, built from the role index alone. drawInfo reads its stats while
     * BattleRole has no current slot, and pickCharacter and the overwrite prompt hand it to
     * Storage.
     */
    private ShuffleUtil[] savedRoles = new ShuffleUtil[10];
    /**
     * Filled only when BattleRole.getTurnCount() is above zero, using that count minus one;
     * drawInfo reads it in state 13.
     */
    private ShuffleUtil[] battleRoles = new ShuffleUtil[10];
    /**
     * Number of menu buttons in state 5: 2 by default, and 3 once a turn has been played, which
     * shows the train button and lets buttonIndex reach 2.
     */
    private int optionCount = 2;
    private int fightProgress;
    private int fightStartTick;
    private static final int centerX = Screen.screenWidth / 2;
    /**
     * Top of the tip box and the button frame, measured from Layout.topOffset; it lies 7 pixels
     * above the bottom of the frame border.
     */
    private static int panelY;
    /**
     * Indexed by tipIndex, which setState(3) sets to 0, 1 or 2 for locked roles 7, 8 and 9.
     */
    private static String[] lockTips = {"使用不同的3个人物通关游戏则可以选择该人物", "使用不同的6个人物通关游戏则可以选择该人物", "使用不同的9个人物通关游戏则可以选择该人物"};
    /**
     * Indexed by tipIndex 0 to 2, which update chooses in state 0 from
     * BattleScreen.getUnlockedCharacter.
     */
    private static String[] unlockTips = {"魔宗宗主已解锁，该人物可以在新游戏中选择了", "孤明河已解锁，该人物可以在新游戏中选择了", "龙神已解锁，该人物可以在新游戏中选择了"};
    // Display duration of each tip, in ticks
    private static final int[] tipDurations = {100, 100, 100, 100, 100};
    /**
     * Tick of the last setSubState call; the tipDurations timeouts count from here.
     */
    private int selectTick;
    /**
     * Chooses the tip paint shows, and -1 shows none: 0 is the start tip in state 1, 1, 2 and 4
     * are the state 3 tips, 3 is the unlock notice in state 8 and 5 the one-time tip in state 13.
     */
    private int subState;
    private Image infoFrame;
    private int tipIndex;
    /**
     * Highlighted menu button in state 5; it wraps within 0 to optionCount - 1, and activateButton
     * maps 0, 1 and 2 to states 6, 7 and 13.
     */
    private int buttonIndex;
    /**
     * Set by keyPressed and cleared by update right after processKey runs.
     */
    private int pendingKey;
    private boolean hasPendingKey;
    /**
     * Touch code from pointerPressed: 0 to 9 is a slot position, 21 the yes sprite, 22 the no
     * sprite, 23 to 25 the three menu buttons and -1 none.
     */
    private int pendingPointer;
    private boolean hasPendingPointer;
    /**
     * Created on entering state 9 and dropped as soon as update reads its choice.
     */
    private OverwriteConfirmDialog dialog;
    /**
     * Created in loadResources only when BattleScreen.isDemo is set. While it exists, leaving the
     * intro goes to state 11, which releases and clears it once it has finished.
     */
    private LoadingScreen confirmDialog;
    /**
     * Slot position under the cursor, taken from cursorRows[rowIndex][colIndex] after each move;
     * slotRoles turns it into a role.
     */
    private static int selectedSlot;
    private int rowIndex;
    private int colIndex;
    /**
     * Indexed by role, not by slot position. 98 marks a role BattleRole reports as not available.
     * 99 is a role that is both unlocked and cleared, 100 is a locked role 7, 8 or 9, and 97 is
     * everything else. Each value is also the suffix letter of the role's icon file.
     */
    private int[] slotStates = {97, 97, 97, 97, 97, 97, 97, 97, 97, 97};
    private static int panelHeight;
    /**
     * Resting value of scrollX, which leaves the right portrait at x = screenWidth - minScroll =
     * 3.
     */
    private static int minScroll = Screen.screenWidth - 3;
    /**
     * Role whose portrait and name banner are drawn on the left; slideFace replaces it with
     * getActiveFace once the old portrait has left the screen.
     */
    private int faceIndex;
    /**
     * Role shown on the right from state 4 onward, copied from BattleRole.getSelectedSlot.
     */
    private int secondIndex;
    /**
     * x of the left portrait; it rests at 3 and moves in steps of 70.
     */
    private int faceOffsetX;
    /**
     * The right portrait is drawn at screenWidth - scrollX; updateFaceAnimation lowers this value
     * to minScroll.
     */
    private int scrollX;
    private boolean hasSavedRoles;
    private LoadingScreen2 canvasHelper;
    /**
     * When set, loadResources loads fewer images, and state 0 goes straight to state 4 unless
     * battleMode is also set.
     */
    private boolean fromSave;
    /**
     * When set, state 0 opens the intro text and pickCharacter can cast a role that has never been
     * played; otherwise only roles already played can be entered.
     */
    private boolean battleMode;
    /**
     * Row spacing of the stats grid, set to 16 on every drawInfo call.
     */
    private static int lineHeight;
    /**
     * Vertical offset of the skill text in drawInfo; one value serves every info panel, whichever
     * role it shows.
     */
    private int textScroll;
    private long textTick;
    private int infoStartTick;

    /**
     * Shows a LoadingScreen2 while loading, sorts every role into slotStates, places the cursor,
     * loads the images, builds the per-role ShuffleUtil objects and then calls
     * GameActivity.onSceneReady.
     */
    Dialog(boolean fromSave, boolean battle) {
        this.fromSave = fromSave;
        this.battleMode = battle;
        instance = this;
        // deferMode starts cleared; only beginFight sets it, and paint and setState(7) branch on
        // it.
        BattleRole.deferMode = false;
        canvasHelper = new LoadingScreen2(10);
        game.engine.Engine.instance.setScene(canvasHelper);
        canvasHelper.advance();
        // A new game resets BattleRole and starts the left portrait on role 0; a saved run starts
        // it on BattleRole's current slot.
        if (!fromSave) {
            BattleRole.reset();
            faceIndex = 0;
        } else {
            faceIndex = BattleRole.getCurrentSlot();
        }
        if (!fromSave) {
            // In a new game, unlocked roles get 99 if also cleared and 97 otherwise. Roles 7 to 9
            // that are still locked get 100.
            for (int i2 = 0; i2 < 10; ++i2) {
                if (Storage.getUnlockedRoles()[i2]) {
                    if (Storage.getClearedRoles()[i2]) {
                        slotStates[i2] = 99;
                        continue;
                    }
                    slotStates[i2] = 97;
                    continue;
                }
                switch (i2) {
                    case 7:
                    case 8:
                    case 9: {
                        slotStates[i2] = 100;
                        continue;
                    }
                }
                slotStates[i2] = 97;
            }
        } else {
            // On a saved run, roles that BattleRole reports as unavailable become 98 whatever
            // their unlock state. Roles 7 to 9 follow the new-game rules, while roles 0 to 6
            // ignore the unlock flag and get 99 only when cleared.
            for (int i3 = 0; i3 < 10; ++i3) {
                if (!BattleRole.isSlotAvailable(i3)) {
                    slotStates[i3] = 98;
                    continue;
                }
                switch (i3) {
                    case 7:
                    case 8:
                    case 9: {
                        if (Storage.getUnlockedRoles()[i3]) {
                            if (Storage.getClearedRoles()[i3]) {
                                slotStates[i3] = 99;
                            } else {
                                slotStates[i3] = 97;
                            }
                        } else {
                            slotStates[i3] = 100;
                        }
                        continue;
                    }
                }
                if (Storage.getClearedRoles()[i3]) {
                    slotStates[i3] = 99;
                    continue;
                }
                slotStates[i3] = 97;
            }
        }
        this.setState(0);
        transitioning = false;
        tick = 0;
        setSubState(-1);
        rowIndex = 0;
        // The cursor starts at column 3. That is slot position 2, which slotRoles maps to role 0,
        // the same role as the starting left portrait of a new game.
        colIndex = 3;
        selectedSlot = cursorRows[rowIndex][colIndex];
        hasPendingKey = false;
        pendingKey = 0;
        hasPendingPointer = false;
        pendingPointer = -1;
        canvasHelper.advance();
        loadResources();
        for (int i4 = 0; i4 < 10; ++i4) {
            savedRoles[i4] = new ShuffleUtil(i4);
        }
        // Once a turn has been played, the menu gains its third button and battleRoles is built
        // from the previous turn.
        if (BattleRole.getTurnCount() > 0) {
            hasSavedRoles = true;
            optionCount = 3;
        } else {
            hasSavedRoles = false;
            optionCount = 2;
        }
        if (hasSavedRoles) {
            for (int i5 = 0; i5 < 10; ++i5) {
                battleRoles[i5] = new ShuffleUtil(BattleRole.getTurnCount() - 1, i5);
            }
        }
        GameActivity.onSceneReady();
    }

    /**
     * Loads images in batches and advances the loading screen between them. It then lays out the
     * menu buttons from the loaded sizes, so the layout block must stay after the images it
     * measures.
     */
    private void loadResources() {
        // Global value 0 works as a one-time flag: the first load with no turn played sets isDemo
        // and stores 1, and any later load that reads 1 clears isDemo. Otherwise isDemo is left as
        // it was.
        if (Storage.getGlobalValue(0) == 1) {
            BattleScreen.isDemo = false;
        } else if (BattleRole.getTurnCount() == 0) {
            BattleScreen.isDemo = true;
            Storage.setGlobalValue(0, 1);
        }
        if (BattleScreen.isDemo) {
            confirmDialog = new LoadingScreen(0);
        }
        // A saved run loads banners only for the current, selected and 98 roles, the left face
        // only for the current slot, and right faces only for the selected and 98 roles; all other
        // entries stay null.
        if (fromSave) {
            if (nameBanners == null) {
                nameBanners = new Image[10];
                for (int i2 = 0; i2 < 10; ++i2) {
                    if (i2 == BattleRole.getCurrentSlot() || i2 == BattleRole.getSelectedSlot() || slotStates[i2] == 98) {
                        // File names count from 1, so role 0 loads rolename/rolename1.
                        nameBanners[i2] = Screen.loadImage(new StringBuffer("rolename/rolename").append(i2 + 1).toString());
                    }
                }
            }

            canvasHelper.advance();
            if (faces == null) {
                faces = new Sprite[10];
                for (int i3 = 0; i3 < 10; ++i3) {
                    if (i3 == BattleRole.getCurrentSlot()) {
                        faces[i3] = new Sprite(Screen.loadImage(new StringBuffer("choose_role/face").append(i3 + 1).toString()), 1, null, false, false);
                    }
                }
            }

            canvasHelper.advance();
            if (selectedFaces == null) {
                selectedFaces = new Sprite[10];
                for (int i4 = 0; i4 < 10; ++i4) {
                    if (i4 == BattleRole.getSelectedSlot() || slotStates[i4] == 98) {
                        selectedFaces[i4] = new Sprite(Screen.loadImage(new StringBuffer("choose_role/face").append(i4 + 1).toString()), 1, null, false, true);
                    }
                }
            }
        } else {
            if (nameBanners == null) {
                nameBanners = new Image[10];
                for (int i5 = 0; i5 < 10; ++i5) {
                    nameBanners[i5] = Screen.loadImage(new StringBuffer("rolename/rolename").append(i5 + 1).toString());
                }
            }

            canvasHelper.advance();
            if (faces == null) {
                faces = new Sprite[10];
                for (int i6 = 0; i6 < 10; ++i6) {
                    faces[i6] = new Sprite(Screen.loadImage(new StringBuffer("choose_role/face").append(i6 + 1).toString()), 1, null, false, false);
                }
            }

            canvasHelper.advance();
            // The lightning sprite for the state 2 cast is loaded only on this new-game path.
            lightningSprite = new Sprite(Screen.loadImage("choose_role/lightning"), 3);
        }
        arrowSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
        canvasHelper.advance();
        if (characterIcons == null) {
            characterIcons = new Image[10];
            for (int i7 = 0; i7 < 10; ++i7) {
                // The file suffix is slotStates cast to a char, so role 0 in state 97 loads
                // character/char1a and a role in state 100 loads the 'd' variant.
                characterIcons[i7] = Screen.loadImage(new StringBuffer("character/char").append(i7 + 1).append((char) slotStates[i7]).toString());
            }
        }

        canvasHelper.advance();
        numberRenderer = NumberSprite.createUiNumbers();
        shadowSmall = Screen.loadImage("huaqingyang/shadowsmall");
        versusSprite = new Sprite(Screen.loadImage("choose_role/vs"), 3, null, false, false);
        topBackground = Screen.loadImage("choose_role/bg1");
        bottomBackground = Screen.loadImage("choose_role/bg2");
        frameBorder = new game.engine.FrameImage("choose_role/bg2frame_", 4);
        // The extra background is loaded only when the layout has a top offset; paint draws it
        // first whenever it is present.
        if (Layout.topOffset != 0) {
            addBackground = Screen.loadImage("ui/add_bg");
        }
        canvasHelper.advance();
        dividerImage = Screen.loadImage("choose_role/line2");
        propertyTitle = Screen.loadImage("uitext/roleproperty");
        infoPanel = new Sprite(Screen.loadImage("choose_role/bg_info"), 1, null, false, false);
        yesSprite = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);
        noSprite = new Sprite(Screen.loadImage("ui/button_no"), 2, null, true, false);
        infoButton = new Sprite(Screen.loadImage("choose_role/button_info"), 2, null, true, false);
        fightButton = new Sprite(Screen.loadImage("choose_role/button_fight"), 2, null, true, false);
        trainButton = new Sprite(Screen.loadImage("choose_role/button_train"), 2, null, true, false);
        subButton = new Sprite(trainButton.getImage(), 2, null, true, false);
        buttonFrame = new Sprite(Screen.loadImage("choose_role/button_frame"), 4, null, true);
        buttonSelector = Screen.loadImage("choose_role/button_selector");
        infoFrame = Screen.loadImage("ui/info_frame");
        canvasHelper.advance();
        // panelY is 7 pixels above the bottom of the frame border, the same height that drawInfo
        // receives.
        panelY = frameBorder.getHeight() - 7;
        int buttonX = (Screen.screenWidth - infoButton.getWidth()) / 2;
        infoButtonX = buttonX;
        fightButtonX = buttonX;
        trainButtonX = buttonX;
        // The first button's centre sits on the bottom edge of the first frame row, and each next
        // button is 1.5 frame rows lower. For example, a 20-pixel frame gives buttonSpacing 30, so
        // the fight button is 30 pixels and the train button 60 pixels below the info button.
        infoButtonY = Layout.topOffset + frameBorder.getHeight() + buttonFrame.getHeight() - infoButton.getHeight() / 2;
        buttonSpacing = buttonFrame.getHeight() * 3 / 2;
        fightButtonY = infoButtonY + buttonSpacing;
        trainButtonY = fightButtonY + buttonSpacing;
        infoButton.setPositionX(infoButtonX);
        infoButton.setPositionY(infoButtonY);
        // fightButton takes trainButtonX, which is equal to fightButtonX because all three come
        // from buttonX.
        fightButton.setPositionX(trainButtonX);
        fightButton.setPositionY(fightButtonY);
        trainButton.setPositionX(trainButtonX);
        trainButton.setPositionY(trainButtonY);
        subButton.setPositionX(fightButtonX);
        // subButton reuses the train image; it sits 10 pixels above the bottom edge, so its bottom
        // lines up with those of the yes and no sprites.
        subButton.setPositionY(Screen.screenHeight - 10 - subButton.getHeight());
        panelHeight = bottomBackground.getHeight();
    }

    /**
     * Engine.clear runs first. Every image reference is then dropped, so the System.gc that
     * follows each release can reclaim them before the next scene loads.
     */
    private void releaseResources() {
        game.engine.Engine.instance.clear();
        dividerImage = null;
        propertyTitle = null;
        confirmDialog = null;
        addBackground = null;
        infoButton = null;
        fightButton = null;
        trainButton = null;
        subButton = null;
        buttonFrame = null;
        infoFrame = null;
        infoPanel = null;
        buttonSelector = null;
        yesSprite = null;
        noSprite = null;
        statsPanel = null;
        if (faces != null) {
            for (int i2 = 0; i2 < 10; ++i2) {
                faces[i2] = null;
            }
            faces = null;
        }
        if (selectedFaces != null) {
            for (int i3 = 0; i3 < 10; ++i3) {
                selectedFaces[i3] = null;
            }
            selectedFaces = null;
        }
        if (characterIcons != null) {
            for (int i4 = 0; i4 < 10; ++i4) {
                characterIcons[i4] = null;
            }
            characterIcons = null;
        }
        if (nameBanners != null) {
            for (int i5 = 0; i5 < 10; ++i5) {
                nameBanners[i5] = null;
            }
            nameBanners = null;
        }
        shadowSmall = null;
        arrowSprite = null;
        lightningSprite = null;
        versusSprite = null;
        topBackground = null;
        bottomBackground = null;
        frameBorder = null;
        overlayImage = null;
        overlaySprite = null;
    }

    /**
     * Runs one tick: refreshes Storage.initialized, replays the pending key and touch, then steps
     * the current state. The transitioning check after each replay ends the tick once an input has
     * left the scene, because releaseResources has already dropped the images by then.
     */
    public final void update() {
        // Recomputed every tick: true only while the game is not activated and exactly one turn
        // has been played. setState(7) reads it to send a fight to state 12.
        if (!Storage.isActivated() && BattleRole.getTurnCount() == 1) {
            Storage.initialized = true;
        } else {
            Storage.initialized = false;
        }
        ++tick;
        if (hasPendingKey) {
            this.processKey(pendingKey);
            hasPendingKey = false;
        }
        if (transitioning) {
            return;
        }
        if (hasPendingPointer) {
            this.processPointer(pendingPointer);
            hasPendingPointer = false;
        }
        if (transitioning) {
            return;
        }
        switch (state) {
            case 0:
                if (battleMode) {
                    this.setState(8);
                    if (BattleScreen.getUnlockedCharacter() >= 0) {
                        tipIndex = 0;
                        // When the last battle unlocked role 7, 8 or 9, its unlockTips notice is shown.
                        // The fall-through gives tipIndex 0 for role 7, 1 for role 8 and 2 for
                        // role 9.
                        switch (BattleScreen.getUnlockedCharacter()) {
                            case 7:
                                this.setSubState(3);
                                break;
                            case 9:
                                ++tipIndex;
                                // fall through
                            case 8:
                                ++tipIndex;
                                this.setSubState(3);
                                break;
                            default:
                                this.setSubState(-1);
                                break;
                        }
                    }
                    BattleScreen.clearUnlockedCharacter();
                    break;
                }
                if (fromSave) {
                    this.setState(4);
                    // The left portrait starts one width left of the screen, so slideFace moves it
                    // in.
                    faceOffsetX = -faces[faceIndex].getWidth();
                    break;
                }
                this.setState(1);
                this.setSubState(0);
                break;
            case 1:
                // Most states call slideFace(true). When the cursor moves to another role, the old
                // left portrait slides out and the new one slides in.
                this.slideFace(true);
                switch (subState) {
                    case 0: {
                        // The start tip closes by itself after tipDurations[0] ticks. A key or touch
                        // closes it earlier.
                        if (tipDurations[subState] > 0 && tick - selectTick >= tipDurations[subState]) {
                            this.setSubState(-1);
                        }
                        break;
                    }
                }
                break;
            case 2:
                this.slideFace(true);
                // Every 4 ticks the lightning shows frame Layout.frameTimes[(tick - castTick) /
                // 4]. Once that index reaches the table length the cast ends and state 4 begins,
                // so a 5-entry table gives about 20 ticks.
                if (tick % 4 == 0) {
                    if ((tick - castTick) / 4 >= Layout.frameTimes.length) {
                        this.setState(4);
                        break;
                    }

                    lightningSprite.setFrame(Layout.frameTimes[(tick - castTick) / 4]);
                }
                break;
            case 3:
                this.slideFace(true);
                switch (subState) {
                    case 1:
                    case 2:
                    case 4: {
                        // Tips in state 3 go back to state 1 once their tipDurations entry has
                        // passed; a key or touch ends them sooner.
                        if (!(tipDurations[subState] > 0)) {
                            break;
                        }

                        if (tick - selectTick < tipDurations[subState]) {
                            break;
                        }

                        this.setState(1);
                        this.setSubState(-1);
                        break;
                    }
                }
                break;
            case 4:
                this.slideFace(true);
                this.updateFaceAnimation();
                // Once more than 15 ticks have passed, the menu opens while the portrait keeps
                // sliding.
                if (tick - stateStartTick > 15L) {
                    this.setState(5);
                }
                break;
            case 5:
                this.slideFace(true);
                this.updateFaceAnimation();
                break;
            case 6:
                this.slideFace(false);
                this.updateFaceAnimation();
                break;
            case 7:
                this.slideFace(true);
                this.updateFaceAnimation();
                // The versus sprite moves one frame every 3 ticks, held on its last frame; at 10
                // ticks fightProgress is 3. On tick 29 the scene releases its images, unloads the
                // music, collects garbage and opens BattleScreen.
                if (tick - fightStartTick < 29) {
                    fightProgress = (tick - fightStartTick) / 3;
                    if (fightProgress >= versusSprite.frameCount) {
                        fightProgress = versusSprite.frameCount - 1;
                    }
                    break;
                }

                // transitioning is set before the scene swap, so no later tick of this scene runs
                // its state logic.
                transitioning = true;
                this.releaseResources();
                SoundManager.unloadBgm();
                System.gc();
                game.engine.Engine.instance.setScene(new BattleScreen());
                break;
            case 9:
                // Waits until the dialog reports a choice. Choice 1 saves over the role and casts
                // it; any other choice restores the role's save and enters GameScene.
                if (dialog == null || !dialog.chosen) {
                    break;
                }

                if (dialog.getChoice() == 1) {
                    // Fixing the current slot first makes each getActiveFace call below return the
                    // same role.
                    if (BattleRole.getCurrentSlot() < 0) {
                        BattleRole.setCurrentSlot(this.getActiveFace());
                    }
                    Storage.resetRoleGold();
                    Storage.setLastRole(savedRoles[this.getActiveFace()]);
                    // setState(2) runs BattleRole.chooseSlot and starts the cast before
                    // saveRoleState stores the role.
                    this.setState(2);
                    Storage.saveRoleState(savedRoles[this.getActiveFace()]);
                    dialog.releaseButtons();
                    dialog = null;
                    break;
                }

                dialog.releaseButtons();
                dialog = null;
                this.goToGameScene();
                break;
            case 10:
                break;
            case 11:
                this.slideFace(true);
                // Steps the LoadingScreen each tick until it reports finished, then frees it and
                // goes to slot selection with the start tip.
                if (confirmDialog != null) {
                    confirmDialog.update();
                    if (confirmDialog.finished) {
                        this.setState(1);
                        this.setSubState(0);
                        confirmDialog.release();
                        confirmDialog = null;
                        GameActivity.onSceneReady();
                    }
                }
                break;
            case 12:
                // Builds a SmsPurchaseDialog whose message includes Prices.prices[0]; when
                // awaitSend returns false, the menu of state 5 comes back.
                SmsPurchaseDialog feeDialog =
                        new SmsPurchaseDialog(GameActivity.instance,
                                Display.getDisplay(GameActivity.instance), new StringBuffer(
                                "开启全部关卡，后续更多精彩。只需信息费")
                                .append(Prices.prices[0])
                                .append("元。").toString(), 1, Prices.prices[0]);
                if (!feeDialog.awaitSend()) {
                    this.setState(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies one recorded key code according to state. In states 1, 5 and 13, -7 backs out and -6
     * or -5 confirms, and in states 1 and 13 either key first closes an open tip. Elsewhere -4 and
     * -2 step forward and -3 and -1 step back, except in state 1, where -2 and -1 change rows.
     */
    private void processKey(int key) {
        switch (state) {
            case 1:
                switch (key) {
                    case -7:
                        if (subState != -1) {
                            this.setSubState(-1);
                            break;
                        }
                        this.goToMainScreen();
                        SoundManager.playSfx(2);
                        break;
                    case -6:
                    case -5:
                        if (subState != -1) {
                            this.setSubState(-1);
                            break;
                        }
                        this.pickCharacter();
                        break;
                    case -4:
                        colIndex++;
                        // Until a role is cleared, the cursor wraps within the first 7 columns,
                        // slot positions 0, 5, 1, 2, 3, 6 and 4, so a step forward from column 6
                        // returns to column 0. Once any role is cleared, all 10 columns can be
                        // reached.
                        if (Storage.hasClearedRole()) {
                            if (colIndex >= cursorRows[rowIndex].length) {
                                colIndex = 0;
                            }
                        } else if (colIndex >= 7) {
                            colIndex = 0;
                        }
                        selectedSlot = cursorRows[rowIndex][colIndex];
                        break;
                    case -3:
                        colIndex--;
                        if (colIndex < 0) {
                            if (Storage.hasClearedRole()) {
                                colIndex = cursorRows[rowIndex].length - 1;
                            } else {
                                colIndex = 6;
                            }
                        }
                        selectedSlot = cursorRows[rowIndex][colIndex];
                        break;
                    case -2:
                        rowIndex++;
                        if (rowIndex >= cursorRows.length) {
                            rowIndex = 0;
                        }
                        // cursorRows has a single row, so up and down stay on row 0. The column
                        // is still clamped for rows of other lengths.
                        if (colIndex >= cursorRows[rowIndex].length) {
                            colIndex = cursorRows[rowIndex].length - 1;
                        }
                        selectedSlot = cursorRows[rowIndex][colIndex];
                        break;
                    case -1:
                        rowIndex--;
                        if (rowIndex < 0) {
                            rowIndex = cursorRows.length - 1;
                        }
                        if (colIndex >= cursorRows[rowIndex].length) {
                            colIndex = cursorRows[rowIndex].length - 1;
                        }
                        selectedSlot = cursorRows[rowIndex][colIndex];
                        break;
                }
                break;
            // In state 3 any key closes the tip and returns to selection; in state 6 any key
            // returns to the menu.
            case 3:
                this.setState(1);
                this.setSubState(-1);
                break;
            case 5:
                switch (key) {
                    case -7:
                        this.goToMainScreen();
                        SoundManager.playSfx(2);
                        break;
                    case -6:
                    case -5:
                        this.activateButton();
                        break;
                    case -4:
                    case -2:
                        buttonIndex++;
                        if (buttonIndex >= optionCount) {
                            buttonIndex = 0;
                        }
                        break;
                    case -3:
                    case -1:
                        buttonIndex--;
                        if (buttonIndex < 0) {
                            buttonIndex = optionCount - 1;
                        }
                        break;
                }
                break;
            case 6:
                this.setState(5);
                break;
            case 8:
                switch (key) {
                    case -7:
                    case -6:
                    case -5:
                        // While a demo LoadingScreen is pending, leaving the intro runs it first
                        // in state 11; otherwise selection starts with the start tip.
                        if (confirmDialog != null) {
                            this.setState(11);
                            break;
                        }
                        setState(1);
                        setSubState(0);
                        break;
                    case -4:
                    case -2:
                        // -4 and -2 lower introScroll by 20 and -3 and -1 raise it; paint then
                        // keeps easing it toward its limits.
                        introScroll -= 20;
                        break;
                    case -3:
                    case -1:
                        introScroll += 20;
                        break;
                }
                break;
            case 9:
                if (dialog != null) {
                    dialog.onKeyPressed(key);
                }
                break;
            case 11:
                if (confirmDialog != null) {
                    confirmDialog.keyPressed(key);
                }
                break;
            case 13:
                switch (key) {
                    case -7:
                        if (subState != -1) {
                            this.setSubState(-1);
                            break;
                        }
                        this.setState(5);
                        break;
                    case -6:
                    case -5:
                        if (subState != -1) {
                            this.setSubState(-1);
                            break;
                        }
                        this.beginFight();
                        break;
                    case -4:
                    case -2:
                        // Steps the cursor, wrapping over all 10 columns, until it reaches a slot
                        // whose role is marked 98; every other role is passed over.
                        do {
                            colIndex++;
                            if (colIndex >= cursorRows[rowIndex].length) {
                                colIndex = 0;
                            }
                            selectedSlot = cursorRows[rowIndex][colIndex];
                        } while (slotStates[slotRoles[selectedSlot]] != 98);
                        break;
                    case -3:
                    case -1:
                        do {
                            colIndex--;
                            if (colIndex < 0) {
                                colIndex = cursorRows[rowIndex].length - 1;
                            }
                            selectedSlot = cursorRows[rowIndex][colIndex];
                        } while (slotStates[slotRoles[selectedSlot]] != 98);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the touch code recorded by pointerPressed. 21 and 22 act as confirm and back, 23 to
     * 25 pick a menu button directly, and in states 1 and 13 any other code moves the cursor to
     * that slot. In state 3 any touch returns to selection, and in state 6 to the menu.
     */
    private void processPointer(int pointer) {
        switch (state) {
            case 1:
                switch (pointer) {
                    case 21:
                        if (subState != -1) {
                            this.setSubState(-1);
                            break;
                        }
                        this.pickCharacter();
                        break;
                    case 22:
                        if (subState != -1) {
                            this.setSubState(-1);
                            break;
                        }
                        this.goToMainScreen();
                        SoundManager.playSfx(2);
                        break;
                    default:
                        this.selectSlotAt(pointer);
                        break;
                }
                break;
            case 3:
                this.setState(1);
                this.setSubState(-1);
                break;
            case 5:
                switch (pointer) {
                    case 21:
                        this.activateButton();
                        break;
                    case 22:
                        this.goToMainScreen();
                        SoundManager.playSfx(2);
                        break;
                    // Codes 23 to 25 set buttonIndex before activating, so one touch picks a
                    // button without moving the selector first.
                    case 23:
                        buttonIndex = 0;
                        this.activateButton();
                        break;
                    case 24:
                        buttonIndex = 1;
                        this.activateButton();
                        break;
                    case 25:
                        buttonIndex = 2;
                        this.activateButton();
                        break;
                }
                break;
            case 6:
                this.setState(5);
                break;
            case 8:
                switch (pointer) {
                    case 21:
                    // In the intro, the yes and no sprites both leave it the same way.
                    case 22:
                        if (confirmDialog != null) {
                            this.setState(11);
                            break;
                        }
                        this.setState(1);
                        this.setSubState(0);
                        break;
                }
                break;
            case 13:
                switch (pointer) {
                    case 21:
                        if (subState != -1) {
                            this.setSubState(-1);
                            break;
                        }
                        this.beginFight();
                        break;
                    case 22:
                        if (subState != -1) {
                            this.setSubState(-1);
                            break;
                        }
                        this.setState(5);
                        SoundManager.playSfx(2);
                        break;
                    default:
                        this.selectSlotAt(pointer);
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Moves the cursor to the touched slot and finds its row and column
    private void selectSlotAt(int pointer) {
        // Codes of 10 and above leave the cursor unchanged. For example, pointer 5 is found at
        // column 1 of row 0, and because col stays below the row length, the outer loop stops too.
        if (pointer >= 0 && pointer < 10) {
            selectedSlot = pointer;
            for (int row = 0; row < cursorRows.length; row++) {
                int col;
                for (col = 0; col < cursorRows[row].length; col++) {
                    if (pointer == cursorRows[row][col]) {
                        rowIndex = row;
                        colIndex = col;
                        break;
                    }
                }
                if (col < cursorRows[row].length) {
                    break;
                }
            }
        }
    }

    /**
     * Draws from back to front: add background, bottom background, left portrait, right info
     * panel, banners, right portrait, state overlay, top background and frame, shadows and icons,
     * cursor or lightning, intro text, tips, button frames, buttons and selector, yes and no
     * sprites, then dialogs. Nothing is drawn until the engine is ready, and state 0 draws only
     * the add background.
     */
    public final void paint(Graphics g2) {
        if (!game.engine.Engine.instance.isReady()) {
            return;
        }
        if (addBackground != null) {
            g2.drawImage(addBackground, 0, 0, 0);
        }
        switch (state) {
            case 0:
                return;
            default:

                g2.drawImage(bottomBackground, 0, Layout.topOffset, 0);

                switch (state) {

                    // The left portrait and banner are hidden in states 6, 8 and 13, where the
                    // left side shows stats or the intro.
                    case 6:
                    case 8:
                    case 13:
                        break;

                    default:
                        faces[faceIndex].setPositionX(faceOffsetX);
                        faces[faceIndex].setPositionY(Layout.topOffset + panelHeight - faces[faceIndex].getHeight());
                        faces[faceIndex].paint(g2);
                        break;

                }

                switch (state) {

                    case 1:
                    case 3:
                    case 9:
                    case 11:
                        // The right info panel shows drawInfo for the left role in battleMode or
                        // once that role has been played, and the empty-save panel otherwise.
                        if (battleMode) {
                            drawInfo(g2, faceIndex, Screen.screenWidth - infoPanel.getWidth(), Layout.topOffset + 1, infoPanel.getWidth(), frameBorder.getHeight() - 7, 16777215);
                            break;
                        }

                        if (Storage.getPlayedRoles()[faceIndex]) {
                            drawInfo(g2, faceIndex, Screen.screenWidth - infoPanel.getWidth(), Layout.topOffset + 1, infoPanel.getWidth(), frameBorder.getHeight() - 7, 16777215);
                            break;
                        }

                        drawEmptySave(g2, Screen.screenWidth - infoPanel.getWidth(), Layout.topOffset + 1, infoPanel.getWidth(), frameBorder.getHeight(), 16777215);
                        break;

                    default:
                        break;
                }

                switch (state) {

                    case 6:
                    case 8:
                    case 13:
                        break;

                    default:
                        g2.drawImage(nameBanners[faceIndex], Screen.screenWidth / 4, Layout.topOffset + Layout.labelOffset, Graphics.TOP | Graphics.HCENTER);
                        break;

                }

                int rightRole;
                switch (state) {

                    case 7:
                        // In state 7 after beginFight, the right side shows BattleRole's selected
                        // slot; in state 13 it shows the role under the cursor; otherwise it shows
                        // secondIndex.
                        if (BattleRole.deferMode) {
                            rightRole = BattleRole.getSelectedSlot();
                            break;
                        }
                        rightRole = secondIndex;
                        break;

                    case 13:
                        rightRole = this.getActiveFace();
                        break;

                    default:
                        rightRole = secondIndex;
                        break;

                }

                switch (state) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 13:
                        // The right portrait sits at screenWidth - scrollX, with its bottom on the
                        // bottom background's bottom edge.
                        selectedFaces[rightRole].setPositionX(-scrollX + Screen.screenWidth);
                        selectedFaces[rightRole].setPositionY(Layout.topOffset + panelHeight - selectedFaces[rightRole].getHeight());
                        selectedFaces[rightRole].paint(g2);
                        g2.drawImage(nameBanners[rightRole], Screen.screenWidth * 3 / 4, Layout.topOffset + Layout.labelOffset, Graphics.TOP | Graphics.HCENTER);
                        break;

                    default:
                        break;
                }

                switch (state) {
                    case 6:
                        // Built lazily the first time state 6 is painted, from the current turn
                        // count and secondIndex, and kept until releaseResources; drawInfo reads
                        // it outside state 13 while BattleRole has a current slot.
                        if (statsPanel == null) {
                            statsPanel = new ShuffleUtil(BattleRole.getTurnCount(), secondIndex);
                        }
                        drawInfo(g2, secondIndex, 0, Layout.topOffset + 1, infoPanel.getWidth(), frameBorder.getHeight() - 7, 16777215);
                        break;

                    case 7:
                        versusSprite.setPositionX((Screen.screenWidth - versusSprite.getWidth()) / 2);
                        versusSprite.setPositionY(Layout.topOffset + (frameBorder.getHeight() - versusSprite.getHeight()) / 2);
                        versusSprite.paintFrame(g2, fightProgress);
                        break;

                    case 13:
                        drawInfo(g2, rightRole, 0, Layout.topOffset + 1, infoPanel.getWidth(), frameBorder.getHeight() - 7, 16777215);
                        break;

                    default:
                        break;
                }

                g2.drawImage(topBackground, 0, Layout.bottomY, Graphics.BOTTOM | Graphics.LEFT);
                frameBorder.paint(g2, 0, Layout.topOffset);

                // Only slot positions 0 to 6 get a ground shadow, centred on a point 6 pixels
                // above the icon's bottom; anchor 3 is Graphics.HCENTER | Graphics.VCENTER.
                for (int i = 0; i < 7; ++i) {
                    g2.drawImage(shadowSmall,
                            Layout.slotX[i] + characterIcons[slotRoles[i]].getWidth() / 2,
                            Layout.slotY[i] + characterIcons[slotRoles[i]].getHeight() - 6,
                            3);
                }

                // Icons are indexed by role, so each slot position draws
                // characterIcons[slotRoles[slot]]. The arrow shows frame tick / 4 % frameCount, so
                // with 5 frames tick 24 shows frame 1.
                for (int i = 0; i < 10; ++i) {
                    int slot = drawOrder[i];
                    g2.drawImage(characterIcons[slotRoles[slot]], Layout.slotX[slot], Layout.slotY[slot], 0);

                    if (slot == selectedSlot) {
                        switch (state) {
                            case 1:
                            case 13: {
                                // The arrow is centred over the slot using slotCenterOffset of
                                // getActiveFace, which returns a fixed 77 for role 7.
                                arrowSprite.setPositionX(Layout.slotX[selectedSlot] + this.slotCenterOffset(this.getActiveFace()) - arrowSprite.getWidth() / 2);
                                arrowSprite.setPositionY(Layout.slotY[selectedSlot] - arrowSprite.getHeight());
                                arrowSprite.paintFrame(g2, tick / 4 % arrowSprite.frameCount);
                                break;
                            }
                            case 2:
                                lightningSprite.paint(g2);
                                break;
                            default:
                                break;
                        }
                    }
                }

                if (state == 8) {
                    g2.setFont(Screen.font);
                    // A positive drawText result is taken as the text height. The text climbs 2
                    // pixels every 155 ms until introScroll reaches that height minus 40, then
                    // resetScrollLimit starts it over. For example, a 200-pixel background gives a
                    // start of -160, and a 300-pixel text stops climbing at 260, after 210 steps.
                    int textHeight = Screen.drawText(g2, "仙魔大战之后，魔尊被打入轮回。百年过去，仙帝为了选出自己的继承人来守护九州，在须弥山巅设下“须弥论剑”。胜出的修真者不仅能获得五行真元大幅提高自身修为，更能从此号令天下。魔界得知这一消息也派出了众多高手前往参加论剑。须弥山巅，暗流涌动，群雄论剑，究竟谁能笑傲江湖……", Layout.textX, Layout.topOffset + Layout.textY, Layout.textWidth, Layout.textHeight, 6308032, introScroll);
                    if (textHeight > 0) {
                        if (introScroll < textHeight - 40) {
                            if (System.currentTimeMillis() - lastScrollTick > 155L) {
                                lastScrollTick = System.currentTimeMillis();
                                introScroll += 2;
                            }
                        } else {
                            this.resetScrollLimit();
                        }
                    } else if (introScroll < 0) {
                        if (System.currentTimeMillis() - lastScrollTick > 155L) {
                            lastScrollTick = System.currentTimeMillis();
                            introScroll += 2;
                        }
                    } else if (introScroll > 1 && System.currentTimeMillis() - lastScrollTick > 155L) {
                        lastScrollTick = System.currentTimeMillis();
                        introScroll -= 2;
                    }
                }
                if (state == 13) {
                    subButton.paintFrame(g2, 1);
                }

                switch (state) {
                    case 1: {
                        switch (subState) {
                            case 0: {
                                if (battleMode) {
                                    this.drawTip(g2, "请选择人物,按确定开始游戏");
                                    break;
                                }
                                this.drawTip(g2, "请选择人物,按确定继续游戏");
                                break;
                            }
                        }
                        break;
                    }

                    case 3: {
                        switch (subState) {
                            case 1: {
                                this.drawTip(g2, "激活关卡后,战胜该人物的同时解锁，则可以选择该人物");
                                break;
                            }

                            case 2: {
                                this.drawTip(g2, lockTips[tipIndex]);
                                break;
                            }

                            case 4: {
                                this.drawTip(g2, "此人物存档为空");
                                break;
                            }
                        }
                        break;
                    }

                    case 5:
                    case 6:
                    case 7: {
                        buttonFrame.setPositionX(Screen.screenWidth / 2 - buttonFrame.getWidth() / 2);
                        buttonFrame.setPositionY(Layout.topOffset + panelY);
                        buttonFrame.paintFrame(g2, 0);
                        // The frame has one top piece, 2 × (optionCount - 1) middle pieces and one
                        // bottom piece. The shift binds looser than the minus but tighter than <,
                        // so 3 buttons give 4 middle pieces.
                        for (int i = 0; i < optionCount - 1 << 1; ++i) {
                            buttonFrame.setPositionY(Layout.topOffset + panelY + buttonFrame.getHeight() + i * buttonFrame.getHeight());
                            buttonFrame.paintFrame(g2, 1);
                        }
                        buttonFrame.setPositionY(Layout.topOffset + panelY + buttonFrame.getHeight() + (optionCount - 1 << 1) * buttonFrame.getHeight());
                        buttonFrame.paintFrame(g2, 3);
                        break;
                    }

                    case 8: {
                        switch (subState) {
                            case 3: {
                                this.drawTip(g2, unlockTips[tipIndex]);
                                break;
                            }
                        }
                        break;
                    }

                    case 13: {
                        switch (subState) {
                            case 5: {
                                this.drawTip(g2, "重复挑战打败过的对手，可以获得少量的金元。(对手等级比当前关卡低一级，按4-6键移动箭头选择对手)");
                                break;
                            }
                        }
                        break;
                    }
                }

                // In states 6 and 7 the chosen button is drawn pressed as frame 1; under deferMode
                // only the train button is drawn, pressed.
                switch (state) {

                    case 3:
                        g2.setColor(16775375);
                        break;

                    case 5:
                        infoButton.paintFrame(g2, 0);
                        fightButton.paintFrame(g2, 0);
                        if (optionCount > 2) {
                            trainButton.paintFrame(g2, 0);
                        }
                        break;

                    case 6:
                        infoButton.paintFrame(g2, 1);
                        fightButton.paintFrame(g2, 0);
                        if (optionCount > 2) {
                            trainButton.paintFrame(g2, 0);
                        }
                        break;

                    case 7:
                        if (!BattleRole.deferMode) {
                            infoButton.paintFrame(g2, 0);
                            fightButton.paintFrame(g2, 1);
                            if (optionCount > 2) {
                                trainButton.paintFrame(g2, 0);
                            }
                        } else if (optionCount > 2) {
                            trainButton.paintFrame(g2, 1);
                        }
                        break;

                }

                switch (state) {

                    case 5:
                        g2.drawImage(buttonSelector, infoButtonX, infoButtonY + buttonIndex * buttonSpacing, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 6:
                    case 7:
                        // While a button is shown pressed, the selector is drawn 2 pixels lower.
                        g2.drawImage(buttonSelector, infoButtonX, 2 + infoButtonY + buttonIndex * buttonSpacing, Graphics.TOP | Graphics.LEFT);
                        break;

                }

                switch (state) {

                    case 9:
                        if (dialog != null) {
                            dialog.paint(g2);
                        }
                        break;

                    case 10:
                        break;

                    // The yes and no sprites are drawn in every state except 9 and 10;
                    // pointerPressed tests the same rectangles.
                    default:
                        yesSprite.setPositionX(20);
                        yesSprite.setPositionY(Screen.screenHeight - 10 - yesSprite.getHeight());
                        yesSprite.paintFrame(g2, 0);
                        noSprite.setPositionX(Screen.screenWidth - 20 - noSprite.getWidth());
                        noSprite.setPositionY(Screen.screenHeight - 10 - noSprite.getHeight());
                        noSprite.paintFrame(g2, 0);
                        break;

                }

                switch (state) {
                    case 11:
                        if (confirmDialog != null) {
                            confirmDialog.paint(g2);
                        }
                        break;
                }

                return;
        }
    }

    /**
     * Only records the key; update applies it on the next tick, and a second key arriving before
     * then replaces the first.
     */
    public final void keyPressed(int key) {
        pendingKey = key;
        hasPendingKey = true;
    }

    private void activateButton() {
        switch (buttonIndex) {
            case 0: {
                this.setState(6);
                SoundManager.playSfx(2);
                break;
            }

            // Button 1 enters state 7, which setState may turn into state 12.
            case 1: {
                this.setState(7);
                break;
            }

            case 2: {
                this.setState(13);
                break;
            }
        }
    }

    /**
     * Returns the role the current action applies to. In state 13, or while BattleRole has no
     * current slot, it is the role under the cursor through slotRoles, so the starting slot
     * position 2 gives role 0; otherwise it is BattleRole's current slot.
     */
    private int getActiveFace() {
        if (state == 13) {
            return slotRoles[selectedSlot];
        } else if (BattleRole.getCurrentSlot() == -1) {
            return slotRoles[selectedSlot];
        } else {
            return BattleRole.getCurrentSlot();
        }
    }

    /**
     * Turns a touch into a code for update. In states 1 and 13 the slots are tested first, and a
     * touch that misses them falls through to the yes, no and menu button rectangles, in that
     * order. States 9 and 11 pass the touch to their dialog at once and record nothing, while
     * states 0 and 10 ignore it.
     */
    public final void pointerPressed(int x, int y) {

        if (state == 0) {
            return;
        }

        hasPendingPointer = true;
        switch (state) {

            case 1:
                if (characterIcons != null) {
                    int slotCount = Storage.hasClearedRole() ? 10 : 7;
                    // Slots are tested from the highest position down, with boxes widened by 3
                    // pixels on each side, and the first hit wins. Before any role is cleared,
                    // only positions 0 to 6 respond.
                    for (int i = slotCount - 1; i >= 0; --i) {
                        if (!(x > Layout.slotX[i] - 3) || !(x < 3 + Layout.slotX[i] + characterIcons[slotRoles[i]].getWidth()) || !(y > Layout.slotY[i]) || !(y < Layout.slotY[i] + characterIcons[slotRoles[i]].getHeight())) {
                            continue;
                        }
                        pendingPointer = i;
                        return;
                    }
                }
                break;

            case 9:
                if (dialog != null) {
                    dialog.onPointerPressed(x, y);
                }
                hasPendingPointer = false;
                return;

            case 10:
                hasPendingPointer = false;
                return;

            case 11:
                if (confirmDialog != null) {
                    confirmDialog.pointerPressed(x, y);
                }
                hasPendingPointer = false;
                return;

            case 13:
                if (characterIcons != null) {
                    for (int i = 9; i >= 0; --i) {
                        // In state 13 only slots whose role is marked 98 respond.
                        if (slotStates[slotRoles[i]] != 98 || !(x > Layout.slotX[i] - 3) || !(x < 3 + Layout.slotX[i] + characterIcons[slotRoles[i]].getWidth()) || !(y > Layout.slotY[i]) || !(y < Layout.slotY[i] + characterIcons[slotRoles[i]].getHeight())) {
                            continue;
                        }
                        pendingPointer = i;
                        return;
                    }
                }
                break;

            default:
                break;
        }

        // Button rectangles are tested in every state except 0, 9, 10 and 11; processPointer
        // ignores any code the current state does not handle.
        if (yesSprite != null && x > 20 && x < 20 + yesSprite.getWidth() && y > Screen.screenHeight - 10 - yesSprite.getHeight() && y < Screen.screenHeight - 10) {
            pendingPointer = 21;
        } else if (noSprite != null && x > Screen.screenWidth - 20 - noSprite.getWidth() && x < Screen.screenWidth - 20 && y > Screen.screenHeight - 10 - noSprite.getHeight() && y < Screen.screenHeight - 10) {
            pendingPointer = 22;
        } else if (infoButton != null && x > infoButtonX && x < infoButtonX + infoButton.getWidth() && y > infoButtonY && y < infoButtonY + infoButton.getHeight()) {
            pendingPointer = 23;
        } else if (fightButton != null && x > fightButtonX && x < fightButtonX + fightButton.getWidth() && y > fightButtonY && y < fightButtonY + fightButton.getHeight()) {
            pendingPointer = 24;
        } else if (optionCount > 2 && trainButton != null && x > trainButtonX && x < trainButtonX + trainButton.getWidth() && y > trainButtonY && y < trainButtonY + trainButton.getHeight() + 10) {
            pendingPointer = 25;
        } else {
            hasPendingPointer = false;
        }
    }

    public final void pointerReleased(int x, int y) {
    }

    // Info panel shown when the role has no saved data
    private void drawEmptySave(Graphics g2, int x, int y, int width, int height, int color) {
        infoPanel.setPositionX(x);
        infoPanel.setPositionY(y);
        infoPanel.paintFrame(g2, 0);
        g2.setFont(Screen.font);
        g2.setColor(color);
        // The message is centred horizontally, with its top at half the given height.
        g2.drawString("角色存档为空", x + width / 2, y + height / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws a role's stats and scrolling skill text in the info panel at x, y. The first four
     * stats form the left column and the rest, up to GameScene.attributeNames.length, the right
     * column, one 16-pixel row each. The skill text starts under a divider and fills the rest of
     * the height.
     */
    private void drawInfo(Graphics g2, int role, int x, int y, int width, int height, int color) {

        g2.setFont(Screen.font);
        lineHeight = 16;

        if ((tick - infoStartTick) / 3 > 0) {
            if ((tick - infoStartTick) / 3 >= 3) {
                int frameCount = infoPanel.frameCount;
            } else {
                int currentTick = tick;
                int startTick = infoStartTick;
            }
        }

        infoPanel.setPositionX(x);
        infoPanel.setPositionY(y);
        infoPanel.paintFrame(g2, 0);

        int top = y + 4;
        int left = x + 13;
        int valueOffset = width / 2 - 13 - 3;
        int rightColumn = x + width / 2 + 3;

        g2.setColor(16777215);
        int[] stats;
        // Chooses where the stats come from: savedRoles while BattleRole has no current slot,
        // battleRoles in state 13, and otherwise statsPanel, which paint builds in state 6.
        if (BattleRole.getCurrentSlot() == -1) {
            stats = savedRoles[role].getStats();
        } else if (state == 13) {
            stats = battleRoles[role].getStats();
        } else {
            stats = statsPanel.getStats();
        }

        g2.drawImage(propertyTitle, left, top, 0);

        int i;
        for (i = 0; i < 4; ++i) {
            numberRenderer.drawNumber(g2, stats[i], left + valueOffset, top + 2 + i * lineHeight, 2);
        }
        // With 8 attribute names, for example, stats 4 to 7 fill rows 0 to 3 of the right column.
        for (; i < GameScene.attributeNames.length; ++i) {
            numberRenderer.drawNumber(g2, stats[i], rightColumn + valueOffset, top + 2 + (i - 4) * lineHeight, 2);
        }

        // textTop is y + 71 (4 + 4 × 16 + 3), which leaves height - 71 pixels for the skill text.
        int textTop = top + 4 * lineHeight + 3;
        int textWidth = width - 26;

        g2.drawImage(dividerImage, x + (width - dividerImage.getWidth()) / 2, textTop - 3, 0);
        int textHeight = Screen.drawText(g2, GameScene.skillTips[role], left, textTop, textWidth, y + height - textTop, color, textScroll);

        // A positive drawText result is used as the text's height. The text climbs 2 pixels
        // every 125 ms. Once it has climbed past that distance, it restarts 10 pixels less than
        // the box height below the top and scrolls back in.
        if (textHeight > 0) {
            if (System.currentTimeMillis() - textTick > 125L) {
                textTick = System.currentTimeMillis();
                textScroll += 2;
            }
            if (textScroll > textHeight) {
                // For example, a height of 150 leaves a 79-pixel text box, so an overflowing text
                // restarts at -69.
                textScroll = -(y + height - textTop - 10);
            }
        } else {
            textScroll = 0;
        }
    }

    /**
     * Stores the new state and runs its entry actions; several entries start their timers from
     * tick.
     */
    private void setState(int newState) {

        state = newState;
        switch (state) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                // Entering state 2 commits the role through BattleRole.chooseSlot and centres the
                // lightning on the slot, with its bottom 5 pixels below the icon's bottom. It then
                // drops every left portrait except BattleRole's current slot.
                BattleRole.chooseSlot(this.getActiveFace());
                castTick = tick;
                lightningSprite.setFrame(-1);
                lightningSprite.setPositionX(Layout.slotX[selectedSlot] + slotCenterOffset(this.getActiveFace()) - lightningSprite.getWidth() / 2);
                lightningSprite.setPositionY(Layout.slotY[selectedSlot] + characterIcons[this.getActiveFace()].getHeight() - lightningSprite.getHeight() + 5);
                SoundManager.playSfx(0);

                if (faces != null) {
                    for (int i = 0; i < 10; ++i) {
                        if (i != BattleRole.getCurrentSlot()) {
                            faces[i] = null;
                        }
                    }
                }
                break;
            case 3:
                // In battleMode, roles 7, 8 and 9 reach tipIndex 0, 1 and 2 through the
                // fall-through and show lockTips as subState 2, and any other role shows subState
                // 1. Outside battleMode the tip is subState 4, the empty-save text.
                if (battleMode) {
                    this.tipIndex = 0;
                    switch (this.getActiveFace()) {
                        case 7:
                            break;
                        case 9:
                            ++this.tipIndex;
                            // fall through
                        case 8:
                            ++this.tipIndex;
                            break;
                        default:
                            this.setSubState(1);
                            return;
                    }
                    this.setSubState(2);
                    break;
                }
                this.setSubState(4);
                break;
            case 4:
                // With no selected slot, the selected slot falls back to the current slot. scrollX
                // starts at screenWidth plus the portrait width, so the portrait begins at x equal
                // to minus its width: a 240-pixel screen and a 100-pixel face give scrollX 340 and
                // x -100.
                if (BattleRole.getSelectedSlot() < 0) {
                    BattleRole.setSelectedSlot(BattleRole.getCurrentSlot());
                }
                secondIndex = BattleRole.getSelectedSlot();
                if (selectedFaces == null) {
                    selectedFaces = new Sprite[10];
                    for (int i = 0; i < 10; ++i) {
                        if (i == BattleRole.getSelectedSlot() || slotStates[i] == 98) {
                            selectedFaces[i] = new Sprite(Screen.loadImage(new StringBuffer("choose_role/face").append(i + 1).toString()), 1, null, false, true);
                        }
                    }
                }
                scrollX = Screen.screenWidth + selectedFaces[secondIndex].getWidth();
                stateStartTick = tick;
                break;
            case 5:
                infoStartTick = tick;
                break;
            case 6:
                infoStartTick = tick;
                SoundManager.playSfx(2);
                break;
            case 7:
                // While Storage.initialized is set and deferMode is clear, a fight goes to state
                // 12 instead, without the versus timer or sound; onResume clears the flag and
                // enters state 7 again.
                if (Storage.initialized && !BattleRole.deferMode) {
                    state = 12;
                    break;
                }
                fightProgress = 0;
                fightStartTick = tick;
                SoundManager.playSfx(3);
                break;
            case 8:
                this.resetScrollLimit();
                break;
            case 9:
                if (dialog == null) {
                    dialog = new OverwriteConfirmDialog();
                }
                break;
            case 13:
                // Puts the cursor on the first column whose role is marked 98; if no column
                // matches, colIndex keeps its earlier value. Global value 49 records that the
                // one-time tip has been shown.
                rowIndex = 0;
                for (int i = 0; i < cursorRows[rowIndex].length; ++i) {
                    if (slotStates[slotRoles[cursorRows[rowIndex][i]]] == 98) {
                        colIndex = i;
                        break;
                    }
                }
                selectedSlot = cursorRows[rowIndex][colIndex];
                if (Storage.getGlobalValue(49) <= 0) {
                    this.setSubState(5);
                    Storage.setGlobalValue(49, 1);
                }
                break;
            default:
                break;
        }
    }

    // Slides the opponent portrait in from the right edge
    private void updateFaceAnimation() {
        // Example on a 240-pixel screen: minScroll is 237, and scrollX steps 340, 305, 270, then
        // snaps to 237, because 270 is not above 272; x moves -100, -65, -30, 3.
        if (scrollX > minScroll + 35) {
            scrollX -= 35;
            return;
        }
        scrollX = minScroll;
    }

    /**
     * Moves the left portrait 70 pixels per tick. With step true, a portrait that is not the
     * active role moves left until fully off screen; faceIndex then switches and the new portrait
     * moves right until it rests at 3, returning true. With step false it only moves left,
     * returning true once off screen. Example with a 200-pixel face: 3, -67, -137, -207, switch,
     * -137, -67, 3.
     */
    private boolean slideFace(boolean step) {
        if (step) {
            if (faceIndex == this.getActiveFace()) {
                if (faceOffsetX >= -67) {
                    faceOffsetX = 3;
                    return true;
                }
                faceOffsetX += 70;
            } else {
                faceOffsetX -= 70;
                if (faceOffsetX + faces[faceIndex].getWidth() < 0) {
                    faceIndex = this.getActiveFace();
                }
            }
        } else {
            if (faceOffsetX + faces[faceIndex].getWidth() < 0) {
                return true;
            }
            faceOffsetX -= 70;
        }
        return false;
    }

    private void goToMainScreen() {
        // transitioning is set before the images are released, so update does nothing more this
        // tick.
        transitioning = true;
        this.releaseResources();
        System.gc();
        game.engine.Engine.instance.setScene(new MainScreen());
    }

    private int slotCenterOffset(int role) {
        // Role 7 uses a fixed 77-pixel offset; every other role uses half its icon width.
        switch (role) {
            case 7:
                return 77;
            default:
                return characterIcons[role].getWidth() / 2;
        }
    }

    private void goToGameScene() {
        transitioning = true;
        // The active role's save is restored before the images are released; garbage is then
        // collected and GameScene is opened.
        Storage.restoreRole(savedRoles[this.getActiveFace()]);
        this.releaseResources();
        System.gc();
        game.engine.Engine.instance.setScene(new GameScene());
    }

    private void beginFight() {
        // deferMode is set and the role under the cursor becomes BattleRole's selected slot before
        // state 7 is entered, so setState(7) skips the state 12 redirect and paint shows that role
        // on the right.
        BattleRole.deferMode = true;
        BattleRole.setSelectedSlot(getActiveFace());
        this.setState(7);
    }

    private void pickCharacter() {
        if (battleMode) {
            // In battle mode, an unlocked role either asks before overwriting a played save
            // (state 9) or is saved and cast straight away. A locked role only shows a tip.
            // Outside battle mode, only a played role can be entered.
            if (Storage.getUnlockedRoles()[getActiveFace()]) {
                if (Storage.getPlayedRoles()[getActiveFace()]) {
                    this.setState(9);
                    return;
                }
                // Order matters here: the role is selected, setState(2) commits it through
                // chooseSlot and starts the cast, and only then are the role state and the save
                // file written.
                Storage.selectRole(savedRoles[getActiveFace()]);
                this.setState(2);
                Storage.saveRoleState(savedRoles[getActiveFace()]);
                SaveStore.writeSave();
                return;
            }
            this.setState(3);
            return;
        }
        if (Storage.getPlayedRoles()[getActiveFace()]) {
            this.goToGameScene();
            return;
        }
        this.setState(3);
    }

    private void setSubState(int sub) {
        // Each change of sub-state restarts the timeout measured against tipDurations.
        selectTick = tick;
        subState = sub;
    }

    /**
     * Draws the info frame centred at panelY and wraps the title inside a 12-pixel margin; does
     * nothing while infoFrame is null, which is before loading and after release.
     */
    final void drawTip(Graphics g2, String title) {
        if (infoFrame == null) {
            return;
        }
        g2.drawImage(infoFrame, centerX, Layout.topOffset + panelY, Graphics.TOP | Graphics.HCENTER);
        g2.setFont(Screen.font);
        Screen.drawText(g2, title, centerX - infoFrame.getWidth() / 2 + 12, Layout.topOffset + panelY + 12, infoFrame.getWidth() - 24, infoFrame.getHeight() - 24, 16775375, 0);
    }

    /**
     * Recomputes the shared Layout.textHeight as the bottom background height minus 20, then
     * starts the intro 20 pixels less than that below the top. If the background is not loaded,
     * the old Layout.textHeight is used.
     */
    private void resetScrollLimit() {
        if (bottomBackground != null) {
            Layout.textHeight = bottomBackground.getHeight() - 20;
        }
        introScroll = -(Layout.textHeight - 20);
    }

    /**
     * Marks the game activated and writes the save, then enters state 7 again. Because
     * Storage.initialized is now false, setState(7) starts the versus animation instead of going
     * to state 12, and update keeps the flag false from then on, since the game is activated.
     */
    public final void onResume() {
        Storage.setActivated(true);
        Storage.initialized = false;
        SaveStore.needsSave();
        SaveStore.writeSave();
        setState(7);
    }
}
