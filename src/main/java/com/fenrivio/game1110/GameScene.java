/*
 * Runs a character screen with two panels. On the upgrade panel the player picks one of seven
 * slots around the role sprite and raises its level for gold; the shop panel lists fourteen items,
 * five at a time. The constructor loads saved levels and images while it advances a loading scene.
 * After that, the engine's input callbacks only record a key code or a hit-tested action code, and
 * update consumes them: it runs the timed yes/no confirmation, spends gold and saves. paint reads
 * the same fields to draw the panels, the dialog and the level-up effect, and a game request
 * saves, drops all resources and installs a new dialog scene.
 */
package com.fenrivio.game1110;

import game.engine.GameActivity;
import game.engine.Scene;
import game.engine.Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene implements Scene {
	/**
	 * Set to the newest instance by the constructor and cleared by releaseResources.
	 */
	static GameScene instance;
	/**
	 * Top-left corners of the seven slots on the upgrade panel, used for both drawing and 30 px
	 * tap boxes.
	 */
	private static int[] slotX, slotY;
	/**
	 * Maps each slot to the number in its cube image name; slot 2, for example, loads cube_6.
	 */
	private static int[] cubeIndex;
	/**
	 * Left edges of the five visible shop slots, 35 px apart; each slot is a 22 px square at y 213
	 * for both drawing and hit tests.
	 */
	private static int[] skillSlotX;
	/**
	 * Gold price of each shop item, indexed by getSkillIndex from 0 to 13.
	 */
	private int[] skillCosts;
	public static final int[] itemValues;
	public static final String[] skillNames;
	/**
	 * Vertical offset of the scrolling skill title; paint steps it by 2 px and records
	 * lastScrollTime.
	 */
	private int scrollY;
	private long lastScrollTime;
	public static final String[] itemNames;
	public static final String[] skillDescriptions;
	public static String[] skillTips;
	/**
	 * Top y and row spacing of the attribute value column; with layoutMode 0 the seven rows sit at
	 * y 17, 37, 57 and so on down to 137.
	 */
	private static int listTopY, rowHeight;
	public static final String[] attributeNames;
	/**
	 * Yes and no buttons sit 45 px left of and 5 px right of the screen centre; on a 320 px wide
	 * screen that gives x 115 and 165.
	 */
	private static int leftButtonX;
	private static int rightButtonX;
	/**
	 * Screen width minus 160, the x around which several role sprites are centred; 160 on a 320 px
	 * wide screen.
	 */
	private static int centerX;
	private Image background, lineImage, promptFrame, roleNameImage;
	private Sprite roleSprite;
	private Image shadowImage;
	private int shadowX;
	private int shadowY;
	private Sprite[] cubeSprites;
	private Sprite cubeSelector;
	private Image[] propImages;
	private Image selectorImage;
	private Sprite arrowLeft, arrowRight;
	private Sprite gameButton, feeButton;
	private Sprite upgradeTab, shopTab;
	private Sprite upgradeButton, buyButton;
	private Sprite yesButton, noButton;
	private Image buttonSelectorImage;
	private Image addBackground;
	private Sprite lifeUpEffect;
	private Image[] armImages, armIntroImages;
	private Image[] skillTitleImages;
	private Image[] itemTitleImages;
	private Image armListTitle;
	private NumberSprite textRenderer;
	private Image gradeImage;
	private Image roleBackground;
	private Sprite levelsSprite;
	/**
	 * 1 shows the upgrade panel and 2 the shop panel; 0 is turned into 1 on the next update.
	 */
	private int screenState;
	private boolean exitRequested;
	private int frameCount;
	/**
	 * 1 after a slot upgrade and 2 after a purchase, both playing lifeUpEffect; 0 when nothing
	 * plays. effectStartFrame holds the frameCount at which it began.
	 */
	private int effectState;
	private int effectStartFrame;
	/**
	 * Chosen slot, 0 to 6; key navigation wraps at both ends.
	 */
	private int selectedCube;
	/**
	 * skillSelection is the highlighted one of the five visible slots (0 to 4) and
	 * skillScrollOffset the first visible item (0 to 9), so their sum addresses items 0 to 13.
	 */
	private int skillScrollOffset, skillSelection;
	/**
	 * While true, input goes only to the yes/no buttons; yesFocused picks which button the keys
	 * confirm and where the focus frame is drawn.
	 */
	private boolean confirmDialogOpen;
	private boolean yesFocused;
	private boolean subScreenOpen;
	private LoadingScreen subScreen;
	/**
	 * Latest key from keyPressed, kept until update consumes it; a second key arriving before that
	 * update overwrites the first.
	 */
	private int pendingKeyCode;
	private boolean keyPending;
	/**
	 * Action code hit-tested by pointerPressed, plus the flag telling update that a code is
	 * waiting.
	 */
	private int pendingAction;
	private boolean pointerPressed;
	/**
	 * Set by the game and fee controls; while either is set, update ignores new keys and taps.
	 */
	private boolean gameRequested;
	private boolean feeRequested;
	/**
	 * Mark which dialog button was chosen and when. The choice is applied 246 ms later, and any
	 * dialog input before then is ignored.
	 */
	private boolean yesPressed;
	private boolean noPressed;
	private long pressTime;
	/**
	 * 3 px downward shift of each dialog button during the first 123 ms after it is pressed.
	 */
	private int yesOffsetY;
	private int noOffsetY;
	/**
	 * Guards the one-time music start in update.
	 */
	private boolean initialized;
	/**
	 * One counter per shop item, shared by all instances. Above zero means the item is bought;
	 * each purchase adds one and tickCooldowns subtracts one.
	 */
	private static int[] upgradeLevels;
	private int roleIndex;
	/**
	 * Level data for the current role slot, loaded from and saved to Storage.
	 */
	private ShuffleUtil armory;
	/**
	 * Loading scene shown while resources load; it is advanced ten times in all, once per batch,
	 * which matches the 10 given to its constructor.
	 */
	private LoadingScreen2 frameTicker;

	static {
		// Any non-zero layoutMode uses wider spacing and a lower, further-right origin than mode
		// 0.
		int stepX = GameConfig.layoutMode != 0 ? 67 : 52;
		int stepY = GameConfig.layoutMode != 0 ? 48 : 39;
		int x0 = GameConfig.layoutMode != 0 ? 127 : 93;
		int x1 = x0 + stepX;
		int x2 = x1 + stepX;
		int y0 = GameConfig.layoutMode != 0 ? 46 : 11;
		int y1 = y0 + stepY;
		int y2 = y1 + stepY;
		// Three slots across the top row, then only the left and right columns on the next two
		// rows. With layoutMode 0, x is 93, 145 or 197 and y is 11, 50 or 89.
		slotX = new int[] { x0, x1, x2, x0, x2, x0, x2 };
		slotY = new int[] { y0, y0, y0, y1, y1, y2, y2 };
		cubeIndex = new int[] { 0, 1, 6, 2, 3, 5, 4 };

		String[] names = new String[] { "生命之玉", "真气之玉", "防御之玉", "攻击之玉", "法术之玉", "反击之玉", "杀气之玉" };
		String[] intros = new String[] { "当前生命值", "当前真气值", "当前防御力", "当前攻击力", "当前法术攻击", "当前反击力", "当前必杀技" };
		String[] advanced = new String[] { "次级生命值", "次级真气值", "次级防御力", "次级攻击力", "次级法术攻击", "次级反击力", "次级必杀技" };
		skillSlotX = new int[] { 35, 70, 105, 140, 175 };
		String[] itemList = new String[] { "小还丹", "大还丹", "大力丸", "神力丸", "续力散", "神御丸", "冰雪液", "仙灵液", "聚灵丹", "五行丹", "风行散", "神行散", "辣椒", "烈炎丹" };
		itemValues = new int[] { 100, 150, 10, 15, 5, 10, 100, 150, 10, 15, 5, 10, 50, 100 };

		skillNames = new String[] { "怒意狂击", "花语酥心", "垂露回春", "太极无极", "人剑合一", "幽冥重生", "采阳补阴", "法力无边", "横扫六合", "七星轮回" };
		itemNames = new String[] { "花清扬", "花思语", "蓝泪儿", "白幽", "剑灵", "玄骨魂尊", "合欢宗主", "魔宗宗主", "孤明河", "龙神" };
		skillDescriptions = new String[] { "每次普通攻击都将额外增加2格杀气", "对手的反击无法造成伤害", "血量35%以下每回合恢复2个生命玉石的效果", "每次防御都将额外获得5个反击玉石的效果", "每次普通攻击都可获得再次发动2个法术玉石的效果", "死亡后可复活一次并恢复血量的20%", "每次施放法术攻击都可获得2个生命玉石的恢复效果", "每次施放法术攻击都可获得再次施放2个法术玉石的攻击效果", "杀气满后施放必杀技伤害加倍", "每回合开始自动获得7种玉石中任意一种的效果（效果为3个玉石）" };
		// Each tip joins a fixed prefix, the skill name, a newline and the description. The buffer
		// is emptied with setLength(0) before each entry so text does not carry over.
		skillTips = new String[skillNames.length];
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < skillNames.length; i++) {
			buf.setLength(0);
			buf.append("独门绝技:");
			buf.append(skillNames[i]);
			buf.append("\n");
			buf.append(skillDescriptions[i]);
			skillTips[i] = buf.toString();
		}

		listTopY = GameConfig.layoutMode != 0 ? 50 : 17;
		rowHeight = GameConfig.layoutMode != 0 ? 25 : 20;
		attributeNames = new String[] { "生命", "真气", "防御", "攻击", "法术", "反击", "杀气" };
		int[] attributeColors = { 16755884, 16372860, 11796143, 16740721, 16750299, 7204081, 10066431 };
		// Screen.screenWidth is read once, when the class initialises, so a later change of width
		// does not move these positions.
		leftButtonX = Screen.screenWidth / 2 - 45;
		rightButtonX = Screen.screenWidth / 2 + 5;
		centerX = Screen.screenWidth - 160;
		// Fourteen counters, all zero at start, so nothing counts as bought until a purchase or
		// setUpgradeLevel changes them.
		upgradeLevels = new int[14];
	}

	/**
	 * Builds the screen while showing frameTicker. The role slot from BattleRole selects both the
	 * saved levels read into armory and the role sprite, name and skill title that loadResources
	 * picks; the screen then opens on the upgrade panel.
	 */
	public GameScene() {
		String[] attributeDescriptions = new String[] { "影响生命值上限，生命为0时游戏失败", "影响真气值上限，真气过低时无法进行攻击和法术释放", "影响发动防御时的效果", "影响发动普通攻击的效果（每次攻击都会消耗真气）", "影响发动法术攻击的效果（每次释放法术都会消耗真气）", "影响发动反击时的效果。", "影响必杀技发动时的效果。" };
		String[] itemTips = new String[] { "修真界中常备的丹药之一，能增强体质\n效果：下一局战斗中生命上限提高100点", "据说是药王谷的炼丹宗师采用多种名贵药材精炼而成，可让修真者精力充沛\n效果：下一局战斗中生命上限提高150点", "宗门弟子常用丹药，可增强人的力量\n效果：下一局战斗中攻击提高10点", "这可不是普通的大力丸，其效力可以使人增加千钧之力\n效果：下一局战斗中攻击提高15点", "修真界中常备的丹药之一，能提高抗打击的能力\n效果：下一局战斗中防御效果提高5%", "以两仪微尘之气炼制而成的丹药，能使人承受更多更强的伤害\n效果：下一局战斗中防御效果提高10%", "冰晶莹雪之气炼成，能加强真气\n效果：下一局战斗中真气量提高100点", "传言服此液者，能直飞天宫九重九，获得仙身\n效果：下一局战斗中真气量提高150点", "能小幅提高法术能力的丹药\n效果：下一局战斗中法术攻击提高10点", "金、木、水、火、土五行之精凝聚而成，蕴含强大的法力\n效果：下一局战斗中法术攻击提高15点", "常备的药物之一，能增强反应力\n效果：下一局战斗中反击效果提高5%", "在强行散的配方上改良制成，服用可斗转星移，无所不能\n效果：下一局战斗中反击效果提高10%", "看起来是辣椒，其实真的是辣椒，能激发人体潜能\n效果：下一局战斗中必杀技伤害提高50点", "能将人体潜能全部激发出来的丹药，不过有走火入魔的风险\n效果：下一局战斗中必杀技伤害提高100点" };
		// Fourteen prices, one per shop item, in the same order as propImages.
		skillCosts = new int[] { 200, 400, 200, 400, 80, 200, 80, 200, 200, 400, 80, 200, 80, 200 };
		subScreenOpen = false;
		initialized = false;
		instance = this;

		frameTicker = new LoadingScreen2(10);

		// frameTicker becomes the engine's scene so its progress can be shown during the loading
		// below.
		Engine.instance.setScene(frameTicker);

		frameTicker.advance();

		armory = new ShuffleUtil(BattleRole.getCurrentSlot());
		Storage.loadRoleState(armory);
		// roleIndex must be set before loadResources, because the role switch, the name image and
		// the skill title all depend on it.
		roleIndex = BattleRole.getCurrentSlot();
		loadResources();

		screenState = 1;

		frameCount = 0;
		effectState = 0;
		effectStartFrame = 0;
		confirmDialogOpen = false;
		yesFocused = false;
		gameRequested = false;
		feeRequested = false;
		selectedCube = 0;
		skillScrollOffset = 0;
		skillSelection = 0;
		initialized = false;

		// The final advance completes the ten steps of frameTicker.
		GameActivity.refresh();
		frameTicker.advance();
	}

	/**
	 * Fields from the start down to the arrows are loaded only while null, so a second call
	 * reloads only what is missing; levelsSprite and everything after it are always reloaded. In
	 * demo mode it also opens a LoadingScreen(2) overlay, which update and pointerPressed serve
	 * before anything else.
	 */
	private void loadResources() {
		if (BattleScreen.isDemo) {
			subScreenOpen = true;
			if (subScreen == null) {
				subScreen = new LoadingScreen(2);
			}
		}
		if (propImages == null) {
			// Fourteen shop item icons, prop1 to prop14, indexed like skillCosts.
			propImages = new Image[14];
			for (int i = 0; i < 14; i++) {
				propImages[i] = Screen.loadImage(new StringBuffer().append("prop/prop").append(i + 1).toString());
			}
		}
		if (cubeSprites == null) {
			cubeSprites = new Sprite[7];
			for (int i = 0; i < 7; i++) {
				// Slot i loads the cube image named by cubeIndex[i], not by i.
				cubeSprites[i] = new Sprite(Screen.loadImage(new StringBuffer().append("cube_").append(cubeIndex[i]).toString()), 3, null, false, false);
			}
		}
		frameTicker.advance();
		if (cubeSelector == null) {
			cubeSelector = new Sprite(Screen.loadImage("cube_selector"), 7, null, false, false);
		}
		if (gameButton == null) {
			gameButton = new Sprite(Screen.loadImage("ui/button_game"), 2, null, true, false);
		}
		if (feeButton == null) {
			feeButton = new Sprite(Screen.loadImage("ui/button_fee"), 2, null, true, false);
		}
		if (upgradeButton == null) {
			upgradeButton = new Sprite(Screen.loadImage("ui/button_upgrade"), 2, null, true, false);
		}
		if (buyButton == null) {
			buyButton = new Sprite(Screen.loadImage("ui/button_buy"), 2, null, true, false);
		}
		if (yesButton == null) {
			yesButton = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);
		}
		frameTicker.advance();
		if (noButton == null) {
			noButton = new Sprite(Screen.loadImage("ui/button_no"), 2, null, true, false);
		}
		if (buttonSelectorImage == null) {
			buttonSelectorImage = Screen.loadImage("ui/button_selector2");
		}
		if (GameConfig.layoutMode != 0) {
			if (addBackground == null) {
				addBackground = Screen.loadImage("ui/add_bg");
			}
		}
		if (lineImage == null) {
			lineImage = Screen.loadImage("ui/line");
		}
		if (promptFrame == null) {
			promptFrame = Screen.loadImage("ui/promptframe");
		}
		if (background == null) {
			background = Screen.loadImage("ui/rolebg");
		}
		frameTicker.advance();
		if (selectorImage == null) {
			selectorImage = Screen.loadImage("ui/selector");
		}
		if (lifeUpEffect == null) {
			lifeUpEffect = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, false);
		}
		// Effect is centred at x 160 with its bottom edge at y 121, the same baseline as the role
		// sprites.
		lifeUpEffect.setPositionX(160 - lifeUpEffect.getWidth() / 2);
		lifeUpEffect.setPositionY(121 - lifeUpEffect.getHeight());
		if (roleNameImage == null) {
			roleNameImage = Screen.loadImage(new StringBuffer().append("rolename/rolename").append(roleIndex + 1).toString());
		}
		if (roleSprite == null) {
			// Each role has its own stand sprite, shadow image and shadow point. Every sprite's
			// bottom edge rests at y 121; most are centred on centerX or x 160.
			switch (roleIndex) {
			case 0:
				roleSprite = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--stand"), 3, null, false, true);
				shadowImage = Screen.loadImage("huaqingyang/shadowsmall");
				shadowX = 160;
				shadowY = 121;
				roleSprite.setPositionX(centerX - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			case 1:
				roleSprite = new Sprite(Screen.loadImage("huasiyu/huasiyu--stand"), 2, null, false, true);
				shadowImage = Screen.loadImage("huaqingyang/shadowsmall");
				shadowX = 160;
				shadowY = 121;
				roleSprite.setPositionX(centerX - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			case 2:
				roleSprite = new Sprite(Screen.loadImage("lanleier/lanleier--stand"), 3, null, false, true);
				shadowImage = Screen.loadImage("huaqingyang/shadowsmall");
				shadowX = 172;
				shadowY = 121;
				roleSprite.setPositionX(centerX - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			case 3:
				roleSprite = new Sprite(Screen.loadImage("baiyou/baiyou--stand1212"), 2, null, false, false);
				shadowImage = Screen.loadImage("huaqingyang/shadowsmall");
				shadowX = 160;
				shadowY = 121;
				roleSprite.setPositionX(160 - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			case 4:
				roleSprite = new Sprite(Screen.loadImage("jianling/jianling--stand-1232"), 3, null, false, true);
				shadowImage = Screen.loadImage("huaqingyang/shadowsmall");
				shadowX = 160;
				shadowY = 121;
				roleSprite.setPositionX(centerX - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			case 5:
				roleSprite = new Sprite(Screen.loadImage("xuanguhunzun/xuanguhunzun--stand"), 3, null, false, false);
				shadowImage = Screen.loadImage("huaqingyang/shadowbig");
				shadowX = 160;
				shadowY = 117;
				// This role is shifted 20 px right of x 160.
				roleSprite.setPositionX(160 - roleSprite.getWidth() / 2 + 20);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			case 6:
				roleSprite = new Sprite(Screen.loadImage("hehuanzongzhu/char7_stand"), 1, null, false, false);
				shadowImage = Screen.loadImage("huaqingyang/shadowbig");
				shadowX = 160;
				shadowY = 121;
				roleSprite.setPositionX(160 - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			case 7:
				roleSprite = new Sprite(Screen.loadImage("mozhongzongzhu/mozhongzongzhu--stand1232"), 3, null, false, false);
				shadowImage = Screen.loadImage("huaqingyang/shadowbig");
				roleSprite.setPositionX(160 - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				shadowX = 140;
				shadowY = 121;
				break;
			case 8:
				roleSprite = new Sprite(Screen.loadImage("guminghe/guminghe--stand"), 3, null, false, false);
				shadowImage = Screen.loadImage("huaqingyang/shadowsmall");
				shadowX = 160;
				shadowY = 121;
				roleSprite.setPositionX(160 - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			case 9:
				roleSprite = new Sprite(Screen.loadImage("longmiao/longmiao--stand"), 4, null, false, false);
				shadowImage = Screen.loadImage("huaqingyang/shadowbig");
				shadowX = -160;
				shadowY = -121;
				roleSprite.setPositionX(160 - roleSprite.getWidth() / 2);
				roleSprite.setPositionY(121 - roleSprite.getHeight());
				break;
			}
		}
		frameTicker.advance();
		if (upgradeTab == null) {
			upgradeTab = new Sprite(Screen.loadImage("ui/ui_upgrade"), 2, null, true, false);
		}
		if (shopTab == null) {
			shopTab = new Sprite(Screen.loadImage("ui/ui_shop"), 2, null, true, false);
		}
		if (arrowLeft == null) {
			arrowLeft = new Sprite(Screen.loadImage("ui/arrow_right2"), 2, null, true, true);
		}
		if (arrowRight == null) {
			arrowRight = new Sprite(Screen.loadImage("ui/arrow_right2"), 2, null, true, false);
		}
		frameTicker.advance();
		// These are reloaded on every call, unlike the null-guarded images above.
		levelsSprite = new Sprite(Screen.loadImage("uitext/levels"), 7, null, true, false);
		armListTitle = Screen.loadImage("uitext/arm_list");
		textRenderer = NumberSprite.createUiNumbers();
		gradeImage = Screen.loadImage("uitext/grade");
		frameTicker.advance();
		roleBackground = Screen.loadImage("ui/rolebg2");
		armImages = new Image[7];
		frameTicker.advance();
		for (int i = 0; i < armImages.length; i++) {
			armImages[i] = Screen.loadImage(new StringBuffer().append("uitext/arm").append(i).toString());
		}
		armIntroImages = new Image[7];
		for (int i = 0; i < armIntroImages.length; i++) {
			armIntroImages[i] = Screen.loadImage(new StringBuffer().append("uitext/armintro").append(i + 1).toString());
		}
		skillTitleImages = new Image[10];
		for (int i = 0; i < skillTitleImages.length; i++) {
			// Only the current role's skill title is loaded; the other entries stay null, and
			// paint reads only skillTitleImages[roleIndex].
			if (i == roleIndex) {
				skillTitleImages[i] = Screen.loadImage(new StringBuffer().append("uitext/skill").append(i + 1).toString());
			}
		}
		frameTicker.advance();
		itemTitleImages = new Image[14];
		for (int i = 0; i < itemTitleImages.length; i++) {
			itemTitleImages[i] = Screen.loadImage(new StringBuffer().append("uitext/item").append(i + 1).toString());
		}
	}

	/**
	 * Drops image and sprite references so they can be collected, releases the demo overlay if one
	 * exists, and clears instance. Afterwards paint returns at once because shadowImage is null.
	 */
	private void releaseResources() {
		levelsSprite = null;
		roleBackground = null;
		armListTitle = null;
		textRenderer = null;
		gradeImage = null;
		for (int i = 0; i < itemTitleImages.length; i++)
			itemTitleImages[i] = null;
		itemTitleImages = null;
		for (int i = 0; i < armImages.length; i++)
			armImages[i] = null;
		armImages = null;
		for (int i = 0; i < armIntroImages.length; i++)
			armIntroImages[i] = null;
		armIntroImages = null;
		for (int i = 0; i < skillTitleImages.length; i++)
			skillTitleImages[i] = null;
		skillTitleImages = null;
		if (subScreen != null)
			subScreen.release();
		subScreen = null;
		upgradeTab = null;
		shopTab = null;
		background = null;
		lineImage = null;
		promptFrame = null;
		roleNameImage = null;
		roleSprite = null;
		shadowImage = null;
		int i;
		if (cubeSprites != null) {
			for (i = 0; i < 7; i++)
				cubeSprites[i] = null;
		}
		cubeSprites = null;
		cubeSelector = null;
		if (propImages != null) {
			for (i = 0; i < 14; i++)
				propImages[i] = null;
		}
		propImages = null;
		selectorImage = null;
		arrowLeft = null;
		arrowRight = null;
		feeButton = null;
		gameButton = null;
		upgradeButton = null;
		buyButton = null;
		yesButton = null;
		noButton = null;
		buttonSelectorImage = null;
		addBackground = null;
		lifeUpEffect = null;
		instance = null;
	}

	/**
	 * Runs once per engine tick, in this order: frame counter and first-time music, demo overlay,
	 * pointer action, key, dialog timers, then game, fee and exit requests. A tap is handled
	 * before a key in the same tick.
	 */
	public final void update() {
		frameCount++;
		if (!initialized) {
			SoundManager.playBgm(0);
			SoundManager.resumeBgm();
			initialized = true;
		}
		// While the demo overlay is open it takes all input, and any key switches to the shop
		// panel. Once the overlay reports finished, it is released and the upgrade panel returns.
		if (subScreenOpen) {
			if (subScreen != null) {
				if (keyPending) {
					keyPending = false;
					if (subScreen != null)
						subScreen.keyPressed(pendingKeyCode);
					LoadingScreen.reset();
					screenState = 2;
				}
				subScreen.update();
				if (subScreen.finished) {
					subScreen.release();
					System.gc();
					subScreen = null;
					subScreenOpen = false;
					GameActivity.refresh();
					screenState = 1;
				}
			}
			switch (screenState) {
			case 0:
				screenState = 1;
				return;
			}
			return;
		}

		switch (screenState) {
		case 0:
			screenState = 1;
			return;
		}

		// Consumes the code left by pointerPressed; the flag is cleared first so each tap acts
		// once.
		if (pointerPressed) {
			pointerPressed = false;
			int action = pendingAction;
			if (!gameRequested && !feeRequested)

			{
				// In the dialog only 21 (yes) and 22 (no) count, and only before a choice is
				// pending.
				if (confirmDialogOpen) {
					if (!yesPressed && !noPressed)

					{
						switch (action) {
						case 21:
							switch (screenState) {
							case 1:
								yesFocused = true;
								yesPressed = true;
								pressTime = System.currentTimeMillis();
								break;
							case 2:
								yesFocused = true;
								yesPressed = true;
								pressTime = System.currentTimeMillis();
								break;
							}
							break;
						case 22:
							yesFocused = false;
							noPressed = true;
							pressTime = System.currentTimeMillis();
							break;
						}

					}
				} else {
					// Panel-specific actions come first, then the tab, game and fee actions that
					// apply to both panels.
					switch (screenState) {
					case 1:
						switch (action) {
						case 0:
							selectedCube = 0;
							break;
						case 1:
							selectedCube = 1;
							break;
						case 2:
							selectedCube = 2;
							break;
						case 3:
							selectedCube = 3;
							break;
						case 4:
							selectedCube = 4;
							break;
						case 5:
							selectedCube = 5;
							break;
						case 6:
							selectedCube = 6;
							break;
						case 9:
							checkCubeUpgrade();
							break;
						}
						break;
					case 2:
						switch (action) {
						case 9:
							checkSkillUpgrade();
							break;
						case 10:
							skillSelection = 0;
							break;
						case 11:
							skillSelection = 1;
							break;
						case 12:
							skillSelection = 2;
							break;
						case 13:
							skillSelection = 3;
							break;
						case 14:
							skillSelection = 4;
							break;
						// Moves the highlight left, and scrolls the list only when the highlight
						// is already at the first visible slot; for example, selection 0 with
						// offset 3 becomes offset 2, item 2.
						case 25:
							if (skillSelection > 0) {
								skillSelection--;
							} else if (skillScrollOffset > 0)
								skillScrollOffset--;
							break;
						// Moving right stops at selection 4 with offset 9, which is item 13, the
						// last of fourteen.
						case 26:
							if (skillSelection < 4) {
								skillSelection++;
							} else if (skillScrollOffset < 9)
								skillScrollOffset++;
							break;
						}
						break;
					}
					switch (action) {
					case 7:
						screenState = 1;
						break;
					case 8:
						screenState = 2;
						break;
					case 28: {
						System.currentTimeMillis();
						gameRequested = true;
					}
						break;
					case 29: {
						System.currentTimeMillis();
						feeRequested = true;
					}
						break;
					}
				}

			}
		}
		// Key handling mirrors the tap handling above, using the stored key code.
		if (keyPending) {
			keyPending = false;
			int keyCode = pendingKeyCode;
			if (!gameRequested && !feeRequested)

			{
				switch (screenState) {
				case 1:
					// In the upgrade panel's dialog, -7 chooses no, -6 and -5 confirm the focused
					// button, and -1 to -4 toggle the focus.
					if (confirmDialogOpen) {
						if (!yesPressed && !noPressed)

						{
							switch (keyCode) {
							case -7:
								noPressed = true;
								pressTime = System.currentTimeMillis();
								break;
							case -6:
							case -5:
								if (yesFocused) {
									yesPressed = true;
									pressTime = System.currentTimeMillis();
								} else {
									noPressed = true;
									pressTime = System.currentTimeMillis();
								}
								break;
							case -4:
							case -3:
							case -2:
							case -1:
								yesFocused = !yesFocused;
								break;
							}

						}
						break;
					}

					// Without a dialog, -1 and -2 switch to the shop panel, -5 starts an upgrade,
					// -6 requests the game and -7 the fee. -3 and -4 step through the seven slots
					// with wrap-around, so slot 6 plus -4 gives slot 0.
					switch (keyCode) {
					case -2:
						screenState = 2;
						break;
					case -1:
						screenState = 2;
						break;
					case -5:
						checkCubeUpgrade();
						break;
					case -7: {
						System.currentTimeMillis();
						feeRequested = true;
					}
						break;
					case -6: {
						System.currentTimeMillis();
						gameRequested = true;
					}
						break;
					case -4:
						selectedCube++;
						if (selectedCube == 7) {
							selectedCube = 0;
						}
						break;
					case -3:
						selectedCube--;
						if (selectedCube < 0) {
							selectedCube = 6;
						}
						break;
					}
					break;
				case 2:
					if (confirmDialogOpen) {
						if (!yesPressed && !noPressed)

						{
							// In the shop dialog, -6 always chooses no, unlike the upgrade panel,
							// where it confirms the focused button.
							switch (keyCode) {
							case -7:
								noPressed = true;
								pressTime = System.currentTimeMillis();
								break;
							case -6:
								noPressed = true;
								pressTime = System.currentTimeMillis();
								break;
							case -5:
								if (yesFocused) {
									yesPressed = true;
									pressTime = System.currentTimeMillis();
								} else {
									noPressed = true;
									pressTime = System.currentTimeMillis();
								}
								break;
							case -4:
							case -3:
							case -2:
							case -1:
								yesFocused = !yesFocused;
								break;
							}

						}
						break;
					}
					switch (keyCode) {
					case -2:
						screenState = 1;
						break;
					case -1:
						screenState = 1;
						break;
					case -5:
						checkSkillUpgrade();
						break;
					case -7: {
						System.currentTimeMillis();
						feeRequested = true;
					}
						break;
					case -6: {
						System.currentTimeMillis();
						gameRequested = true;
					}
						break;
					case -4:
						if (skillSelection < 4) {
							skillSelection++;
						} else if (skillScrollOffset < 9)
							skillScrollOffset++;
						break;
					case -3:
						if (skillSelection > 0) {
							skillSelection--;
						} else if (skillScrollOffset > 0)
							skillScrollOffset--;
						break;
					}
					break;
				}
			}
		}
		// A choice is applied 246 ms after the press so the pressed frame stays visible.
		// Storage.spendGold checks the gold again, and nothing changes when it returns false.
		switch (screenState) {
		case 1:
			if (confirmDialogOpen) {
				if (yesPressed && System.currentTimeMillis() - pressTime > 246L) {
					yesPressed = false;
					confirmDialogOpen = false;
					// The cost comes from ShuffleUtil.getCost for this slot at its current level.
					// The level rises and armory is saved only when the spend succeeds.
					if (Storage.spendGold(3, ShuffleUtil.getCost(selectedCube, armory.getLevel(selectedCube)))) {
						armory.upgrade(selectedCube);
						Storage.saveRoleState(armory);
						effectStartFrame = frameCount;
						effectState = 1;
						SoundManager.playSfx(5);
					}
				} else if (noPressed && System.currentTimeMillis() - pressTime > 246L) {
					noPressed = false;
					confirmDialogOpen = false;
				}
				// Buttons drop 3 px during the first 123 ms after a press, half the confirmation
				// delay.
				if (yesPressed && System.currentTimeMillis() - pressTime < 123L) {
					yesOffsetY = 3;
				} else
					yesOffsetY = 0;
				if (noPressed && System.currentTimeMillis() - pressTime < 123L) {
					noOffsetY = 3;
				} else
					noOffsetY = 0;
			}
			break;

		case 2:
			if (confirmDialogOpen) {
				if (yesPressed && System.currentTimeMillis() - pressTime > 246L) {
					yesPressed = false;
					confirmDialogOpen = false;
					// A purchase increments the item's shared counter. That makes isUpgraded true
					// and blocks buying it again until tickCooldowns brings it back to zero; for
					// example, 0 becomes 1 after a purchase and returns to 0 after one tick.
					if (Storage.spendGold(4, skillCosts[getSkillIndex()])) {
						upgradeLevels[getSkillIndex()]++;
						Storage.saveRoleState(armory);
						effectStartFrame = frameCount;
						effectState = 2;
						SoundManager.playSfx(5);
					}
				} else if (noPressed && System.currentTimeMillis() - pressTime > 246L) {
					noPressed = false;
					confirmDialogOpen = false;
				}
				if (yesPressed && System.currentTimeMillis() - pressTime < 123L) {
					yesOffsetY = 3;
				} else
					yesOffsetY = 0;
				if (noPressed && System.currentTimeMillis() - pressTime < 123L) {
					noOffsetY = 3;
				} else {
					noOffsetY = 0;
				}
			}
			break;
		}

		// A game request is turned into an exit, which is handled at the end of this update.
		if (gameRequested) {
			exitRequested = true;
			gameRequested = false;
		}
		if (feeRequested) {
			feeRequested = false;
			// Builds a purchase dialog whose message includes Prices.prices[1] and calls awaitSend
			// on it.
			SmsPurchaseDialog confirmDialog;
			(confirmDialog = new SmsPurchaseDialog(GameActivity.instance, Display.getDisplay(GameActivity.instance), new StringBuffer().append("立即获得3000金元，可以用于增强属性和购买道具。只需信息费").append(Prices.prices[1])
					.append("元。").toString(), 2, Prices.prices[1])).awaitSend();
		}

		// State is written through SaveStore before resources are released and the scene replaced;
		// paint already draws nothing once exitRequested is set.
		if (exitRequested) {
			SaveStore.needsSave();
			SaveStore.onPause();
			SaveStore.writeSave();
			SaveStore.onExit();
			releaseResources();
			Engine.instance.setScene(new Dialog(true, false));
			return;
		}
	}

	/**
	 * Only records the key; update processes it on its next run, and a newer key replaces an
	 * unprocessed one.
	 */
	public final void keyPressed(int keyCode) {
		keyPending = true;
		pendingKeyCode = keyCode;
	}

	/**
	 * Turns a tap into an action code for update. Regions are checked in order and the first match
	 * wins; a tap that matches nothing clears the flag, so update ignores it.
	 */
	public final void pointerPressed(int x, int y) {
		// The demo overlay receives the tap directly, and the screen switches to the shop panel.
		if (subScreenOpen) {
			if (subScreen != null)
				subScreen.pointerPressed(x, y);
			LoadingScreen.reset();
			screenState = 2;
			return;
		}
		pointerPressed = true;
		if (confirmDialogOpen) {
			// Dialog buttons take a 45 px width with a 2 px margin on each side, in the band y 159
			// to 191; on a 320 px wide screen, yes covers x 114 to 161.
			if (x > leftButtonX - 2 && x < leftButtonX + 45 + 2)
				if (y > 158 && y < 192) {
					pendingAction = 21;
					return;
				}
			if (x > rightButtonX - 2 && x < rightButtonX + 45 + 2) {
				if (y > 158 && y < 192) {
					pendingAction = 22;
					return;
				}

			}

		} else {
			switch (screenState) {
			case 1:
				// Each slot is a 30 px square from its slotX/slotY corner, and the action equals
				// the slot index, 0 to 6.
				for (int i = 0; i < slotX.length; i++) {
					if (x > slotX[i] && x < slotX[i] + 30)
						if (y > slotY[i] && y < slotY[i] + 30) {
							pendingAction = i;
							return;
						}

				}
				// Upgrade button area, matching where paint draws it at (97, 290).
				if (x > 97 && x < 147 && y > 290 && y < 315) {
					pendingAction = 9;
					return;
				}
				break;
			case 2:
				for (int i = 0; i < skillSlotX.length; i++) {
					if (x > skillSlotX[i] && x < skillSlotX[i] + 22 && y > 213 && y < 235) {
						// Visible slot i gives action 10 + i.
						pendingAction = i + 10;
						return;
					}

				}

				// Taps left of the first slot or right of the last, in a band 10 px taller than
				// the slots, scroll the list.
				if (x < skillSlotX[0] && y > 213 && y < 245) {
					pendingAction = 25;
					return;
				}

				if (x > skillSlotX[skillSlotX.length - 1] + 22 && y > 213 && y < 245) {
					pendingAction = 26;
					return;
				}

				// Buy button area, matching its draw position at (160, 272).
				if (x > 160 && x < 210 && y > 272 && y < 297) {
					pendingAction = 9;
					return;
				}
				break;
			}

			// Tabs are drawn at y 193, but their tap area starts at y 184, 9 px higher.
			if (upgradeTab != null)
				if (x > 13 && x < 13 + upgradeTab.getWidth())
					if (y > 183 && y < 193 + upgradeTab.getHeight()) {
						pendingAction = 7;
						return;
					}
			if (shopTab != null)
				if (x > 80 && x < 80 + shopTab.getWidth())
					if (y > 183 && y < 193 + shopTab.getHeight()) {
						pendingAction = 8;
						return;
					}
			// The game button sits in the bottom-left corner and the fee button in the
			// bottom-right, each sized from its sprite.
			if (gameButton != null)
				if (x > 0 && x < 0 + gameButton.getWidth())
					if (y > Screen.screenHeight - gameButton.getHeight() && y < Screen.screenHeight) {
						pendingAction = 28;
						return;
					}
			if (feeButton != null)
				if (x > Screen.screenWidth - feeButton.getWidth() && x < Screen.screenWidth)
					if (y > Screen.screenHeight - feeButton.getHeight() && y < Screen.screenHeight) {
						pendingAction = 29;
						return;
					}
		}
		pointerPressed = false;
	}

	/**
	 * Releases are ignored; every action fires on press.
	 */
	public final void onPointerReleased(int x, int y) {
	}

	/**
	 * Draws nothing until role images exist, or once an exit is requested. Layers go back to
	 * front: backgrounds, attribute values, shadow and role, slots, scrolling skill title, tabs
	 * and gold, the active panel, the dialog, the effect, the two corner buttons and finally the
	 * demo overlay.
	 */
	public final void paint(Graphics g) {
		if (shadowImage == null) {
			return;
		}
		if (exitRequested)
			return;
		g.setFont(Screen.font);
		if (addBackground != null) {
			g.drawImage(addBackground, 0, 0, 0);
		}
		g.drawImage(background, 0, 0, 0);
		g.drawImage(armListTitle, 20, listTopY, 0);
		for (int i = 0; i < attributeNames.length; i++) {

			// One value per attribute from armory.getLabel for this role, at listTopY + i *
			// rowHeight.
			textRenderer.drawNumber(g, armory.getLabel(roleIndex, i), 81, listTopY + i * rowHeight, 2);
		}
		g.drawImage(shadowImage, shadowX, shadowY, Graphics.VCENTER | Graphics.HCENTER);
		roleSprite.paintFrame(g, 0);
		g.drawImage(roleBackground, 97, 16, 0);
		g.drawImage(roleNameImage, 160, 151, Graphics.BOTTOM | Graphics.HCENTER);
		switch (screenState) {
		case 1:

			// The selector is centred on the chosen slot using its size difference from the cube
			// sprite, and advances one animation frame every 4 updates.
			cubeSelector.setPositionX(slotX[selectedCube] + (cubeSprites[0].getWidth() - cubeSelector.getWidth()) / 2);
			cubeSelector.setPositionY(slotY[selectedCube] + (cubeSprites[0].getHeight() - cubeSelector.getHeight()) / 2);
			cubeSelector.paintFrame(g, frameCount / 4 % cubeSelector.frameCount);
			break;
		}

		for (int i = 0; i < 7; i++) {
			cubeSprites[i].setPositionX(slotX[i]);
			cubeSprites[i].setPositionY(slotY[i]);
			cubeSprites[i].paintFrame(g, 1);
		}
		// The skill title is clipped to a 30 px band at y 157 and moved up by scrollY; the clip is
		// then reset to a 640 px square covering the screen.
		g.setClip(0, 157, 640, 30);
		g.drawImage(skillTitleImages[roleIndex], 18, 157 - scrollY, 0);
		g.setClip(0, 0, 640, 640);
		// Titles taller than 30 px scroll 2 px every 125 ms. Once scrollY passes the image height
		// it restarts at -30, so the text re-enters from below the band; a 60 px image runs 0, 2
		// and so on up to 62, then -30.
		if (skillTitleImages[roleIndex].getHeight() > 30) {
			if (System.currentTimeMillis() - lastScrollTime > 125L) {
				lastScrollTime = System.currentTimeMillis();
				scrollY += 2;
			}
			if (scrollY > skillTitleImages[roleIndex].getHeight())
				scrollY = -30;
		} else {
			scrollY = 0;
		}

		upgradeTab.setPositionX(13);
		upgradeTab.setPositionY(183 + 10);
		shopTab.setPositionX(80);
		shopTab.setPositionY(183 + 10);
		// Frame 0 marks the active tab.
		switch (screenState) {
		case 1:
			upgradeTab.paintFrame(g, 0);
			shopTab.paintFrame(g, 1);
			break;
		case 2:
			upgradeTab.paintFrame(g, 1);
			shopTab.paintFrame(g, 0);
			break;
		}

		levelsSprite.setPositionX(154);
		levelsSprite.setPositionY(183 + 11);
		levelsSprite.paintFrame(g, 6);
		// The gold balance is shown on both panels.
		textRenderer.drawNumber(g, Storage.getGoldBalance(), 222, 183 + 11, 2);
		int text;
		switch (screenState) {
		case 1:
			g.drawImage(selectorImage, 33, 226, Graphics.VCENTER | Graphics.HCENTER);
			cubeSprites[selectedCube].setPositionX(18);
			cubeSprites[selectedCube].setPositionY(211);
			cubeSprites[selectedCube].paintFrame(g, 1);

			g.drawImage(armImages[selectedCube], 33, 241, Graphics.TOP | Graphics.HCENTER);

			g.drawImage(armIntroImages[selectedCube], 57, 212, 0);

			g.drawImage(gradeImage, 57, 246, 0);

			// Current value of the chosen slot, followed by its level frame.
			text = armory.getLabel(roleIndex, selectedCube);
			textRenderer.drawNumber(g, text, 130, 248, 2);

			levelsSprite.setPositionX(106);
			levelsSprite.setPositionY(261);
			levelsSprite.paintFrame(g, armory.getLevel(selectedCube));

			g.drawImage(lineImage, 57, 244, 0);
			// Shows the next value, or 无 when the slot is maxed; the cost shows 0 in that case.
			boolean upgradable = !armory.isMaxed(selectedCube);
			if (upgradable) {

				text = armory.getValue(roleIndex, selectedCube);
				textRenderer.drawNumber(g, text, 220, 248, 2);
			} else {
				g.setColor(12255232);
				g.drawString("无", 220, 244, Graphics.TOP | Graphics.RIGHT);
			}
			text = upgradable ? ShuffleUtil.getCost(selectedCube, armory.getLevel(selectedCube)) : 0;
			textRenderer.drawNumber(g, text, 186, 282, 2);
			// The button uses frame 1 whenever checkCubeUpgrade would refuse: the slot is maxed or
			// the gold is below the cost.
			if (upgradable) {
				if (Storage.getGoldBalance() < ShuffleUtil.getCost(selectedCube, armory.getLevel(selectedCube))) {
					upgradable = false;
				}
			}
			upgradeButton.setPositionX(97);
			upgradeButton.setPositionY(290);
			upgradeButton.paintFrame(g, upgradable ? 0 : 1);
			break;
		case 2:

			arrowLeft.setPositionX(210);
			arrowLeft.setPositionY(220);
			// Each arrow switches to frame 1 at its end of the list, item 0 or item 13.
			arrowLeft.paintFrame(g, getSkillIndex() == 0 ? 1 : 0);
			arrowRight.setPositionX(210);
			arrowRight.setPositionY(220);
			arrowRight.paintFrame(g, getSkillIndex() == 13 ? 1 : 0);

			g.setColor(16478834);
			for (int i = 0; i < 5; i++) {
				// Five icons starting at skillScrollOffset; the maximum offset 9 shows items 9 to
				// 13, within the 14 icons.
				g.drawImage(propImages[skillScrollOffset + i], skillSlotX[i], 213, 0);
			}

			// The selector is centred in the highlighted 22 px slot.
			g.drawImage(selectorImage, skillSlotX[skillSelection] + (22 - selectorImage.getWidth()) / 2, 213 + (22 - selectorImage.getHeight()) / 2, 0);
			g.drawImage(itemTitleImages[getSkillIndex()], 17, 240, 0);

			// The clip shows only the part of the grade image inside x 127 to 326 and y 240 to
			// 339.
			g.setClip(127, 240, 200, 100);
			g.drawImage(gradeImage, 51, 205, 0);
			g.setClip(0, 0, 640, 640);

			text = skillCosts[getSkillIndex()];
			textRenderer.drawNumber(g, text, 182, 242, 2);

			// The buy button uses frame 1 when the item's counter is above zero or the gold is
			// short, the same test as checkSkillUpgrade.
			boolean canBuy = !isUpgraded(getSkillIndex());
			if (canBuy) {
				if (Storage.getGoldBalance() < skillCosts[getSkillIndex()]) {
					canBuy = false;
				}
			}
			buyButton.setPositionX(160);
			buyButton.setPositionY(272);
			buyButton.paintFrame(g, canBuy ? 0 : 1);
			break;
		}

		// The dialog frame is centred at y 175, and the focus image sits on whichever button
		// yesFocused names.
		if (confirmDialogOpen) {
			g.drawImage(promptFrame, Screen.screenWidth / 2, 175, Graphics.VCENTER | Graphics.HCENTER);
			yesButton.setPositionX(leftButtonX);
			yesButton.setPositionY(160 + yesOffsetY);
			yesButton.paintFrame(g, yesPressed ? 1 : 0);
			noButton.setPositionX(rightButtonX);
			noButton.setPositionY(160 + noOffsetY);
			noButton.paintFrame(g, noPressed ? 1 : 0);

			if (yesFocused) {
				g.drawImage(buttonSelectorImage, yesButton.getPositionX(), yesButton.getPositionY(), 0);
			} else {
				g.drawImage(buttonSelectorImage, noButton.getPositionX(), noButton.getPositionY(), 0);
			}
		}
		// Both effect states play lifeUpEffect at one frame per 3 updates and stop when the
		// elapsed updates reach frame count times 3; with 7 frames that is 21 updates after the
		// start.
		switch (effectState) {
		case 1: {
			int tick = 3;
			if (frameCount - effectStartFrame == lifeUpEffect.frameCount * tick) {
				effectState = 0;
			} else
				lifeUpEffect.paintFrame(g, (frameCount - effectStartFrame) / tick % lifeUpEffect.frameCount);
			break;
		}
		case 2: {
			int tick = 3;
			if (frameCount - effectStartFrame == lifeUpEffect.frameCount * tick) {
				effectState = 0;
			} else
				lifeUpEffect.paintFrame(g, (frameCount - effectStartFrame) / tick % lifeUpEffect.frameCount);
			break;
		}
		}

		feeButton.setPositionX(Screen.screenWidth - feeButton.getWidth());
		feeButton.setPositionY(Screen.screenHeight - feeButton.getHeight());
		feeButton.paintFrame(g, feeRequested ? 1 : 0);

		gameButton.setPositionX(0);
		gameButton.setPositionY(Screen.screenHeight - gameButton.getHeight());
		gameButton.paintFrame(g, gameRequested ? 1 : 0);
		// The overlay is drawn last so it covers the whole screen.
		if (subScreenOpen && subScreen != null) {
			subScreen.paint(g);
		}
	}

	/**
	 * Absolute shop item index, 0 to 13, from the visible slot plus the scroll offset.
	 */
	private int getSkillIndex() {
		return skillSelection + skillScrollOffset;
	}

	/**
	 * True while the item's shared counter is above zero, which blocks buying it again.
	 */
	private static boolean isUpgraded(int skillIndex) {
		if (upgradeLevels[skillIndex] > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the dialog only when the slot is not maxed and the gold covers ShuffleUtil.getCost at
	 * its current level; otherwise nothing happens. The gold is checked again when yes takes
	 * effect.
	 */
	private void checkCubeUpgrade() {
		boolean canUpgrade = !armory.isMaxed(selectedCube);
		if (canUpgrade) {
			if (Storage.getGoldBalance() >= ShuffleUtil.getCost(selectedCube, armory.getLevel(selectedCube))) {
				canUpgrade = true;
			} else
				canUpgrade = false;
		} else
			canUpgrade = false;
		if (canUpgrade)
			confirmDialogOpen = true;
	}

	/**
	 * Opens the dialog only when the item's counter is zero and the gold covers its price;
	 * otherwise nothing happens.
	 */
	private void checkSkillUpgrade() {

		boolean canUpgrade;

		if (!isUpgraded(getSkillIndex())) {
			if (Storage.getGoldBalance() >= skillCosts[getSkillIndex()]) {
				canUpgrade = true;
			} else
				canUpgrade = false;
		} else
			canUpgrade = false;
		if (canUpgrade)
			confirmDialogOpen = true;
	}

	/**
	 * Lowers each positive counter by one and leaves zeros alone, so an item bought once becomes
	 * buyable again after a single call.
	 */
	public static void tickCooldowns() {
		for (int i = 0; i < upgradeLevels.length; i++) {
			if (upgradeLevels[i] > 0)
				upgradeLevels[i]--;
		}
	}

	/**
	 * Valid indices are 0 to 13; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static int getUpgradeLevel(int skillIndex) {
		return upgradeLevels[skillIndex];
	}

	/**
	 * Overwrites the shared counter with no range check on the index or the level.
	 */
	public static void setUpgradeLevel(int skillIndex, int level) {
		upgradeLevels[skillIndex] = level;
	}

	/**
	 * Always 14, one counter per shop item.
	 */
	public static int getUpgradeCount() {
		return upgradeLevels.length;
	}

	/**
	 * Adds 3000 to resource 2 in GameStats, the amount also named in the fee message, then writes
	 * the save.
	 */
	public static void applyFee() {

		GameStats.addResource(2, 3000);

		SaveStore.writeSave();
	}
}
