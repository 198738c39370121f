package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

/**
 * The help overlay, drawn over the screen that opened it: pages of text, and in the battle help
 * the gems and special cubes beside what they do. Modes: 0 the role choice tutorial, 1 the battle
 * tutorial, 2 the role screen tutorial, 3 help from the main menu, 4 help from the battle menu.
 * Fire or the left soft key turns the page and closes the last one, the right soft key closes at
 * once, left and right turn the pages, up and down scroll a page that does not fit. A tap on the
 * left arrow goes back a page and any other tap goes on. The owner polls finished, then calls
 * release().
 */
public final class LoadingScreen {
	/**
	 * The mode of the overlay being built; Item reads it to know whether the cube images are
	 * already loaded (1 and 4: a battle is on), must be loaded (3) or are not shown. -1 when no
	 * overlay is being shown.
	 */
	static int state = -1;

	private static final String[] roleChoiceTitles = { "选择角色", "挑战" };
	private static final String[] roleChoicePages = {
			"用方向键挑选角色，按确定键选定；也可以直接点击角色头像。尚未解锁的角色不能选用，选中时会显示解锁的条件。",
			"选定角色后将依次挑战九名对手。对战前可以查看对手的信息；赢过一场之后，还能与打败过的对手试练来赚取金元。每名角色都有自己的独门绝技，注意选择不同的策略。" };

	private static final String[] roleScreenTitles = { "强化", "商店" };
	private static final String[] roleScreenPages = {
			"在强化页面花费金元提升角色的生命、真气、防御、攻击、法术、反击和杀气七项属性。金元来自战斗中消除的星星玉石和战斗结束时的评价。",
			"在商店页面购买的道具会在下一场战斗中大幅提高你的能力。准备好后选择战斗，挑战下一名对手。" };

	private static final String[] battleTitles = { "玩法", "玉石", "特殊效果", "操作" };
	/** The second page is the gem list, drawn from the items instead of a text. */
	private static final String[] battlePages = {
			"交换相邻的两颗玉石，使三颗或更多相同的玉石横向或纵向连成一线，就能消除它们并发动玉石的效果。双方轮流行动，每回合限时20秒，先把对手的生命打到零的一方获胜。",
			null,
			"四颗连成一线：获得额外的回合。\n十字或L形：生成炸弹，稍后爆炸消除周围一圈玉石。\n五颗连成一线：生成雷电，与相邻的玉石交换后消除全场同色的玉石。\n带星星的玉石：消除时获得金元。",
			"方向键移动光标，确定键选中玉石，再按方向键与相邻的玉石交换；也可以直接点击两颗相邻的玉石。按左右软键或点击屏幕下方两角打开战斗菜单。" };

	/** What each gem and special cube does, by item type; the name comes first. */
	private static final String[] itemTexts = { "恢复生命", "恢复真气", "消耗真气发动普通攻击", "消耗真气发动法术攻击",
			"积累杀气，满10格时发动必杀技", "受到攻击时反击对手", "减少受到的伤害", "炸弹：十字或L形消除时生成，爆炸消除周围一圈玉石",
			"雷电：五颗连成一线时生成，与相邻玉石交换后消除全场同色玉石" };

	/** Item types shown under the first and the third battle page. */
	private static final int[][] pictures = { { 0, 9, 2 }, null, { 7, 8, 11 }, null };

	private static final int BORDER_COLOR = 0xC8A040;
	private static final int PANEL_COLOR = 0x201810;
	private static final int TITLE_COLOR = 0xFFE070;
	private static final int TEXT_COLOR = 0xFFF4CF;

	public boolean finished;

	private int mode;
	private String[] titles;
	private String[] pages;
	private int page;
	private int scroll;
	/** How far the current page is taller than its box, from the last paint. */
	private int maxScroll;
	private int tick;
	/** By type: the seven gems, bomb, thunder, move arrow, selector, star. Only in modes 1, 3, 4. */
	private Item[] items;
	private Sprite okButton;
	private Sprite arrowLeft;
	private Sprite arrowRight;

