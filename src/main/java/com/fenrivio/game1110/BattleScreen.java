/*
 * Runs one battle between the player's fighter and a computer opponent on an 8 by 8 board, as an
 * engine scene. The constructor loads every asset behind a loading screen. update() advances a
 * numeric state machine once per tick, and paint() draws the board, fighters, result panel and
 * overlays, while the key and pointer handlers feed either the board or the in-battle menu. Each
 * board match becomes heal, energy, gauge, counter, defense or damage, and role slots 0 to 9 add
 * synthetic matches through state 9. finishBattle() scores, rewards and saves, and leaveBattle()
 * must call release() before switching scenes.
 */
package com.fenrivio.game1110;

import game.engine.GameActivity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements game.engine.Scene {
	/**
	 * Set to the live battle at the end of the constructor and cleared in release(); the
	 * extra-move path in state -2 writes through it.
	 */
	public static BattleScreen instance;
	private StageBackground stageBackground;
	private GameLayers barPanel;
	private CountdownTimer turnTimer;
	private Board boardGrid;
	private EffectLayer effects;
	private ExtraTurn extraTurn;
	private BattleRole playerSide;
	private BattleRole opponentSide;
	private ShuffleUtil playerUnit;
	private ShuffleUtil opponentUnit;
	/**
	 * True on the player's turn; flipped only in state -4, where roundNo counts one more round
	 * each time it flips back to true.
	 */
	private boolean playerTurn = true;
	/**
	 * Cleared from outside through setInputEnabled(); while false the turn timer stops ticking and
	 * board touches are ignored. State -4 and the extra-move path set it back to true.
	 */
	private boolean inputEnabled = true;
	private int roundNo = 1;
	/**
	 * Set once a match was taken this turn; when the board stops producing matches, state -2 uses
	 * it to end the turn or grant an extra move instead of waiting for the timer.
	 */
	private boolean hasPending = false;
	/**
	 * The last match as board mode, effect kind and gem count; role events in state 9 overwrite
	 * them with synthetic values, and each turn switch resets them to -1, -1 and 0.
	 */
	private int itemIndex = -1;
	private int skillIndex = -1;
	private int itemCount = 0;
	/**
	 * Points added by addDamage() for each side; finishBattle() compares them, and pScore above
	 * 1.2 times oScore improves the rank by one step.
	 */
	private int pScore = 0;
	/**
	 * Per-action totals for the player, indexed by addDamage()'s action argument and passed to
	 * Storage.recordBattleResult(); it holds 7 entries, so the action must stay within 0 to 6.
	 */
	private int[] playerStats = new int[7];
	private int oScore = 0;
	/**
	 * Total damage the player dealt this battle, normal hits and counters alike; shown as the
	 * second result row.
	 */
	private int dmgDealt = 0;
	/**
	 * Ticks the timer ran on the player's turn while in state -2; finishBattle() turns it into the
	 * time stat and a rank bonus.
	 */
	private int idleTicks = 0;
	/**
	 * Coins granted by gainEnergy() during the fight, added on top of the rank reward in result
	 * row 5.
	 */
	private int bonusEnergy;
	/**
	 * Splits a role event over ticks: the first tick only queues the charge animation, and later
	 * ticks wait for it and then apply the effect.
	 */
	private boolean effectStarted = false;
	/**
	 * Set when a role event produced the current action. It stops the post-action role checks in
	 * state -2 from firing again on their own output, and it marks the doubled slot 8 special.
	 * Each real match clears it.
	 */
	private boolean skillUsed = false;
	/**
	 * Keeps the once-per-turn events of slots 2 and 9 from repeating within a turn; cleared on
	 * each turn switch.
	 */
	private boolean bonusPending = false;
	private boolean reviveUsed = false;
	/**
	 * Role slot whose event state 9 will play; 5 is the revive, which picks its side by slot
	 * rather than by whose turn it is.
	 */
	private int pendingEvent = -1;
	/**
	 * True while the defender answers a normal hit. The player is the striker exactly when
	 * playerTurn and counterMode differ, so setting it swaps striker and target for state 8.
	 */
	private boolean counterMode = false;
	/**
	 * Set by a normal, non-counter hit; state 1 starts a counter only after one, and it stays set
	 * until the turn switch.
	 */
	private boolean hitLanded = false;
	/**
	 * Makes the board's autoSelect() run once per opponent turn; reset on turn switch and on an
	 * extra move.
	 */
	private boolean autoSelectDone = false;
	// battle state machine
	private int state = -1;
	/**
	 * Role sounds and music start on the first update() rather than in the constructor.
	 */
	private boolean initialized = false;
	/**
	 * The two opening banners: playerTimeoutState 0 for 55 ticks, then opponentTimeoutState 0 for
	 * 55 ticks. The board and the state machine run only after both are done.
	 */
	private boolean phaseOneDone = false;
	private boolean phaseTwoDone = false;
	/**
	 * Taken from the constructor's per-stage table and exposed as getSmartChance().
	 */
	private int difficulty;
	private TapEffect cursorIcon;
	/**
	 * Keyboard cursor on the 8 by 8 board, starting at row 4, column 4; cursorActive means a cell
	 * was picked and the next direction key presses the neighboring cell.
	 */
	private int cursorRow;
	private int cursorCol;
	private boolean cursorActive;
	private LoadingScreen2 loadingScreen;
	/**
	 * Master gate for keyPressed() and pointerPressed(); cleared while banners, menu animations
	 * and the result-button press play.
	 */
	private boolean isAcceptInput = true;
	/**
	 * Tick counter raised at the start of each update(); every timer in this class is a difference
	 * against it.
	 */
	private int cntTime = 0;
	/**
	 * Set in finishBattle() when the last stage is won outside rematch mode; release() then keeps
	 * playerSide so leaveBattle() can pass it on.
	 */
	private static boolean campaignComplete;
	/**
	 * Role returned by Storage.pickAiRole() after a campaign win, or -1. Values 7, 8 and 9 skip
	 * the unlock popup and survive closeUnlockPopup(); other non-negative values are shown and
	 * then cleared.
	 */
	private static int unlockedCharacter = -1;
	/**
	 * Tick when the low-energy state 11 began.
	 */
	private int waitStart;
	private Sprite lessEnergyBadge;
	/**
	 * Badge frames for state 11, one per 3 ticks, so the badge plays for 36 ticks of the 39-tick
	 * wait.
	 */
	private static final int[] lowEnergyFrames = {3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3};
	/**
	 * Stage number, used as the column of the reward tables in finishBattle().
	 */
	private int stageIndex = 0;
	/**
	 * Set by closeUnlockPopup(); the next update() leaves the battle, so the scene switch happens
	 * in the tick rather than in the input handler.
	 */
	private boolean exitRequested = false;
	/**
	 * Damage number floating over each side, or -1 when none; state 8 sets it together with its
	 * start tick.
	 */
	private int playerDamageShown = -1;
	private int opponentDamageShown = -1;
	private int playerDamageTick;
	private int opponentDamageTick;
	private NumberSprite damageFont;
	/**
	 * Banner states read through the getters: -1 none, 0 for the opening banners, and 1 or 2 at
	 * the end depending on who won. While either is not -1, the board takes no input.
	 */
	private int playerTimeoutState = -1;
	private int opponentTimeoutState = -1;
	private long turnStartTick;
	private long timeoutStartTick;
	private Image moneyIcon;
	/**
	 * Tick of the last gainEnergy(); paint() shows the gold balance for 40 ticks after it.
	 */
	private int moneyShowTick;
	private Sprite settingsButton;
	private Sprite exitButton;
	private boolean unlockPopup;
	private Image popupFrame;
	/**
	 * Popup placed for a 160-pixel-tall frame; on a 320-pixel screen it starts at y 80 and its
	 * button sits at y 200.
	 */
	private static int popupY = (Screen.screenHeight - 160) / 2;
	private static int popupButtonY = popupY + 120;
	/**
	 * True when this opponent slot's skill text was never shown before; while set, update() does
	 * nothing until the hint is closed.
	 */
	private boolean showUnlockHint = false;
	private static int buttonY = 200;
	private boolean showingDialog = false;
	public static boolean isDemo = false;
	private LoadingScreen subScreen;
	private OptionsMenu optionsPanel;
	/**
	 * Menu rows map to menuButtons indices, so index 2 of menuButtons is never filled or drawn
	 * here.
	 */
	private static final int[] menuItems = {0, 1, 3, 4};
	private static int menuX;
	private static int menuWidth;
	private static int menuY = 135;
	private static int menuItemHeight = 40;
	/**
	 * While true, update() runs only the menu and its animation, so the battle is paused.
	 */
	private boolean menuOpen;
	private int menuCursor = 0;
	private Image menuBg;
	private Image menuBgFrame;
	private Image selectorImage;
	private Sprite[] menuButtons;
	private boolean introPlaying;
	private boolean outroPlaying;
	/**
	 * Frame of the menu intro or outro. It starts at -1, which the clamp in update() turns into 0,
	 * then rises at elapsed ticks 3, 6 and 9, and reaching 3 ends the animation.
	 */
	private int introFrame = 0;
	private int introStartTick = 0;
	/**
	 * Shadow frames for the menu animations; the intro plays the outro's frames in reverse.
	 */
	private static final int[] introIndices = {2, 1, 0};
	private static final int[] outroIndices = {0, 1, 2};
	/**
	 * Yes and No buttons of the exit prompt, 45 by 30 each and 20 pixels apart around the center;
	 * on a 240-pixel-wide screen Yes spans 65 to 110 and No 130 to 175.
	 */
	private static int exitYesX = (Screen.screenWidth / 2) - 45 - 10;
	private static int exitYesY = Screen.screenHeight / 2;
	private static int exitNoX = (Screen.screenWidth / 2) + 10;
	private static int exitNoY = Screen.screenHeight / 2;
	private boolean exitConfirm;
	private Image promptFrame;
	private Sprite yesButton;
	private Sprite noButton;
	/**
	 * Menu page: -1 the button list, 0 options, 1 the two role stat panels, 2 the help dialog.
	 */
	private int subState = -1;
	/**
	 * Set by confirmBonus() while a press is in progress; the button draws pressed and input waits
	 * until update() handles the press.
	 */
	private boolean bonusShowing;
	private long bonusStartTick;
	/**
	 * Pixel offset of the pressed result button: 3 while pressed, back to 0 after 4 ticks.
	 */
	private int bonusSlide = 0;
	private static int bonusTop = 80;
	private static int bonusBtnX = (Screen.screenWidth / 2) - 20;
	private static int bonusBtnY = 275;
	private static int bonusBtnW = 60;
	private static int bonusBtnH = 40;
	/**
	 * The result panel is up while this is true; bonusReady below means every row and the rank are
	 * revealed.
	 */
	private boolean bonusActive;
	private boolean bonusReady;
	private Image bonusBg;
	/**
	 * Result rows: 0 score, 1 damage dealt, 2 HP left, 3 sum of rows 0 to 2, 4 rank (0 best, 3
	 * lost), 5 coins, 6 rounds, 7 time.
	 */
	private int[] bonusStats;
	private NumberSprite bonusDigits;
	private NumberSprite damageDigits;
	private boolean firstClear;
	private Sprite[] rankImages;
	private int resultStartTick;
	/**
	 * Result rows appear every 11 ticks; after 5 steps plus 10 ticks, at elapsed tick 65, paint()
	 * marks the panel ready.
	 */
	private static int bonusStep = 11;
	private static int bonusDelay = 5;
	/**
	 * Skill texts indexed by opponent slot 0 to 9, shown once per slot before the battle.
	 */
	private String[] roleDescriptions = {
		"花轻扬独门绝技：怒意狂击\n每次发动普通攻击都会额外增加少量杀气",
		"花思语独门绝技：花语酥心\n对手的反击无法造成伤害",
		"蓝泪儿独门绝技：垂露回春\n血量降到35%以下时每回合自动恢复少许生命值",
		"白幽独门绝技：太极无极\n每次发动防御都会额外获得反击效果",
		"剑灵独门绝技：人剑合一\n每次发动普通攻击都将额外进行一次法术攻击",
		"玄骨魂尊独门绝技：幽冥重生\n死亡时可复活一次并且恢复最大血量的20%",
		"合欢宗主独门绝技：采阳补阴\n法术攻击拥有吸血效果",
		"魔宗宗主独门绝技：法力无边\n每次发动法术攻击都将额外造成一次伤害",
		"孤明河独门绝技：横扫六合\n必杀技造成的伤害加倍",
		"龙神独门绝技：七星轮回\n每回合随机发动七种玉石效果中的一种"
	};
	/**
	 * Scroll offset of the skill hint text in pixels; it rises by 2 every 155 ms and jumps to -100
	 * at the end.
	 */
	private int bonusCursor;
	private long lastScrollTime;
	private boolean scrolledThisFrame;
	/**
	 * Scroll offset of the skill description in the stats panels; it rises by 2 every 125 ms and
	 * restarts at -30.
	 */
	private int statsScroll;
	private long lastStatsScrollTime;
	/**
	 * Reused array for the player's stats in drawRoleStats(), filled in label order.
	 */
	private int[] statBuffer = null;

	/**
	 * Builds the battle behind a LoadingScreen2 that advances after each heavy part, and ends in
	 * state -2, so the first turn waits for the board once the opening banners pass.
	 */
	public BattleScreen() {
		this.loadingScreen = new LoadingScreen2(10);
		game.engine.Engine.instance.setScene(this.loadingScreen);
		this.loadingScreen.advance();
		this.state = -2;
		// A campaign completed in an earlier battle does not carry over to this one.
		campaignComplete = false;
		this.stageBackground = new StageBackground();
		this.loadingScreen.advance();
		this.barPanel = new GameLayers();
		this.turnTimer = new CountdownTimer();
		this.boardGrid = new Board();
		this.loadingScreen.advance();
		this.effects = new EffectLayer();
		this.extraTurn = new ExtraTurn();
		this.loadingScreen.advance();
		// The player fighter comes from the current slot and the opponent from the selected slot;
		// these same slots decide every role event later.
		this.playerSide = BattleRole.createRole(BattleRole.getCurrentSlot(), true);
		this.loadingScreen.advance();
		this.opponentSide = BattleRole.createRole(BattleRole.getSelectedSlot(), false);
		this.loadingScreen.advance();
		this.playerUnit = new ShuffleUtil(BattleRole.getCurrentSlot());
		// In rematch mode the opponent's stats use the previous stage number; otherwise they use
		// the current one.
		if (BattleRole.deferMode) {
			this.opponentUnit = new ShuffleUtil(BattleRole.getTurnCount() - 1, BattleRole.getSelectedSlot());
		} else {
			this.opponentUnit = new ShuffleUtil(BattleRole.getTurnCount(), BattleRole.getSelectedSlot());
		}
		// Nine entries, one for each stage 0 to 8; stage 3 gives 30.
		int[] diffVals = {10, 15, 25, 30, 35, 45, 50, 55, 65};
		this.difficulty = diffVals[BattleRole.getTurnCount()];
		// The hint is marked shown right away, so a later battle against the same slot skips it.
		this.showUnlockHint = !Storage.isTutorialShown(BattleRole.getSelectedSlot());
		if (this.showUnlockHint && this.popupFrame == null) {
			this.popupFrame = Screen.loadImage("ui/info_frame");
		}
		Storage.setTutorialShown(BattleRole.getSelectedSlot());
		// Bars take their maxima from the stat units here; their values follow as HP, energy and
		// gauges change during the fight.
		this.barPanel.getPlayerHpBar().setMax(this.playerUnit.getMaxHp());
		this.barPanel.getOpponentHpBar().setMax(this.opponentUnit.getMaxHp());
		this.barPanel.getPlayerMpBar().setMax(this.playerUnit.getMaxMp());
		this.barPanel.getOpponentMpBar().setMax(this.opponentUnit.getMaxMp());
		SoundManager.stopBgm();
		this.statBuffer = new int[7];
		this.bonusStats = new int[8];
		this.bonusDigits = this.turnTimer.getDigits();
		this.damageDigits = NumberSprite.createUiNumbers();
		this.damageFont = NumberSprite.createEffectNumbers();
		this.loadingScreen.advance();
		// Demo mode opens a dialog first; update() and input go only to it until it reports
		// finished.
		if (isDemo) {
			this.showingDialog = true;
			if (this.subScreen == null) {
				this.subScreen = new LoadingScreen(1);
			}
			this.subScreen.open();
		}
		// Index 2 stays null because no menu row points at it; the menu layout width comes from
		// button 0.
		if (this.menuButtons == null) {
			this.menuButtons = new Sprite[5];
			this.menuButtons[0] = new Sprite(Screen.loadImage("gamemenu/gamemenu_game"), 2, null, true, false);
			this.menuButtons[1] = new Sprite(Screen.loadImage("gamemenu/gamemenu_music"), 2, null, true, false);
			this.menuButtons[3] = new Sprite(Screen.loadImage("gamemenu/gamemenu_help"), 2, null, true, false);
			this.menuButtons[4] = new Sprite(Screen.loadImage("gamemenu/gamemenu_exit"), 2, null, true, false);
		}
		menuX = (Screen.screenWidth - this.menuButtons[0].getWidth()) / 2;
		menuWidth = this.menuButtons[0].getWidth();
		if (this.yesButton == null) {
			this.yesButton = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);
		}
		if (this.noButton == null) {
			this.noButton = new Sprite(Screen.loadImage("ui/button_no"), 2, null, true, false);
		}
		if (this.promptFrame == null) {
			this.promptFrame = Screen.loadImage("ui/promptframe");
		}
		if (this.moneyIcon == null) {
			this.moneyIcon = Screen.loadImage("money");
		}
		if (this.selectorImage == null) {
			this.selectorImage = Screen.loadImage("choose_role/button_selector");
		}
		if (this.menuBg == null) {
			this.menuBg = Screen.loadImage("gamemenu/gamemenu_bg");
		}
		this.loadingScreen.advance();
		if (this.menuBgFrame == null) {
			this.menuBgFrame = Screen.loadImage("gamemenu/gamemenu_bg_frame");
		}
		if (this.settingsButton == null) {
			this.settingsButton = new Sprite(Screen.loadImage("buttonmenu4"), 1);
		}
		if (this.exitButton == null) {
			this.exitButton = new Sprite(Screen.loadImage("buttonmenu4"), 1, null, false, true);
		}
		if (this.lessEnergyBadge == null) {
			this.lessEnergyBadge = new Sprite(Screen.loadImage("lessenergy"), 4, null, true, false);
		}
		this.cursorIcon = new TapEffect();
		this.loadingScreen.advance();
		instance = this;
		this.isAcceptInput = true;
		// The stage index and cursor start are set after instance is published.
		this.stageIndex = BattleRole.getTurnCount();
		this.cursorRow = 4;
		this.cursorCol = 4;
		this.cursorActive = false;
		this.moneyShowTick = 0;
		GameActivity.onBattleResumed();
	}

	/**
	 * Drops every asset and child of this scene and clears the static instance; afterwards nothing
	 * else here may be called, which is why callers switch scenes right after it. Children with
	 * their own release() free themselves first; the rest are only unreferenced.
	 */
	private void release() {
		game.engine.Engine.instance.clear();
		this.bonusBg = null;
		this.damageDigits = null;
		this.cursorIcon = null;
		this.lessEnergyBadge = null;
		if (this.rankImages != null) {
			this.rankImages[0] = null;
			this.rankImages[1] = null;
			this.rankImages[2] = null;
			this.rankImages[3] = null;
			this.rankImages = null;
		}
		if (this.menuButtons != null) {
			for (int i = 0; i < this.menuButtons.length; i++) {
				this.menuButtons[i] = null;
			}
			this.menuButtons = null;
		}
		if (this.optionsPanel != null) {
			this.optionsPanel.dispose();
			this.optionsPanel = null;
		}
		if (this.subScreen != null) {
			this.subScreen.release();
		}
		this.subScreen = null;
		this.popupFrame = null;
		this.promptFrame = null;
		this.yesButton = null;
		this.noButton = null;
		this.menuBg = null;
		this.menuBgFrame = null;
		this.settingsButton = null;
		this.exitButton = null;
		this.selectorImage = null;
		this.moneyIcon = null;
		this.stageBackground = null;
		this.barPanel.release();
		this.barPanel = null;
		if (this.turnTimer != null) {
			this.turnTimer.release();
		}
		this.turnTimer = null;
		this.bonusDigits = null;
		this.boardGrid.release();
		this.boardGrid = null;
		// The effect pool and the static EffectLayer instance are shared across scenes, so they
		// are cleared here as well.
		EffectPool.clear();
		EffectLayer.instance = null;
		this.effects = null;
		if (this.extraTurn != null) {
			this.extraTurn.release();
		}
		this.extraTurn = null;
		// the player's fighter is handed over to the ending screen
		if (!campaignComplete) {
			this.playerSide.release();
			this.playerSide = null;
		}
		this.opponentSide.release();
		this.opponentSide = null;
		this.playerUnit = null;
		this.opponentUnit = null;
		instance = null;
		System.gc();
	}

	/**
	 * Grants coins only on the player's turn, by stage: stages 0 to 2 give 10, 3 to 5 give 15 and
	 * later stages 20. Each grant goes to storage at once and to bonusEnergy for the result panel,
	 * and it restarts the 40-tick gold display.
	 */
	public final void gainEnergy() {
		if (!this.playerTurn) {
			return;
		}
		this.moneyShowTick = this.cntTime;
		int stage;
		if ((stage = BattleRole.getTurnCount()) < 3) {
			Storage.addGold(0, 10);
			this.bonusEnergy += 10;
			return;
		}
		if (stage < 6) {
			Storage.addGold(0, 15);
			this.bonusEnergy += 15;
			return;
		}
		Storage.addGold(0, 20);
		this.bonusEnergy += 20;
	}

	/**
	 * Advances one tick. Modal layers come first and return early, then the opening banners, then
	 * the board and the state machine. A state either waits by returning, moves to another state
	 * for the next tick, or breaks out of the labeled block so that the match is applied at the
	 * end of this same tick.
	 */
	public final void update() {
		this.cntTime++;
		if (!this.initialized) {
			SoundManager.loadRoles();
			SoundManager.resumeBgm();
			this.initialized = true;
		}
		if (this.exitRequested) {
			leaveBattle();
			return;
		}
		// A dialog freezes everything else; when it finishes the menu page resets, and if the menu
		// is still open the battle stays paused.
		if (this.showingDialog) {
			if (this.subScreen != null) {
				this.subScreen.update();
				if (this.subScreen.finished) {
					this.showingDialog = false;
					if (this.menuOpen) {
						GameActivity.onBattlePaused();
					}
					this.subState = -1;
				}
			}
			return;
		}
		if (this.showUnlockHint) {
			return;
		}
		if (this.unlockPopup) {
			return;
		}
		// The intro and outro must finish before the menu reacts; the outro also closes the menu
		// and resumes the battle.
		if (this.menuOpen) {
			if ((this.cntTime - this.introStartTick) % 3 == 0) {
				this.introFrame++;
			}
			if (this.introFrame < 0) {
				this.introFrame = 0;
			}
			if (this.introPlaying) {
				if (this.introFrame == introIndices.length) {
					this.introPlaying = false;
					this.isAcceptInput = true;
				}
				return;
			}
			if (this.outroPlaying) {
				if (this.introFrame == outroIndices.length) {
					this.outroPlaying = false;
					this.isAcceptInput = true;
					this.menuOpen = false;
					GameActivity.onBattleResumed();
				}
				return;
			}
			switch (this.subState) {
				case 0:
					this.optionsPanel.update();
					if (this.optionsPanel.closed) {
						this.subState = -1;
						this.optionsPanel.closed = false;
					}
					break;
				default:
					break;
			}
			return;
		}
		this.playerSide.update();
		this.opponentSide.update();
		this.barPanel.update();
		// Result panel phase. The first confirm only reveals all rows by setting bonusReady. A
		// second confirm shows the pressed button for 9 ticks, then opens the unlock popup when
		// unlockedCharacter is non-negative and not 7, 8 or 9, or else leaves the battle.
		if (this.bonusActive) {
			if (this.bonusShowing) {
				if (this.bonusReady) {
					if (this.cntTime - this.bonusStartTick > 8L) {
						this.bonusShowing = false;
						if (unlockedCharacter >= 0 && unlockedCharacter != 8 && unlockedCharacter != 7
								&& unlockedCharacter != 9) {
							this.isAcceptInput = true;
							this.unlockPopup = true;
							if (this.popupFrame == null) {
								this.popupFrame = Screen.loadImage("ui/info_frame");
							}
							return;
						}
						leaveBattle();
						return;
					}
				} else {
					this.bonusReady = true;
					this.bonusShowing = false;
					this.isAcceptInput = true;
					this.bonusSlide = 0;
				}
				if (this.cntTime - this.bonusStartTick > 4L) {
					this.bonusSlide = 0;
				}
			}
			return;
		}
		// opening banners before the first turn
		if (!this.phaseOneDone && !this.phaseTwoDone && this.playerTimeoutState == -1) {
			// The first tick after construction starts the player banner and blocks input until
			// both opening banners are done.
			this.turnStartTick = this.cntTime;
			this.playerTimeoutState = 0;
			this.isAcceptInput = false;
		}
		if (!this.phaseOneDone) {
			if (this.cntTime - this.turnStartTick > 54L) {
				this.playerTimeoutState = -1;
				this.opponentTimeoutState = 0;
				this.phaseOneDone = true;
				this.timeoutStartTick = this.cntTime;
			}
			return;
		}
		if (!this.phaseTwoDone) {
			if (this.cntTime - this.timeoutStartTick > 54L) {
				this.phaseTwoDone = true;
				this.opponentTimeoutState = -1;
				this.isAcceptInput = true;
			}
			return;
		}
		this.boardGrid.update();
		this.effects.update();
		this.extraTurn.nextFrame();
		// While a side reports done, the other side is queued its attack action on every tick.
		if (this.playerSide.isDone()) {
			this.opponentSide.queueActionAttack();
		}
		if (this.opponentSide.isDone()) {
			this.playerSide.queueActionAttack();
		}
		// The turn timer and the idle count run only while the board accepts moves and nothing
		// animates; idleTicks counts only the player's waiting in state -2.
		if (this.boardGrid.canInteract()) {
			if (!isBusy() && this.state != 10) {
				if (this.inputEnabled) {
					this.turnTimer.tick();
					if (this.playerTurn && this.state == -2) {
						this.idleTicks++;
					}
				}
			}
			// The opponent's move is chosen by the board once per turn.
			if (!this.playerTurn && !this.autoSelectDone) {
				this.autoSelectDone = true;
				this.boardGrid.autoSelect();
				System.out.println("autoSelect");
			}
		}
		// breaking out of this block applies the matched action below
		resolveMatch: {
			// States: -4 switch turn, -3 wait for the bars, -2 wait for a move, -1 apply the match
			// now, 0, 2, 6 and 7 wait for animations, 1 after damage, 3 attack or magic wind-up, 4
			// gauge check, 5 special attack, 8 deal damage, 9 role event, 10 end banners, 11 low
			// energy.
			switch (this.state) {
				case -4:
					{
						// switch sides and start the next turn
						this.inputEnabled = true;
						this.playerTurn = !this.playerTurn;
						if (this.playerTurn) {
							this.roundNo++;
						}
						this.bonusPending = false;
						this.hitLanded = false;
						this.hasPending = false;
						this.autoSelectDone = false;
						this.turnTimer.reset();
						this.cursorActive = false;
						this.boardGrid.newTurn();
						this.itemIndex = -1;
						this.skillIndex = -1;
						this.itemCount = 0;
						// Defense and counter last until their owner's next turn starts; both are
						// consumed here with their icons hidden, and state -3 waits for the bars
						// to settle. Holding both consumes both.
						if (this.playerTurn) {
							if (this.playerUnit.getDefense() > 0) {
								this.playerUnit.consumeDefense();
								this.barPanel.getPlayerDefenseIcon().hide();
								this.state = -3;
							} else {
								this.state = -2;
							}
							if (this.playerUnit.getCounter() > 0) {
								this.playerUnit.consumeCounter();
								this.barPanel.getPlayerCounterIcon().hide();
								this.state = -3;
								return;
							}
							return;
						}
						if (this.opponentUnit.getDefense() > 0) {
							this.opponentUnit.consumeDefense();
							this.barPanel.getOpponentDefenseIcon().hide();
							this.state = -3;
						} else {
							this.state = -2;
						}
						if (this.opponentUnit.getCounter() > 0) {
							this.opponentUnit.consumeCounter();
							this.barPanel.getOpponentCounterIcon().hide();
							this.state = -3;
							return;
						}
						return;
					}
				case -3:
					if (this.barPanel.isAnimating()) {
						return;
					}
					this.state = -2;
					return;
				case -2:
					{
						if (!this.boardGrid.canInteract()) {
							return;
						}
						// Before a new match, the turn owner's role can act once per turn: slot 2
						// heals 2 below 35 percent HP (30 of 100 HP gives 30 < 35), and slot 9
						// gets one random effect.
						if (!this.bonusPending) {
							if (this.playerTurn && BattleRole.getCurrentSlot() == 2
									&& this.playerUnit.getHp() * 100 / this.playerUnit.getMaxHp() < 35
									|| !this.playerTurn && BattleRole.getSelectedSlot() == 2
											&& this.opponentUnit.getHp() * 100 / this.opponentUnit.getMaxHp() < 35) {
								this.pendingEvent = 2;
								this.state = 9;
								return;
							}
							if (this.playerTurn && BattleRole.getCurrentSlot() == 9
									|| !this.playerTurn && BattleRole.getSelectedSlot() == 9) {
								this.pendingEvent = 9;
								this.state = 9;
								return;
							}
						}
						// After a real match, some roles follow the last effect with a bonus one:
						// slot 0 adds 3 to the special gauge and slot 4 casts magic of size 2
						// after an attack, slots 6 and 7 heal 2 or cast magic of size 2 after a
						// magic, and slot 3 gains 5 counter after a defense. The bonus sets
						// skillUsed, so it does not chain.
						if (!this.skillUsed) {
							switch (this.skillIndex) {
								case 2:
									if (this.playerTurn && BattleRole.getCurrentSlot() == 0
											|| !this.playerTurn && BattleRole.getSelectedSlot() == 0) {
										this.pendingEvent = 0;
										this.state = 9;
										return;
									}
									if (this.playerTurn && BattleRole.getCurrentSlot() == 4
											|| !this.playerTurn && BattleRole.getSelectedSlot() == 4) {
										this.pendingEvent = 4;
										this.state = 9;
										return;
									}
									break;
								case 3:
									if (this.playerTurn && BattleRole.getCurrentSlot() == 6
											|| !this.playerTurn && BattleRole.getSelectedSlot() == 6) {
										this.pendingEvent = 6;
										this.state = 9;
										return;
									}
									if (this.playerTurn && BattleRole.getCurrentSlot() == 7
											|| !this.playerTurn && BattleRole.getSelectedSlot() == 7) {
										this.pendingEvent = 7;
										this.state = 9;
										return;
									}
									break;
								case 6:
									if (this.playerTurn && BattleRole.getCurrentSlot() == 3
											|| !this.playerTurn && BattleRole.getSelectedSlot() == 3) {
										this.pendingEvent = 3;
										this.state = 9;
										return;
									}
									break;
								default:
									break;
							}
						}
						int[] match;
						// pollMatch() returns mode, effect and size, or null when none is waiting;
						// a match goes to state -1 and is applied in this same tick.
						if ((match = this.boardGrid.pollMatch()) != null) {
							this.itemIndex = match[0];
							this.skillIndex = match[1];
							this.itemCount = match[2];
							System.out.println("消除: " + Board.modeNames[this.itemIndex] + ", "
									+ Cube.attributeNames[this.skillIndex] + ", " + this.itemCount);
							this.skillUsed = false;
							this.hasPending = true;
							this.state = -1;
							break resolveMatch;
						}
						// With a match taken and none left, an active bonus turn that is not armed
						// grants one more move with reset flags; otherwise the bonus turn ends and
						// the turn passes.
						if (this.hasPending) {
							if (this.extraTurn.isActive()) {
								if (!this.extraTurn.isArmed()) {
									this.hitLanded = false;
									this.hasPending = false;
									this.autoSelectDone = false;
									this.turnTimer.reset();
									instance.inputEnabled = true;
									return;
								}
								this.extraTurn.endBonusTurn();
							}
							this.state = -4;
							return;
						}
						// With no match taken, the timer running out also passes the turn.
						if (this.turnTimer.isExpired()) {
							if (this.extraTurn.isActive()) {
								this.extraTurn.endBonusTurn();
							}
							this.state = -4;
						}
						return;
					}
				case -1:
					break resolveMatch;
				case 1:
					if (this.barPanel.isAnimating()) {
						return;
					}
					// The role 5 revive fires for either side at most once per battle, because
					// reviveUsed is never cleared. It is checked before the death check, so a
					// revived fighter does not end the fight.
					if ((BattleRole.getCurrentSlot() == 5 && this.playerUnit.isDead()
							|| BattleRole.getSelectedSlot() == 5 && this.opponentUnit.isDead()) && !this.reviveUsed) {
						this.pendingEvent = 5;
						this.state = 9;
						this.counterMode = false;
						return;
					}
					// The target is checked: a dead target ends the battle. Otherwise a normal hit
					// on a target with counter points makes it answer once, so the next state 8
					// runs with counterMode set and striker and target swapped.
					if (this.playerTurn && !this.counterMode || !this.playerTurn && this.counterMode) {
						if (this.opponentUnit.isDead()) {
							finishBattle();
							return;
						}
						if (this.hitLanded && !this.counterMode && this.opponentUnit.getCounter() > 0) {
							this.opponentSide.queueActionStand();
							this.state = 8;
							this.counterMode = true;
							return;
						}
					} else {
						if (this.playerUnit.isDead()) {
							finishBattle();
							return;
						}
						if (this.hitLanded && !this.counterMode && this.playerUnit.getCounter() > 0) {
							this.playerSide.queueActionStand();
							this.state = 8;
							this.counterMode = true;
							return;
						}
					}
					this.state = -2;
					this.counterMode = false;
					return;
				case 3:
					if (this.barPanel.isAnimating()) {
						return;
					}
					// An attack (2) plays the stand action and a magic (3) plays the defeat action
					// on the striker before state 8 deals damage; the step waits while the striker
					// is still acting.
					switch (this.skillIndex) {
						case 2:
							if (this.playerTurn) {
								if (!this.playerSide.isActing()) {
									this.playerSide.queueActionStand();
									this.state = 8;
									return;
								}
								break;
							}
							if (!this.opponentSide.isActing()) {
								this.opponentSide.queueActionStand();
								this.state = 8;
								return;
							}
							break;
						case 3:
							if (this.playerTurn) {
								if (!this.playerSide.isActing()) {
									this.playerSide.queueActionDefeat();
									this.state = 8;
									return;
								}
								break;
							}
							if (!this.opponentSide.isActing()) {
								this.opponentSide.queueActionDefeat();
								this.state = 8;
							}
							break;
						default:
							break;
					}
					return;
				case 4:
					{
						if (this.barPanel.isAnimating()) {
							return;
						}
						// The special fires only when the turn owner's gauge is full, and the
						// gauge is emptied first. Slot 8 goes through its role event, which
						// doubles the damage; other slots break out of the switch into the special
						// attack below.
						ProgressBar gauge;
						if ((gauge = this.playerTurn ? this.barPanel.getPlayerSpecialGauge()
								: this.barPanel.getOpponentSpecialGauge()).isFull()) {
							gauge.setValue(0);
							if (this.playerTurn && BattleRole.getCurrentSlot() == 8
									|| !this.playerTurn && BattleRole.getSelectedSlot() == 8) {
								this.pendingEvent = 8;
								this.state = 9;
								return;
							}
							this.state = 5;
							break;
						}
						this.state = -2;
						return;
					}
				case 5:
					break;
				case 8:
					if (!this.playerSide.isActing() && !this.opponentSide.isActing()) {
						// When the side being countered is in slot 1, the counter deals nothing;
						// role event 1 plays instead and the battle returns to state -2.
						if (this.playerTurn && this.counterMode && BattleRole.getCurrentSlot() == 1
								|| !this.playerTurn && this.counterMode && BattleRole.getSelectedSlot() == 1) {
							this.pendingEvent = 1;
							this.state = 9;
							this.counterMode = false;
							return;
						}
						// Damage always comes from the turn owner's stats, even during a counter:
						// attack or magic times gem count, or the flat special. For example, magic
						// 9 with 3 gems gives 27, and a slot 8 special of 40 after its event gives
						// 80. Other effects give 0.
						int damage = 0;
						switch (this.skillIndex) {
							case 2:
								damage = (this.playerTurn ? this.playerUnit.getAttack() : this.opponentUnit.getAttack())
										* this.itemCount;
								break;
							case 3:
								damage = (this.playerTurn ? this.playerUnit.getMagic() : this.opponentUnit.getMagic())
										* this.itemCount;
								break;
							case 4:
								damage = this.playerTurn ? this.playerUnit.getSpecial() : this.opponentUnit.getSpecial();
								if (this.skillUsed && (this.playerTurn && BattleRole.getCurrentSlot() == 8
										|| !this.playerTurn && BattleRole.getSelectedSlot() == 8)) {
									damage <<= 1;
								}
								break;
							default:
								break;
						}
						System.out.println("攻击力：" + damage);
						if (this.playerTurn && !this.counterMode || !this.playerTurn && this.counterMode) {
							int dealt;
							if (!this.counterMode) {
								System.out.println("防御：" + this.opponentUnit.getDefense() + "%");
								// A normal hit is cut by the defender's defense percent. With
								// attack 12 and 4 gems, damage is 48; against defense 25 the hit
								// deals 48 * 75 / 100 = 36. hitLanded records that a normal hit
								// landed, so state 1 may answer it with a counter.
								dealt = damage * (100 - this.opponentUnit.getDefense()) / 100;
								System.out.println("防御后攻击力：" + dealt);
								this.hitLanded = true;
							} else {
								System.out.println("反击：" + this.playerUnit.getCounter() + "%");
								// A counter returns a share of the turn owner's damage set by the
								// counterer's percent: 48 damage against counter 50 sends 24 back.
								dealt = damage * this.playerUnit.getCounter() / 100;
								System.out.println("反击力：" + dealt);
							}
							// Only damage that reaches the opponent counts toward the player's
							// total.
							this.dmgDealt += dealt;
							System.out.println("攻击前生命值：" + this.opponentUnit.getHp());
							this.opponentUnit.takeDamage(dealt);
							this.barPanel.getOpponentHpBar().setValue(this.opponentUnit.getHp());
							System.out.println("攻击后生命值：" + this.opponentUnit.getHp());
							this.opponentDamageShown = dealt;
							this.opponentDamageTick = this.cntTime;
						} else {
							int dealt;
							if (!this.counterMode) {
								System.out.println("防御：" + this.playerUnit.getDefense() + "%");
								dealt = damage * (100 - this.playerUnit.getDefense()) / 100;
								System.out.println("防御后攻击力：" + dealt);
								this.hitLanded = true;
							} else {
								System.out.println("反击：" + this.opponentUnit.getCounter() + "%");
								dealt = damage * this.opponentUnit.getCounter() / 100;
								System.out.println("反击力：" + dealt);
							}
							System.out.println("攻击前生命值：" + this.playerUnit.getHp());
							this.playerUnit.takeDamage(dealt);
							this.barPanel.getPlayerHpBar().setValue(this.playerUnit.getHp());
							System.out.println("攻击后生命值：" + this.playerUnit.getHp());
							this.playerDamageShown = dealt;
							this.playerDamageTick = this.cntTime;
						}
						this.state = 1;
						return;
					}
					return;
				case 9:
					// role-specific skill: play its animation first, then apply it
					if (!this.effectStarted) {
						// The revive animates the dead slot 5 side whoever's turn it is; every
						// other event animates the turn owner.
						if (this.pendingEvent == 5) {
							if (BattleRole.getCurrentSlot() == 5) {
								this.playerSide.queueActionCharge();
							} else {
								this.opponentSide.queueActionCharge();
							}
						} else if (this.playerTurn) {
							this.playerSide.queueActionCharge();
						} else {
							this.opponentSide.queueActionCharge();
						}
						this.effectStarted = true;
						return;
					}
					if (isBusy()) {
						return;
					}
					this.effectStarted = false;
					// Most events fake a match of mode 0 and return through state -1, so the
					// normal effect code below applies them. Events 1, 5 and 8 set their next
					// state directly.
					switch (this.pendingEvent) {
						case 0:
							this.itemIndex = 0;
							this.skillIndex = 4;
							this.itemCount = 3;
							this.skillUsed = true;
							break;
						case 1:
							this.state = -2;
							this.skillUsed = true;
							return;
						case 2:
							this.itemIndex = 0;
							this.skillIndex = 0;
							this.itemCount = 2;
							this.bonusPending = true;
							break;
						case 3:
							this.itemIndex = 0;
							this.skillIndex = 5;
							this.itemCount = 5;
							this.skillUsed = true;
							break;
						case 4:
							this.itemIndex = 0;
							this.skillIndex = 3;
							this.itemCount = 2;
							this.skillUsed = true;
							break;
						case 5:
							if (BattleRole.getCurrentSlot() == 5) {
								// Revive heals 20 percent, and state 0 returns to -2 without the
								// death check, so this hit no longer ends the battle.
								this.playerUnit.healPercent(20);
								this.barPanel.getPlayerHpBar().setValue(this.playerUnit.getHp());
							} else {
								this.opponentUnit.healPercent(20);
								this.barPanel.getOpponentHpBar().setValue(this.opponentUnit.getHp());
							}
							this.state = 0;
							this.reviveUsed = true;
							return;
						case 6:
							this.itemIndex = 0;
							this.skillIndex = 0;
							this.itemCount = 2;
							this.skillUsed = true;
							break;
						case 7:
							this.itemIndex = 0;
							this.skillIndex = 3;
							this.itemCount = 2;
							this.skillUsed = true;
							break;
						case 8:
							this.state = 5;
							this.skillUsed = true;
							return;
						case 9:
							this.itemIndex = 0;
							this.skillIndex = Screen.random(0, 7);
							this.itemCount = 2;
							this.bonusPending = true;
							break;
						default:
							break;
					}
					this.state = -1;
					return;
				case 10:
					// end of battle banners
					if (this.playerTimeoutState != -1 && this.cntTime - this.turnStartTick > 54L) {
						this.playerTimeoutState = -1;
						if (this.opponentUnit.isDead()) {
							this.opponentTimeoutState = 2;
						} else {
							this.opponentTimeoutState = 1;
						}
						this.timeoutStartTick = this.cntTime;
						return;
					}
					if (this.opponentTimeoutState != -1 && this.cntTime - this.timeoutStartTick > 54L) {
						this.opponentTimeoutState = -1;
						if (this.opponentUnit.isDead()) {
							this.opponentSide.queueActionJump();
							return;
						}
						this.playerSide.queueActionJump();
						return;
					}
					if (this.playerTimeoutState == -1 && this.opponentTimeoutState == -1) {
						if (!this.playerSide.isActing() && !this.opponentSide.isActing()) {
							if (!this.bonusActive) {
								this.isAcceptInput = true;
								this.bonusActive = true;
								this.resultStartTick = this.cntTime;
								this.bonusReady = false;
								return;
							}
							return;
						}
						return;
					}
					return;
				case 11:
					if (this.cntTime - this.waitStart > 38) {
						this.state = -2;
						return;
					}
					return;
				default:
					if (isBusy()) {
						return;
					}
					this.state = -2;
					return;
			}
			// special attack once the gauge is full
			if (this.barPanel.isAnimating()) {
				return;
			}
			if (this.playerTurn) {
				if (!this.playerSide.isActing()) {
					this.playerSide.queueActionBlock();
					this.state = 8;
					return;
				}
			} else if (!this.opponentSide.isActing()) {
				this.opponentSide.queueActionBlock();
				this.state = 8;
			}
			return;
		}
		// Applies the match in itemIndex, skillIndex and itemCount for the turn owner; each effect
		// queues an animation and moves to the state that waits for it.
		switch (this.skillIndex) {
			case 0:
				if (this.playerTurn) {
					this.playerSide.queueActionDodge();
					this.playerUnit.heal(this.itemCount);
					this.barPanel.getPlayerHpBar().setValue(this.playerUnit.getHp());
				} else {
					this.opponentSide.queueActionDodge();
					this.opponentUnit.heal(this.itemCount);
					this.barPanel.getOpponentHpBar().setValue(this.opponentUnit.getHp());
				}
				SoundManager.playSfx(5);
				this.state = 0;
				return;
			case 1:
				if (this.playerTurn) {
					this.playerSide.queueActionSkill();
					this.playerUnit.addMp(this.itemCount);
					this.barPanel.getPlayerMpBar().setValue(this.playerUnit.getMp());
				} else {
					this.opponentSide.queueActionSkill();
					this.opponentUnit.addMp(this.itemCount);
					this.barPanel.getOpponentMpBar().setValue(this.opponentUnit.getMp());
				}
				SoundManager.playSfx(5);
				this.state = 2;
				return;
			case 2:
			case 3:
				// Matches of board modes 4 and 5 attack at no cost. Others cost energy equal to
				// the gem count, and too little energy turns the move into state 11 with no
				// damage; for example, 3 gems against 2 energy shows the low-energy badge.
				if (this.itemIndex != 5 && this.itemIndex != 4) {
					if (this.playerTurn) {
						if (this.playerUnit.hasMp(this.itemCount)) {
							this.playerUnit.spendMp(this.itemCount);
							this.barPanel.getPlayerMpBar().setValue(this.playerUnit.getMp());
							this.state = 3;
							return;
						}
						showLowEnergy();
						return;
					}
					if (this.opponentUnit.hasMp(this.itemCount)) {
						this.opponentUnit.spendMp(this.itemCount);
						this.barPanel.getOpponentMpBar().setValue(this.opponentUnit.getMp());
						this.state = 3;
						return;
					}
					showLowEnergy();
					return;
				}
				this.state = 3;
				return;
			case 4:
				if (this.playerTurn) {
					this.playerSide.queueActionGuard();
					this.barPanel.getPlayerSpecialGauge().add(this.itemCount);
				} else {
					this.opponentSide.queueActionGuard();
					this.barPanel.getOpponentSpecialGauge().add(this.itemCount);
				}
				SoundManager.playSfx(6);
				this.state = 4;
				return;
			case 5:
				if (this.playerTurn) {
					// addCounter() and addDefense() report whether the value was applied; when
					// they return false, no icon or animation plays and play goes on in state -2.
					if (this.playerUnit.addCounter(this.itemCount)) {
						this.barPanel.getPlayerCounterIcon().show(this.playerUnit.getCounter());
						this.playerSide.queueActionHit();
						this.state = 6;
						SoundManager.playSfx(4);
						return;
					}
					this.state = -2;
					return;
				}
				if (this.opponentUnit.addCounter(this.itemCount)) {
					this.barPanel.getOpponentCounterIcon().show(this.opponentUnit.getCounter());
					this.opponentSide.queueActionHit();
					this.state = 6;
					SoundManager.playSfx(4);
					return;
				}
				this.state = -2;
				return;
			case 6:
				if (this.playerTurn) {
					if (this.playerUnit.addDefense(this.itemCount)) {
						this.barPanel.getPlayerDefenseIcon().show(this.playerUnit.getDefense());
						this.playerSide.queueActionStun();
						this.state = 7;
						SoundManager.playSfx(4);
						return;
					}
					this.state = -2;
					return;
				}
				if (this.opponentUnit.addDefense(this.itemCount)) {
					this.barPanel.getOpponentDefenseIcon().show(this.opponentUnit.getDefense());
					this.opponentSide.queueActionStun();
					this.state = 7;
					SoundManager.playSfx(4);
					return;
				}
				this.state = -2;
				return;
			default:
				return;
		}
	}

	/**
	 * Called from state 1 when a target is dead. It starts the end banners, fills bonusStats,
	 * grants coins and unlocks, and writes the save. State 10 then never returns here, so these
	 * writes happen once per battle.
	 */
	private void finishBattle() {
		this.state = 10;
		this.isAcceptInput = false;
		if (this.opponentUnit.isDead()) {
			this.playerTimeoutState = 1;
		} else {
			this.playerTimeoutState = 2;
		}
		this.turnStartTick = this.cntTime;
		this.bonusStats[0] = this.pScore;
		this.bonusStats[1] = this.dmgDealt;
		this.bonusStats[2] = this.playerUnit.getHp();
		this.bonusStats[3] = 0;
		// Row 3 is the sum of score, damage dealt and HP left.
		for (int i = 0; i < 3; i++) {
			this.bonusStats[3] += this.bonusStats[i];
		}
		this.bonusStats[6] = this.roundNo;
		// idleTicks counts ticks, so this is ticks times the frame interval divided by
		// 1000. For example, 3000 ticks at an interval of 50 gives 150.
		this.bonusStats[7] = this.idleTicks * game.engine.Engine.instance.getFrameInterval() / 1000;
		// rank: 0 is best, 3 means the battle was lost
		if (this.opponentUnit.isDead()) {
			// A win starts at rank 3 and drops one step for each of these: HP above 70 percent of
			// base HP, a time product under 180000, and a score above 1.2 times the opponent's.
			// The result is then capped at 2, so meeting all three gives 0 and meeting none gives
			// 2.
			this.bonusStats[4] = 3;
			if (this.playerUnit.getHp() > this.playerUnit.getBaseHp(BattleRole.getCurrentSlot(), 0) * 70 / 100) {
				this.bonusStats[4]--;
			}
			if (this.idleTicks * game.engine.Engine.instance.getFrameInterval() < 180000) {
				this.bonusStats[4]--;
			}
			if (this.pScore > this.oScore * 1.2) {
				this.bonusStats[4]--;
			}
			if (this.bonusStats[4] > 2) {
				this.bonusStats[4] = 2;
			}
		} else {
			this.bonusStats[4] = 3;
		}
		this.bonusStats[5] = 0;
		// Only a ranked win pays a table reward, indexed by rank and stage; firstClear depends on
		// whether storage marks this slot as already cleared.
		if (this.opponentUnit.isDead() && this.bonusStats[4] < 3) {
			if (!Storage.getClearedRoles()[BattleRole.getCurrentSlot()]) {
				this.firstClear = true;
			} else {
				this.firstClear = false;
			}
			if (BattleRole.deferMode) {
				this.bonusStats[5] = ShuffleUtil.rematchRewards[this.bonusStats[4]][this.stageIndex];
			} else {
				this.bonusStats[5] = this.firstClear ? ShuffleUtil.firstRewards[this.bonusStats[4]][this.stageIndex]
						: ShuffleUtil.repeatRewards[this.bonusStats[4]][this.stageIndex];
			}
		}
		// Coins gathered by gainEnergy() during the fight are added on top of the rank reward, so
		// slot 5 can be non-zero even after a loss.
		this.bonusStats[5] += this.bonusEnergy;
		// Only the image for the earned rank is loaded; paint() reads no other entry.
		if (this.rankImages == null) {
			this.rankImages = new Sprite[4];
			if (this.rankImages[this.bonusStats[4]] == null) {
				this.rankImages[this.bonusStats[4]] = new Sprite(
						Screen.loadImage("rank/rank" + (this.bonusStats[4] + 1)), 1, null, false, false);
			}
		}
		if (this.bonusBg == null) {
			this.bonusBg = Screen.loadImage("bg_bonus");
		}
		// The result button sits 30 pixels above the bottom of the result background.
		bonusBtnY = bonusTop + this.bonusBg.getHeight() - 30;
		// Rematch mode pays the rematch reward and saves the item mask. The campaign path also
		// consumes the slot, picks an unlock and handles the last stage.
		if (BattleRole.deferMode) {
			if (this.opponentUnit.isDead()) {
				SoundManager.playSfx(9);
				if (this.bonusStats[4] < 3) {
					Storage.addGold(1, ShuffleUtil.rematchRewards[this.bonusStats[4]][this.stageIndex]);
				}
			}
			GameScene.tickCooldowns();
			Storage.saveItemMask(this.playerUnit);
			Storage.recordBattleResult(this.playerStats, this.bonusStats, this.playerUnit);
			SaveStore.writeSave();
		} else {
			campaignComplete = false;
			if (this.opponentUnit.isDead()) {
				SoundManager.playSfx(9);
				if (this.bonusStats[4] < 3) {
					if (this.firstClear) {
						Storage.addGold(1, ShuffleUtil.firstRewards[this.bonusStats[4]][this.stageIndex]);
					} else {
						Storage.addGold(1, ShuffleUtil.repeatRewards[this.bonusStats[4]][this.stageIndex]);
					}
				}
				Storage.markPassedThree();
				// Winning stage 8 or later completes the campaign; the player unit is then reset
				// and the unlock is picked with the completion flag set.
				if (BattleRole.getTurnCount() >= 8) {
					campaignComplete = true;
				}
				if (!campaignComplete) {
					unlockedCharacter = Storage.pickAiRole(campaignComplete);
				}
				BattleRole.consumeSlot();
				if (campaignComplete) {
					Storage.completeCampaign();
					this.playerUnit.reset();
					unlockedCharacter = Storage.pickAiRole(campaignComplete);
				} else {
					Storage.applyRoleOp(0, BattleRole.getCurrentSlot(), 5, BattleRole.chooseSlot(BattleRole.getCurrentSlot()));
				}
			}
			GameScene.tickCooldowns();
			Storage.recordBattleResult(this.playerStats, this.bonusStats, this.playerUnit);
			Storage.saveRoleState(this.playerUnit);
			SaveStore.writeSave();
		}
		// Rematch mode lasts a single battle.
		BattleRole.deferMode = false;
	}

	public final boolean isPlayerTurn() {
		return this.playerTurn;
	}

	/**
	 * True while the bars animate or either fighter is acting; most states wait on it before
	 * moving on.
	 */
	public final boolean isBusy() {
		if (!this.barPanel.isAnimating() && !this.playerSide.isActing() && !this.opponentSide.isActing()) {
			return false;
		}
		return true;
	}

	public final int getPlayerTimeoutState() {
		return this.playerTimeoutState;
	}

	public final int getOpponentTimeoutState() {
		return this.opponentTimeoutState;
	}

	/**
	 * Routes keys through the same layers as update(). In battle, -1 and -2 move the cursor row
	 * and -3 and -4 the column, wrapping at 8, while -5 picks the cell through pointerPressed(),
	 * so keys and touches share one path. -6 and -7 open the menu without the intro animation.
	 */
	public final void keyPressed(int key) {
		if (!this.isAcceptInput) {
			return;
		}
		if (this.showingDialog) {
			if (this.subScreen != null) {
				this.subScreen.keyPressed(key);
			}
			return;
		}
		if (this.showUnlockHint) {
			// Both choices simply close the hint.
			switch (key) {
				case -7:
					closeSkillIntro(1);
					break;
				case -6:
				case -5:
					closeSkillIntro(0);
					return;
				default:
					break;
			}
			return;
		}
		if (this.unlockPopup) {
			switch (key) {
				case -7:
					closeUnlockPopup(1);
					break;
				case -6:
				case -5:
					closeUnlockPopup(0);
					return;
				default:
					break;
			}
			return;
		}
		if (this.menuOpen) {
			if (this.exitConfirm) {
				// -6 confirms and then shares -7's closing of the prompt.
				switch (key) {
					case -6:
						confirmMenuItem();
						// falls through to close the prompt
					case -7:
						this.exitConfirm = false;
						break;
					default:
						break;
				}
				return;
			}
			switch (this.subState) {
				case 0:
					this.optionsPanel.keyPressed(key);
					return;
				case 1:
					switch (key) {
						case -7:
						case -6:
						case -5:
							this.subState = -1;
							break;
						default:
							break;
					}
					return;
				case 2:
					return;
				default:
					// The list cursor wraps around the four rows.
					switch (key) {
						case -6:
						case -5:
							selectMenuItem();
							break;
						case -4:
						case -2:
							this.menuCursor++;
							if (this.menuCursor >= menuItems.length) {
								this.menuCursor = 0;
								return;
							}
							break;
						case -3:
						case -1:
							this.menuCursor--;
							if (this.menuCursor < 0) {
								this.menuCursor = menuItems.length - 1;
								return;
							}
							break;
						default:
							break;
					}
					return;
			}
		}
		if (this.bonusActive) {
			if (!this.bonusShowing) {
				switch (key) {
					case -7:
					case -6:
					case -5:
						confirmBonus();
						break;
					default:
						break;
				}
				return;
			}
		} else {
			if (this.playerTurn && this.playerTimeoutState == -1 && this.opponentTimeoutState == -1 && !isBusy()) {
				// With a cell picked, a direction presses the neighboring cell if it lies inside
				// the board and drops the pick, and -5 cancels the pick. Cell origins are 32 plus
				// column times cell width, and 127 plus row times cell height.
				if (this.cursorActive) {
					switch (key) {
						case -5:
							this.cursorActive = false;
							this.boardGrid.cancelSelection(32 + this.cursorCol * GameConfig.cellWidth,
									127 + this.cursorRow * GameConfig.cellHeight);
							break;
						case -4:
							if (this.cursorCol < 7) {
								pointerPressed(32 + (this.cursorCol + 1) * GameConfig.cellWidth, 127 + this.cursorRow * GameConfig.cellHeight);
								this.cursorActive = false;
							}
							break;
						case -3:
							if (this.cursorCol > 0) {
								pointerPressed(32 + (this.cursorCol - 1) * GameConfig.cellWidth, 127 + this.cursorRow * GameConfig.cellHeight);
								this.cursorActive = false;
							}
							break;
						case -2:
							if (this.cursorRow < 7) {
								pointerPressed(32 + this.cursorCol * GameConfig.cellWidth, 127 + (this.cursorRow + 1) * GameConfig.cellHeight);
								this.cursorActive = false;
							}
							break;
						case -1:
							if (this.cursorRow > 0) {
								pointerPressed(32 + this.cursorCol * GameConfig.cellWidth, 127 + (this.cursorRow - 1) * GameConfig.cellHeight);
								this.cursorActive = false;
							}
							break;
						default:
							break;
					}
				} else {
					switch (key) {
						case -7:
						case -6:
							this.menuOpen = true;
							break;
						case -5:
							this.cursorActive = true;
							pointerPressed(32 + this.cursorCol * GameConfig.cellWidth, 127 + this.cursorRow * GameConfig.cellHeight);
							break;
						case -4:
							this.cursorCol++;
							if (this.cursorCol >= 8) {
								this.cursorCol = 0;
							}
							break;
						case -3:
							this.cursorCol--;
							if (this.cursorCol < 0) {
								this.cursorCol = 7;
							}
							break;
						case -2:
							this.cursorRow++;
							if (this.cursorRow >= 8) {
								this.cursorRow = 0;
							}
							break;
						case -1:
							this.cursorRow--;
							if (this.cursorRow < 0) {
								this.cursorRow = 7;
							}
							break;
						default:
							break;
					}
				}
			}
			// Soft keys open the menu regardless of the turn state.
			switch (key) {
				case -7:
				case -6:
					GameActivity.onBattlePaused();
					this.menuOpen = true;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Acts on the highlighted row: 0 resumes through the outro, 1 opens options, 3 opens help in a
	 * dialog, 4 asks to confirm the exit.
	 */
	private void selectMenuItem() {
		switch (menuItems[this.menuCursor]) {
			case 0:
				this.outroPlaying = true;
				this.introStartTick = this.cntTime;
				this.introFrame = -1;
				this.isAcceptInput = false;
				if (this.subScreen != null) {
					this.subScreen.release();
					this.subScreen = null;
					System.gc();
					return;
				}
				break;
			case 1:
				if (this.optionsPanel == null) {
					this.optionsPanel = new OptionsMenu(true);
				}
				this.subState = 0;
				return;
			case 3:
				this.subState = 2;
				this.showingDialog = true;
				if (this.subScreen == null) {
					this.subScreen = new LoadingScreen(4);
				}
				this.subScreen.open();
				return;
			case 4:
				this.exitConfirm = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Runs once the exit prompt is accepted; only row 4 acts, and it releases this scene before
	 * setting the main screen.
	 */
	private void confirmMenuItem() {
		switch (menuItems[this.menuCursor]) {
			case 0:
				return;
			case 1:
				return;
			case 3:
				return;
			case 4:
				{
					SoundManager.playSfx(0);
					release();
					game.engine.Engine.instance.setScene(new MainScreen());
					SoundManager.playBgm(0);
					SoundManager.resumeBgm();
					break;
				}
			default:
				break;
		}
	}

	/**
	 * Hit-tests touches layer by layer like keyPressed(), but checks the menu before the unlock
	 * popup. A board touch counts only on the player's turn in state -2, with no banner showing
	 * and nothing animating.
	 */
	public final void pointerPressed(int x, int y) {
		if (!this.isAcceptInput) {
			return;
		}
		if (this.showingDialog) {
			if (this.subScreen != null) {
				this.subScreen.pointerPressed(x, y);
			}
			return;
		}
		if (this.showUnlockHint) {
			// The hint buttons are placed side by side at buttonY before they are tested.
			if (this.yesButton != null) {
				this.yesButton.setPositionX(Screen.screenWidth / 2 - this.yesButton.getWidth());
				this.yesButton.setPositionY(buttonY);
				if (x > this.yesButton.getX() && x < this.yesButton.getX() + this.yesButton.getWidth()
						&& y > this.yesButton.getY() && y < this.yesButton.getY() + this.yesButton.getHeight()) {
					closeSkillIntro(0);
					return;
				}
			}
			if (this.noButton != null) {
				this.noButton.setPositionX(Screen.screenWidth / 2);
				this.noButton.setPositionY(buttonY);
				if (x > this.noButton.getX() && x < this.noButton.getX() + this.noButton.getWidth()
						&& y > this.noButton.getY() && y < this.noButton.getY() + this.noButton.getHeight()) {
					closeSkillIntro(1);
					return;
				}
			}
			return;
		}
		if (this.menuOpen) {
			if (this.exitConfirm) {
				if (x > exitYesX && x < exitYesX + 45 && y > exitYesY && y < exitYesY + 30) {
					confirmMenuItem();
					this.exitConfirm = false;
					return;
				}
				if (x > exitNoX && x < exitNoX + 45 && y > exitNoY && y < exitNoY + 30) {
					this.exitConfirm = false;
				}
				return;
			}
			switch (this.subState) {
				case 0:
					this.optionsPanel.pointerPressed(x, y);
					return;
				case 1:
					if (this.yesButton != null) {
						this.yesButton.setPositionX((Screen.screenWidth - this.yesButton.getWidth()) / 2);
						this.yesButton.setPositionY(Screen.screenHeight - 50);
						if (x > this.yesButton.getX() && x < this.yesButton.getX() + this.yesButton.getWidth()
								&& y > this.yesButton.getY() && y < this.yesButton.getY() + this.yesButton.getHeight()) {
							this.subState = -1;
							return;
						}
					}
					break;
				case 2:
					return;
				default:
					// Row i spans 40 pixels from menuY plus 40 times i; with menuY 135, the third
					// row covers y 215 to 255.
					for (int i = 0; i < menuItems.length; i++) {
						if (x > menuX && x < menuX + menuWidth && y > menuY + menuItemHeight * i
								&& y < menuY + menuItemHeight * (i + 1)) {
							this.menuCursor = i;
							selectMenuItem();
						}
					}
					break;
			}
			return;
		}
		if (this.unlockPopup) {
			if (this.popupFrame != null && x > (Screen.screenWidth - this.popupFrame.getWidth()) / 2
					&& x < (Screen.screenWidth + this.popupFrame.getWidth()) / 2 && y > popupButtonY - 10
					&& y < popupButtonY + 10 + this.popupFrame.getHeight()) {
				closeUnlockPopup(0);
			}
			return;
		}
		if (this.bonusActive) {
			if (x > bonusBtnX && x < bonusBtnX + bonusBtnW && y > bonusBtnY && y < bonusBtnY + bonusBtnH) {
				confirmBonus();
			}
			return;
		}
		// the two bottom corners open the game menu
		if (x > 0 && x < 20 && y > Screen.screenHeight - 30 && y < Screen.screenHeight
				|| x > Screen.screenWidth - 20 && x < Screen.screenWidth && y > Screen.screenHeight - 30
						&& y < Screen.screenHeight) {
			// A corner touch plays the intro and blocks input until it ends.
			GameActivity.onBattlePaused();
			this.menuOpen = true;
			this.introPlaying = true;
			this.introStartTick = this.cntTime;
			this.introFrame = -1;
			this.isAcceptInput = false;
			return;
		}
		if (this.inputEnabled && this.playerTurn && this.playerTimeoutState == -1 && this.opponentTimeoutState == -1
				&& !isBusy() && this.boardGrid.contains(x, y) && this.state == -2) {
			this.boardGrid.touch(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {}

	/**
	 * Draws back to front: board and cursor, stage, buttons, effects, bars and timer, fighters,
	 * floating numbers, badge, result panel, menu, then dialogs and popups. Some timers advance
	 * here (damage numbers, result readiness, text scroll), so they rely on paint() running.
	 */
	public final void paint(Graphics graphics) {
		if (!game.engine.Engine.instance.isReady()) {
			return;
		}
		this.boardGrid.paint(graphics);
		if (this.inputEnabled && this.playerTurn && !isBusy() && this.boardGrid.canInteract() && this.state != 10
				&& this.state == -2 && this.playerTimeoutState == -1 && this.opponentTimeoutState == -1) {
			this.cursorIcon.setPositionX(32 + this.cursorCol * GameConfig.cellWidth);
			this.cursorIcon.setPositionY(127 + this.cursorRow * GameConfig.cellHeight);
			this.cursorIcon.paintFrame(graphics, this.cursorActive ? 1 : 0);
		}
		this.stageBackground.paint(graphics);
		this.settingsButton.setPositionX(Screen.screenWidth - this.settingsButton.getWidth() - 5);
		this.settingsButton.setPositionY(Screen.screenHeight - this.settingsButton.getHeight() - 10);
		this.settingsButton.paintFrame(graphics, 0);
		this.exitButton.setPositionX(Screen.screenWidth - this.exitButton.getWidth() - 5);
		this.exitButton.setPositionY(Screen.screenHeight - this.exitButton.getHeight() - 10);
		this.exitButton.paintFrame(graphics, 0);
		this.effects.paint(graphics);
		this.extraTurn.paint(graphics);
		this.barPanel.paint(graphics);
		this.turnTimer.paint(graphics);
		// non-zero draws the opponent on top of the player
		int drawOrder;
		// The fighter drawn second is on top: the player during the player banners, the opponent
		// during the opponent banner, and otherwise the current striker.
		if (this.playerTimeoutState != -1) {
			drawOrder = 0;
		} else if (this.opponentTimeoutState == -1) {
			if (this.playerTurn) {
				if (!this.counterMode) {
					drawOrder = 0;
				} else {
					drawOrder = 1;
				}
			} else if (this.counterMode) {
				drawOrder = 0;
			} else {
				drawOrder = 1;
			}
		} else {
			drawOrder = 1;
		}
		if (drawOrder != 0) {
			this.playerSide.draw(graphics);
			this.opponentSide.draw(graphics);
		} else {
			this.opponentSide.draw(graphics);
			this.playerSide.draw(graphics);
		}
		if (this.cntTime - this.moneyShowTick < 40) {
			graphics.setFont(Screen.font);
			graphics.drawImage(this.moneyIcon, 0, this.stageBackground.getTop() - this.moneyIcon.getHeight(), 0);
			Screen.drawNumber(graphics, this.moneyIcon.getWidth() + 3, this.stageBackground.getTop() - Screen.fontHeight,
					Storage.getGoldBalance(), 16773122);
		}
		// The numbers rise 2 pixels per tick from y 40 and vanish once 20 ticks have passed, after
		// a last draw at y 0.
		if (this.playerDamageShown >= 0) {
			this.damageFont.drawNumber(graphics, this.playerDamageShown,
					(this.playerSide.getLeftEdge() + this.playerSide.getRightEdge()) / 2,
					40 - ((this.cntTime - this.playerDamageTick) << 1), 0);
			if (this.cntTime - this.playerDamageTick > 19) {
				this.playerDamageShown = -1;
			}
		}
		if (this.opponentDamageShown >= 0) {
			this.damageFont.drawNumber(graphics, this.opponentDamageShown,
					(this.opponentSide.getLeftEdge() + this.opponentSide.getRightEdge()) / 2,
					40 - ((this.cntTime - this.opponentDamageTick) << 1), 2);
			if (this.cntTime - this.opponentDamageTick > 19) {
				this.opponentDamageShown = -1;
			}
		}
		switch (this.state) {
			case 11:
				{
					int badgeX;
					if (this.playerTurn) {
						badgeX = 30;
					} else {
						// The badge sits over the turn owner's side, 30 pixels in from its screen
						// edge.
						badgeX = Screen.screenWidth - 30 - 80;
					}
					if ((this.cntTime - this.waitStart) / 3 < lowEnergyFrames.length) {
						this.lessEnergyBadge.setPositionX(badgeX);
						this.lessEnergyBadge.setPositionY(50);
						this.lessEnergyBadge.paintFrame(graphics, lowEnergyFrames[(this.cntTime - this.waitStart) / 3]);
					}
					break;
				}
			default:
				break;
		}
		if (this.bonusActive) {
			int top = bonusTop;
			graphics.drawImage(this.bonusBg, Screen.screenWidth / 2, top, Graphics.TOP | Graphics.HCENTER);
			int rankFrame = -1;
			if (this.bonusReady) {
				// Rows appear every 11 ticks and the coin row after tick 44; the panel becomes
				// ready at tick 65 unless a confirm press made it ready earlier.
				rankFrame = 0;
			} else if (this.cntTime - this.resultStartTick > bonusStep * bonusDelay
					&& this.cntTime - this.resultStartTick == bonusStep * bonusDelay + 10) {
				this.bonusReady = true;
				SoundManager.playSfx(0);
			}
			// rankFrame stays -1 until the panel is ready, so the rank sprite is drawn only on a
			// ready panel.
			Sprite rank = this.rankImages[this.bonusStats[4]];
			rank.setPositionX(160 - rank.getWidth() / 2);
			rank.setPositionY(183 - rank.getHeight() / 2);
			for (int i = 0; i < 4; i++) {
				if (this.cntTime - this.resultStartTick > i * bonusStep || this.bonusReady) {
					this.bonusDigits.drawNumber(graphics, this.bonusStats[i], Screen.screenWidth / 2 + 64, top + 7 + i * 19, 2);
				}
			}
			if (this.cntTime - this.resultStartTick > 4 * bonusStep || this.bonusReady) {
				this.bonusDigits.drawNumber(graphics, this.bonusStats[5], Screen.screenWidth / 2 + 64,
						top + this.bonusBg.getHeight() - 54, 2);
			}
			if (rankFrame == 1) {
				rank.paintFrame(graphics, rankFrame);
			}
			if (rankFrame == 0) {
				rank.paintFrame(graphics, rankFrame);
			}
			this.yesButton.setPositionX(bonusBtnX);
			this.yesButton.setPositionY(bonusBtnY + this.bonusSlide);
			this.yesButton.paintFrame(graphics, this.bonusShowing ? 1 : 0);
		}
		menuLayer: {
			if (this.menuOpen) {
				if (this.introFrame < 0) {
					this.introFrame = 0;
				}
				if (this.introPlaying) {
					// The intro and outro draw only the shadow; the menu itself appears once they
					// end.
					this.extraTurn.getShadow().paintTiled(graphics, introIndices[this.introFrame]);
				} else if (this.outroPlaying) {
					this.extraTurn.getShadow().paintTiled(graphics, outroIndices[this.introFrame]);
				} else {
					int bgY = Screen.screenHeight - this.menuBg.getHeight();
					graphics.drawImage(this.menuBg, (Screen.screenWidth - this.menuBg.getWidth()) / 2, bgY, 0);
					int frameY = bgY + this.menuBg.getHeight() / 2 - this.menuBgFrame.getHeight() / 2;
					graphics.drawImage(this.menuBgFrame, (Screen.screenWidth - this.menuBgFrame.getWidth()) / 2, frameY, 0);
					switch (this.subState) {
						case 0:
							this.optionsPanel.paint(graphics);
							break;
						case 1:
							{
								int panelX = (Screen.screenWidth - this.menuBg.getWidth()) / 2 + 5;
								int panelY = Screen.screenHeight - this.menuBg.getHeight() + 30;
								int panelWidth = Screen.screenWidth / 2 - 15 - panelX;
								int panelHeight = this.menuBg.getHeight() - 50;
								// Both panels share statsScroll. Resetting the flag here lets only
								// the first panel advance the scroll in a frame, and the second
								// panel draws 2 px back so both show the same position.
								this.scrolledThisFrame = false;
								drawRoleStats(graphics, BattleRole.getCurrentSlot(), panelX, panelY, panelWidth, panelHeight,
										1270056);
								int rightX = Screen.screenWidth / 2 + 15;
								drawRoleStats(graphics, BattleRole.getSelectedSlot(), rightX, panelY, panelWidth, panelHeight,
										16711748);
								this.yesButton.setPositionX((Screen.screenWidth - this.yesButton.getWidth()) / 2);
								this.yesButton.setPositionY(Screen.screenHeight - 50);
								this.yesButton.paintFrame(graphics, 0);
								break;
							}
						case 2:
							break menuLayer;
						default:
							for (int i = 0; i < menuItems.length; i++) {
								Sprite button;
								if ((button = this.menuButtons[menuItems[i]]) != null) {
									button.setPositionX(menuX);
									button.setPositionY(menuY + menuItemHeight * i);
									button.paintFrame(graphics, i == this.menuCursor ? 1 : 0);
								}
							}
							break;
					}
					if (this.exitConfirm) {
						// The exit prompt is drawn over whichever menu page is showing.
						graphics.drawImage(this.promptFrame, Screen.screenWidth / 2, exitYesY + 15, Graphics.VCENTER | Graphics.HCENTER);
						this.yesButton.setPositionX(exitYesX);
						this.yesButton.setPositionY(exitYesY);
						this.yesButton.paintFrame(graphics, 0);
						this.noButton.setPositionX(exitNoX);
						this.noButton.setPositionY(exitNoY);
						this.noButton.paintFrame(graphics, 0);
					}
				}
			}
		}
		// A dialog covers the hint and popup layers and ends the frame.
		if (this.showingDialog && this.subScreen != null) {
			this.subScreen.paint(graphics);
			return;
		}
		if (this.showUnlockHint) {
			graphics.drawImage(this.popupFrame, (Screen.screenWidth - this.popupFrame.getWidth()) / 2, popupY, 0);
			String text = this.roleDescriptions[BattleRole.getSelectedSlot()];
			graphics.setFont(Screen.font);
			int scrollStep = 0;
			// Scroll steps are timed by the wall clock, 155 ms apart, not by ticks.
			if (System.currentTimeMillis() - this.lastScrollTime > 155L) {
				this.lastScrollTime = System.currentTimeMillis();
				scrollStep = 1;
			}
			int overflow;
			if ((overflow = Screen.drawText(graphics, text,
					Screen.screenWidth / 2 - this.popupFrame.getWidth() / 2 + 12, popupY + 12,
					this.popupFrame.getWidth() - 24, 100, 16775375, this.bonusCursor)) > 0) {
				// At the end the offset jumps to -100 rather than 0, which pauses before the text
				// starts over.
				if (this.bonusCursor < overflow - 40) {
					if (scrollStep != 0) {
						this.bonusCursor += 2;
					}
				} else {
					this.bonusCursor = -100;
				}
			} else {
				this.bonusCursor = 0;
			}
			this.yesButton.setPositionX(Screen.screenWidth / 2 - this.yesButton.getWidth() / 2);
			this.yesButton.setPositionY(popupButtonY);
			this.yesButton.paintFrame(graphics, 0);
		}
		if (this.unlockPopup) {
			graphics.drawImage(this.popupFrame, (Screen.screenWidth - this.popupFrame.getWidth()) / 2, popupY, 0);
			String name = "该人物";
			if (unlockedCharacter >= 0) {
				name = BattleRole.characterNames[unlockedCharacter];
			}
			graphics.setFont(Screen.font);
			Screen.drawText(graphics, "恭喜！" + name + "已解锁，开始新游戏可以选择这名角色了",
					Screen.screenWidth / 2 - this.popupFrame.getWidth() / 2 + 12, popupY + 12,
					this.popupFrame.getWidth() - 24, this.popupFrame.getHeight() - 24, 16775375, 0);
			this.yesButton.setPositionX(Screen.screenWidth / 2 - this.yesButton.getWidth() / 2);
			this.yesButton.setPositionY(popupButtonY);
			this.yesButton.paintFrame(graphics, 0);
		}
	}

	public final Sprite[] getMenuButtons() {
		return this.menuButtons;
	}

	/**
	 * Ignored while a press is in progress; otherwise it starts the press timer that update()
	 * reads and blocks input until update() handles the press.
	 */
	private void confirmBonus() {
		if (this.bonusShowing) {
			return;
		}
		this.bonusSlide = 3;
		this.bonusShowing = true;
		this.bonusStartTick = this.cntTime;
		this.isAcceptInput = false;
		SoundManager.playSfx(2);
	}

	/**
	 * Either choice just hides the hint, which lets update() start the opening banners.
	 */
	private void closeSkillIntro(int choice) {
		switch (choice) {
			case 0:
				this.showUnlockHint = false;
				return;
			case 1:
				this.showUnlockHint = false;
				break;
			default:
				break;
		}
	}

	/**
	 * Closes the popup, clears the unlocked role unless it is 7, 8 or 9, and asks update() to
	 * leave the battle.
	 */
	private void closeUnlockPopup(int choice) {
		switch (choice) {
			case 0:
			case 1:
				this.unlockPopup = false;
				switch (unlockedCharacter) {
					case 7:
					case 8:
					case 9:
						break;
					default:
						unlockedCharacter = -1;
						break;
				}
				this.exitRequested = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Enters state 11, which shows the badge and returns to state -2 after 39 ticks.
	 */
	private void showLowEnergy() {
		this.state = 11;
		this.waitStart = this.cntTime;
		SoundManager.playSfx(7);
	}

	/**
	 * Draws one role's name, seven stats in two columns and its scrolling skill text inside the
	 * given box. With y 100, the stat rows start at 135 and step by 16, and the skill line sits at
	 * 204.
	 */
	private void drawRoleStats(Graphics graphics, int role, int x, int y, int width, int height, int color) {
		graphics.setFont(Screen.font);
		int[] stats = null;
		int rowY = y + 35;
		int leftX = x;
		int valueOffset = width / 2 - 3;
		int rightX = x + width / 2 + 3;
		graphics.setColor(color);
		graphics.drawString(GameScene.itemNames[role], x + width / 2, y + 5, Graphics.TOP | Graphics.HCENTER);
		// The player's values come from the live unit, and the opponent's come from
		// ShuffleUtil.current. stats[n] is drawn beside GameScene.attributeNames[n], so each slot
		// must follow the label order.
		if (BattleRole.getCurrentSlot() == role) {
			this.statBuffer[0] = this.playerUnit.getMaxHp();
			this.statBuffer[1] = this.playerUnit.getMaxMp();
			this.statBuffer[3] = this.playerUnit.getAttack();
			this.statBuffer[4] = this.playerUnit.getMagic();
			this.statBuffer[5] = this.playerUnit.getBaseCounter();
			this.statBuffer[2] = this.playerUnit.getBaseDefense();
			this.statBuffer[6] = this.playerUnit.getSpecial();
			stats = this.statBuffer;
		} else if (BattleRole.getSelectedSlot() == role) {
			stats = ShuffleUtil.current.getStats();
		}
		// first four stats in the left column, the rest in the right one
		int n;
		// Stats 0 to 3 fill the left column; the rest start again at the top of the right column,
		// half the width across.
		for (n = 0; n < 4; n++) {
			graphics.drawString(GameScene.attributeNames[n], leftX, rowY + (n << 4), 0);
			Screen.drawNumber(graphics, leftX + valueOffset, rowY + (n << 4), stats[n], color);
		}
		for (; n < GameScene.attributeNames.length; n++) {
			graphics.drawString(GameScene.attributeNames[n], rightX, rowY + ((n - 4) << 4), 0);
			Screen.drawNumber(graphics, rightX + valueOffset, rowY + ((n - 4) << 4), stats[n], color);
		}
		int skillY = rowY + 64 + 5;
		int textWidth = width;
		graphics.drawString("独门绝技：", x + width / 2, skillY, Graphics.TOP | Graphics.RIGHT);
		graphics.drawString(GameScene.skillNames[role], x + width / 2, skillY, Graphics.TOP | Graphics.LEFT);
		int overflow;
		if ((overflow = Screen.drawText(graphics, GameScene.skillDescriptions[role], leftX, skillY + 16, textWidth,
				y + height - (skillY + 16), color, this.statsScroll - (this.scrolledThisFrame ? 2 : 0))) > 0) {
			if (System.currentTimeMillis() - this.lastStatsScrollTime > 125L && !this.scrolledThisFrame) {
				this.lastStatsScrollTime = System.currentTimeMillis();
				this.statsScroll += 2;
				this.scrolledThisFrame = true;
			}
			// Past the overflow the text restarts from -30, a short pause above the top.
			if (this.statsScroll > overflow) {
				this.statsScroll = -30;
				return;
			}
		} else {
			this.statsScroll = 0;
		}
	}

	/**
	 * Adds points to the turn owner; kinds 4 and 5 score nothing, and only the player's points are
	 * also split by action into playerStats. With pScore 130 and oScore 100, 130 > 120 earns a
	 * rank step in finishBattle().
	 */
	final void addDamage(int kind, int action, int amount) {
		if (kind != 5 && kind != 4) {
			if (this.playerTurn) {
				this.pScore += amount;
				this.playerStats[action] += amount;
				return;
			}
			this.oScore += amount;
		}
	}

	public static int getUnlockedCharacter() {
		return unlockedCharacter;
	}

	public static void clearUnlockedCharacter() {
		unlockedCharacter = -1;
	}

	private void leaveBattle() {
		// release() keeps playerSide when campaignComplete is set. The ending screen takes over that
		// fighter here, so release() must run first and must keep skipping it.
		release();
		if (campaignComplete) {
			EndingScreen ending;
			(ending = new EndingScreen()).setFighter(this.playerSide);
			game.engine.Engine.instance.setScene(ending);
		} else {
			// Otherwise play returns to a new GameScene with music 0.
			game.engine.Engine.instance.setScene(new GameScene());
			SoundManager.playBgm(0);
		}
		SoundManager.resumeBgm();
	}

	final NumberSprite getDamageDigits() {
		return this.damageDigits;
	}

	/**
	 * Item 3 restores the player's full HP with the dodge animation; state 0 waits for it and then
	 * returns to -2. Other items do nothing here.
	 */
	public final void useItem(int item) {
		switch (item) {
			case 3:
				this.playerSide.queueActionDodge();
				this.playerUnit.healPercent(100);
				this.barPanel.getPlayerHpBar().setValue(this.playerUnit.getHp());
				this.state = 0;
				break;
			default:
				break;
		}
	}

	/**
	 * When turned off, the timer and board touches stop until state -4 or an extra move turns
	 * input back on.
	 */
	public final void setInputEnabled(boolean enabled) {
		this.inputEnabled = enabled;
	}

	/**
	 * Returns the stage's value from the constructor's difficulty table.
	 */
	public final int getSmartChance() {
		return this.difficulty;
	}
}
