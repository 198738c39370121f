/*
 * Shows a full-screen loading scene: a black background, one randomly picked tip and a progress
 * bar along the bottom. The constructor makes the new instance the engine's current scene, so
 * creating it is enough to display it. Callers then call advance once per unit of work, and paint
 * scales the bar from progress against maxProgress. The input and lifecycle callbacks do nothing,
 * so the screen cannot be dismissed by the player.
 */
package com.fenrivio.game1110;

import game.engine.Engine;
import game.engine.Scene;

import javax.microedition.lcdui.Graphics;

/**
 * 全屏加载画面：黑底、随机提示文字和底部进度条。
 */
public final class LoadingScreen2 implements Scene {

    private int maxProgress;
    private int progress;
    private int tipIndex;

    private static String[] tips = new String[] {
    		//角色秘籍
    		"花轻扬独门绝技：怒意狂击\n每次发动普通攻击都会额外增加少量杀气",
    		"花思语独门绝技：花语酥心\n对手的反击无法造成伤害",
    		"蓝泪儿独门绝技：垂露回春\n血量降到35%以下时每回合自动恢复少许生命值",    		
    		"白幽独门绝技：太极无极\n每次发动防御都会额外获得反击效果",
    		"剑灵独门绝技：人剑合一\n每次发动普通攻击都将额外进行一次法术攻击",
    		"玄骨魂尊独门绝技：幽冥重生\n死亡时可复活一次并且恢复最大血量的20%",
            "合欢宗主独门绝技：采阳补阴\n法术攻击拥有吸血效果" ,
    		"魔宗宗主独门绝技：法力无边\n每次发动法术攻击都将额外造成一次伤害" ,  
            //孤明河技能
    		"孤明河独门绝技：横扫六合\n必杀技造成的伤害加倍",
            
    		//赛龙舟技能
            "龙神独门绝技：七星轮回\n每回合随机发动七种玉石效果中的一种",
    		//游戏技巧
            "优先消除四个或五个匹配的玉石能在战斗中占得先机",
    		"使用金元强化角色的能力是过关斩将的关键",
    		"商店的道具能暂时大幅提高你的战斗能力，突破极限",
    		"每个人物都拥有不同的独门绝技，注意选择不同的策略",
    		"防御和反击效果是不能叠加的，只取最高的数值",
    		"防御效果最高100%，反击效果无上限，杀气槽有10格",
    		"反击效果在受到主动攻击时才发动，视对方的威力大小决定伤害",
    		"防御效果在受到主动攻击时才发动，不能防御对手的反击",
    		"杀气蓄满时能释放强力必杀技，可是要小心被敌人防御或反击哦",
    		"真气消耗很大时，切记补充真气，以免无法行动",
    		//打广告
    		"了解更多游戏背景故事敬请关注“降魔之剑-仙尊劫”",
            "体验更多精彩游戏敬请期待“降魔之剑2-轮回劫”"
    	};;

   
    public LoadingScreen2() {
        this(100);
    }

    /**
     * @param maxProgress
     *            总工作量上限；非法时退化为 100。
     */
    public LoadingScreen2(int maxProgress) {
        if (maxProgress <= 0) {
            maxProgress = 100;
        }
        this.maxProgress = maxProgress;
        this.progress = 0;
        // The tip is chosen once per screen, so the same text stays up for the whole load instead
        // of changing on every repaint.
        this.tipIndex=Screen.random(0, tips.length);
        Engine.instance.setScene(this);
    }

    /**
     * 增加进度并重绘。达到上限后忽略多余调用，避免进度条爆表。
     */
    public void advance() {
        // Progress is capped at maxProgress, but a repaint is still requested on every call.
        if (progress < maxProgress) {
            progress++;
        }
        Engine.instance.repaint();
    }

    public void onShow() {
    }

    public void update() {
    }

    public void keyPressed(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void paint(javax.microedition.lcdui.Graphics g) {
        // 黑底铺满全屏
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setFont(Screen.font);
        int leftRight=10;
        int bottomTopPadding=40;
        int height=130;
        int colorText=0xffffff;
        int scroll=0;
        int textPadding=8;
        // Tips appear only for loads with more than 9 steps, such as the default of 100; a 5-step
        // load shows just the bar.
        if(maxProgress>9) {//进度上限大于9时才显示提示
        	// The text box is 130 px tall and ends 56 px above the bottom edge (top = screenHeight
        	// - 16 - 40 - 130), with a 10 px margin on each side.
        	Screen.drawText(g, tips[tipIndex], leftRight, Screen.screenHeight-textPadding*2-bottomTopPadding-height, Screen.screenWidth-2*leftRight, height, colorText, scroll);
        }
        

        int barH = 6;
        // The percentage is computed first with integer division, e.g. progress 1 of 3 gives 33,
        // so on a 240 px screen the bar is 240 * 33 / 100 = 79 px; the full width is reached only
        // when progress equals maxProgress.
        int barWidth = Screen.screenWidth * (progress * 100 / maxProgress) / 100;
        g.setColor(colorText);
        g.fillRect(0, Screen.screenHeight - 16, barWidth, barH);
    }
}