	public LoadingScreen(int mode) {
		this.mode = mode;
		state = mode;
		switch (mode) {
			case 0:
				this.titles = roleChoiceTitles;
				this.pages = roleChoicePages;
				break;
			case 2:
				this.titles = roleScreenTitles;
				this.pages = roleScreenPages;
				break;
			default:
				this.titles = battleTitles;
				this.pages = battlePages;
				this.items = new Item[12];
				for (int i = 0; i < this.items.length; i++) {
					this.items[i] = new Item(i);
				}
				break;
		}
		this.okButton = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);
		this.arrowLeft = new Sprite(Sprite.loadImage("arrow_left"));
		this.arrowRight = new Sprite(Sprite.loadImage("arrow_right"));
		int buttonY = Screen.screenHeight - 14 - this.okButton.getHeight();
		this.okButton.setPositionX((Screen.screenWidth - this.okButton.getWidth()) / 2);
		this.okButton.setPositionY(buttonY);
		this.arrowLeft.setPositionX(16);
		this.arrowLeft.setPositionY(buttonY + (this.okButton.getHeight() - this.arrowLeft.getHeight()) / 2);
		this.arrowRight.setPositionX(Screen.screenWidth - 16 - this.arrowRight.getWidth());
		this.arrowRight.setPositionY(buttonY + (this.okButton.getHeight() - this.arrowRight.getHeight()) / 2);
		open();
	}

	/**
	 * No overlay is being built any more; later Items show no preview.
	 */
	public static void reset() {
		state = -1;
	}

	/**
	 * Shows the overlay again from its first page.
	 */
	public final void open() {
		this.finished = false;
		this.page = 0;
		this.scroll = 0;
		this.maxScroll = 0;
	}

	public final void release() {
		this.items = null;
		this.okButton = null;
		this.arrowLeft = null;
		this.arrowRight = null;
	}

	/** The special cubes play their animations, a frame every third update. */
	public final void update() {
		this.tick++;
		if (this.items != null && this.tick % 3 == 0) {
			for (int i = 7; i < this.items.length; i++) {
				Sprite sprite = this.items[i].sprite;
				if (sprite != null && sprite.getFrameCount() > 1) {
					sprite.nextFrame();
				}
			}
		}
	}

	private void turnPage(int step) {
		int next = this.page + step;
		if (next >= this.pages.length) {
			this.finished = true;
		} else if (next >= 0) {
			this.page = next;
			this.scroll = 0;
			this.maxScroll = 0;
		}
	}

	public final void keyPressed(int key) {
		switch (key) {
			case -5:
			case -6:
				turnPage(1);
				break;
			case -7:
				this.finished = true;
				break;
			case -3:
				turnPage(-1);
				break;
			case -4:
				if (this.page < this.pages.length - 1) {
					turnPage(1);
				}
				break;
			case -1:
				this.scroll = Math.max(this.scroll - Screen.fontHeight, 0);
				break;
			case -2:
				this.scroll = Math.min(this.scroll + Screen.fontHeight, this.maxScroll);
				break;
			default:
				break;
		}
	}

	public final void pointerPressed(int x, int y) {
		if (this.page > 0 && this.arrowLeft.contains(x, y)) {
			turnPage(-1);
		} else {
			turnPage(1);
		}
	}

	public final void paint(Graphics g) {
		int width = Screen.screenWidth;
		int height = Screen.screenHeight;
		g.setColor(PANEL_COLOR);
		g.fillRect(4, 4, width - 8, height - 8);
		g.setColor(BORDER_COLOR);
		g.drawRect(4, 4, width - 9, height - 9);
		g.drawRect(6, 6, width - 13, height - 13);
		g.setFont(Screen.font);
		g.setColor(TITLE_COLOR);
		g.drawString(this.titles[this.page], width / 2, 12, Graphics.TOP | Graphics.HCENTER);
		g.setColor(TEXT_COLOR);
		g.drawString((this.page + 1) + "/" + this.pages.length, width - 14, 12, Graphics.TOP | Graphics.RIGHT);

		int boxX = 14;
		int boxY = 16 + Screen.fontHeight;
		int boxWidth = width - 28;
		int boxHeight = this.okButton.getY() - 8 - boxY;
		int[] picture = this.items != null ? pictures[this.page] : null;
		if (picture != null) {
			int pictureHeight = this.items[picture[0]].sprite.getHeight() + 8;
			boxHeight -= pictureHeight;
			paintPicture(g, picture, boxY + boxHeight + pictureHeight / 2);
		}
		if (this.pages[this.page] != null) {
			this.maxScroll = Math.max(0, Screen.drawText(g, this.pages[this.page], boxX, boxY, boxWidth, boxHeight,
					TEXT_COLOR, this.scroll) - boxHeight);
		} else {
			this.maxScroll = Math.max(0, paintItemList(g, boxX, boxY, boxWidth, boxHeight));
		}

		this.okButton.paintFrame(g, 0);
		if (this.page > 0) {
			this.arrowLeft.paint(g);
		}
		if (this.page < this.pages.length - 1) {
			this.arrowRight.paint(g);
		}
	}

	/**
	 * A row of item sprites centred on the screen at centreY; a selector is drawn over the first
	 * when it is a gem.
	 */
	private void paintPicture(Graphics g, int[] types, int centreY) {
		int gap = 8;
		int total = -gap;
		for (int i = 0; i < types.length; i++) {
			total += this.items[types[i]].sprite.getWidth() + gap;
		}
		int x = (Screen.screenWidth - total) / 2;
		for (int i = 0; i < types.length; i++) {
			Item item = this.items[types[i]];
			paintItem(g, item, x, centreY - item.sprite.getHeight() / 2);
			if (i == 0 && item.itemType < 7) {
				Sprite selector = this.items[10].sprite;
				selector.setPositionX(x + (item.sprite.getWidth() - selector.getWidth()) / 2);
				selector.setPositionY(centreY - selector.getHeight() / 2);
				selector.paint(g);
			}
			x += item.sprite.getWidth() + gap;
		}
	}

	private void paintItem(Graphics g, Item item, int x, int y) {
		item.sprite.setPositionX(x);
		item.sprite.setPositionY(y);
		if (item.itemType < 7) {
			// The resting gem frame, as on the board.
			item.sprite.paintFrame(g, 1);
		} else {
			item.sprite.paint(g);
		}
	}

	/**
	 * The gems and the bomb and thunder cubes, each in rows as many as its weight: the sprite, then
	 * its name and what it does. Returns how far the list is taller than the box.
	 */
	private int paintItemList(Graphics g, int x, int y, int width, int height) {
		int rowHeight = Math.max(Screen.fontHeight, this.items[0].sprite.getHeight()) + 4;
		int textX = x + this.items[7].sprite.getWidth() + 6;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, width, height);
		int rowY = y - this.scroll;
		for (int i = 0; i < this.items.length; i++) {
			Item item = this.items[i];
			if (item.weight == 0) {
				continue;
			}
			int itemHeight = item.weight * rowHeight;
			paintItem(g, item, x, rowY + (itemHeight - item.sprite.getHeight()) / 2);
			String text = i < Cube.attributeNames.length ? Cube.attributeNames[i] + "：" + itemTexts[i] : itemTexts[i];
			Screen.drawText(g, text, textX, rowY + 2, x + width - textX, itemHeight - 2, TEXT_COLOR, 0);
			rowY += itemHeight;
		}
		g.setClip(clipX, clipY, clipW, clipH);
		return rowY + this.scroll - y - height;
	}
}
