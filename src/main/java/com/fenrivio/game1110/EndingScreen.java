package com.fenrivio.game1110;

import game.engine.Engine;
import game.engine.Scene;

import javax.microedition.lcdui.Graphics;

/**
 * Shown after the ninth fight is won: the player's fighter on a stage over the closing words,
 * which scroll when they do not fit. Fire, a soft key or a tap on the OK button goes back to the
 * title menu; the change happens on the next update, as the battle's exit does.
 */
public final class EndingScreen implements Scene {
	private static final int TEXT_COLOR = 0xFFF4CF;

	private StageBackground background;
	private BattleRole fighter;
	private Sprite okButton;
	private String text;
	private int scroll;
	/** How far the text is taller than its box, from the last paint. */
	private int maxScroll;
	private int tick;
	private boolean leaving;

	public EndingScreen() {
		this.background = new StageBackground();
		this.okButton = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);
		this.okButton.setPositionX((Screen.screenWidth - this.okButton.getWidth()) / 2);
		this.okButton.setPositionY(Screen.screenHeight - 10 - this.okButton.getHeight());
	}

	/**
	 * Takes over the battle's player fighter. handleInput puts it back on its ground line, wherever
	 * its last action left it.
	 */
	public final void setFighter(BattleRole fighter) {
		this.fighter = fighter;
		fighter.handleInput(0);
		this.text = "恭喜通关！\n" + BattleRole.characterNames[fighter.roleId]
				+ "历经九场恶战，击败了所有的对手，从此名扬天下。\n选择其他角色开始新的游戏，体验不同的独门绝技吧！";
	}

	public final void update() {
		if (this.leaving) {
			Engine.instance.clear();
			this.fighter.release();
			this.fighter = null;
			this.background = null;
			this.okButton = null;
			Engine.instance.setScene(new MainScreen());
			return;
		}
		this.fighter.update();
		// The text moves up a pixel every third update until its end is in the box.
		if (++this.tick % 3 == 0 && this.scroll < this.maxScroll) {
			this.scroll++;
		}
	}

	public final void paint(Graphics g) {
		if (!Engine.instance.isReady()) {
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		this.background.paint(g);
		this.fighter.draw(g);
		int top = this.background.getTop() + 8;
		g.setFont(Screen.font);
		int height = this.okButton.getY() - 8 - top;
		this.maxScroll = Screen.drawText(g, this.text, 12, top, Screen.screenWidth - 24, height, TEXT_COLOR, this.scroll)
				- height;
		this.okButton.paintFrame(g, 0);
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			case -5:
			case -6:
			case -7:
				this.leaving = true;
				break;
			default:
				break;
		}
	}

	public final void pointerPressed(int x, int y) {
		if (this.okButton.contains(x, y)) {
			this.leaving = true;
		}
	}
}
