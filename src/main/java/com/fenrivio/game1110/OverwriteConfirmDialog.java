/*
 * Asks whether to overwrite an existing save, with a yes sprite at the bottom left and a no sprite
 * at the bottom right. Soft keys or taps set choice, raise chosen and play a sound, and the caller
 * polls chosen and getChoice. paint draws the message through Dialog.instance when one exists,
 * otherwise with its own auto-scrolling text, and then positions both buttons.
 */
package com.fenrivio.game1110;


import javax.microedition.lcdui.Graphics;

/**
 * 覆盖存档
 */
public final class OverwriteConfirmDialog {
    private Sprite yesButton;
    private Sprite noButton;

    private String message;
    private int choice = 0;
    public boolean chosen = false;

    private long lastScrollTime;
    private int scrollOffset;

    public OverwriteConfirmDialog() {
        yesButton = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);
        noButton = new Sprite(Screen.loadImage("ui/button_no"), 2, null, true, false);
        message = "是否覆盖存档?\n  确定则覆盖存档,该角色在游戏中获得的金元将归零，取消则继续此角色的游戏\n";
    }

    /**
     * After this, paint and onPointerPressed must not be called, since both read the button sizes.
     */
    public void releaseButtons() {
        yesButton = null;
        noButton = null;
    }

    public int getChoice() {
        return choice;
    }



    public void onShow() {
    }

    public void onKeyPressed(int keyCode) {
    	// -7 / -6：软键
    	switch (keyCode) {
		// Key -7 gives choice 0 and key -6 gives choice 1, which is the same mapping as tapping
		// the right and the left button.
		case -7:
			choice = 0;
			chosen = true;
			SoundManager.playSfx(2);
			break;
		case -6:
			choice = 1;
			chosen = true;
			SoundManager.playSfx(2);
			break;
		}
    }

    public void onPointerPressed(int x, int y) {
    		// A tap counts when x lies strictly inside the button width and y falls within the
    		// button height plus 10 px above the bottom edge.
    		if (x > 0 && x < yesButton.getWidth()
						&& y > Screen.screenHeight
								- yesButton.getHeight() - 10 && y < Screen.screenHeight) {
					choice = 1;
					chosen = true;
					SoundManager.playSfx(2);
			} else if (x > Screen.screenWidth
					- noButton.getWidth()
					&& x < Screen.screenWidth
					&& y > Screen.screenHeight
							- noButton.getHeight() - 10 && y < Screen.screenHeight) {
				choice = 0;
				chosen = true;
				SoundManager.playSfx(2);
			}
    }

    public void paint(Graphics g) {
        if (Dialog.instance != null) {
            Dialog.instance.drawTip(g, message);
        }
        else{
        // 先铺黑底：从 UI 面板区域开始画黑矩形。 
        g.setColor(0x000000);
        g.fillRect(0, GameConfig.panelY, Screen.screenWidth, Screen.screenHeight);

        // 使用统一字体绘制消息文本，居中排版。
        g.setFont(Screen.font);
        int textWidth = Screen.screenWidth - 40;
        // The text is centred with a 20 px margin on each side, starts 70 px from the top in a 300
        // px box, and is shifted by scrollOffset.
        int cachedTextHeight = Screen.drawText(g, message, (Screen.screenWidth - textWidth) / 2, 70, textWidth, 300, 0xfff8cf, scrollOffset);
        
        if(cachedTextHeight>0){
        	// The text scrolls 2 px at most once per 135 ms; after the offset reaches the text
        	// height minus 40, it jumps to -290 and scrolls again.
        	if(scrollOffset<cachedTextHeight-40){
        	    long delta = System.currentTimeMillis() - lastScrollTime;
		        if (delta > 135) {
		            lastScrollTime = System.currentTimeMillis();
		            scrollOffset += 2;
		        }
        	}else{
        		scrollOffset=-290;
        	}
        }else{
        	// When drawText reports a height of zero or less, the scroll offset is reset to 0.
        	scrollOffset=0;
        }
        }
       
        // The buttons are repositioned on every paint so that they stay aligned to the current
        // screen edges.
        int buttonY = 0;
        int baseY = Screen.screenHeight;
        buttonY = baseY - yesButton.getHeight();
        yesButton.setPositionX(0);
        yesButton.setPositionY(buttonY);
        yesButton.paintFrame(g, 0);

        buttonY = baseY - noButton.getHeight();
        noButton.setPositionX(Screen.screenWidth - noButton.getWidth());
        noButton.setPositionY(buttonY);
        noButton.paintFrame(g, 0);
    }

    public void onPointerReleased(int x, int y) {
    }

}
