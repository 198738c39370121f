/*
 * Draws a full-screen about page with a centred title, looping scrolling text and a confirm button
 * at the bottom-right. Scrolling advances inside paint, so it only moves while paint is called
 * repeatedly. pointerPressed sets dismissed, which the owner reads.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen {

  private Sprite okButton = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);

  private int scrollY;

  private long lastTickTime;

  private String aboutText = "游戏名称：须弥论剑-真降魔无双\n公司名称：示例软件工作室\n客服电话：000-55501234\n客服邮箱：service@studio.example";

  public boolean dismissed;


  AboutScreen() {
  }


  public final void dispose() {
    this.okButton = null;
  }


  public final void pointerPressed(int x, int y) {
    // The hit box is the button's rectangle as paint places it, 20 px from the right and 10 px
    // from the bottom, widened to the screen's right edge.
    if (x > Screen.screenWidth - this.okButton.getWidth() - 20 && x < Screen.screenWidth && y > Screen.screenHeight - 10 - this.okButton.getHeight()
        && y < Screen.screenHeight - 10) {
      this.dismissed = true;
    }
  }


  public final void paint(Graphics graphics) {
    graphics.setColor(0x3a3a37);
    graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

    graphics.setColor(0xffff);
    graphics.setFont(Screen.font);
    graphics.drawString("游戏关于", Screen.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);

    // advance the scroll at most once every 155 ms
    boolean update = false;
    if (System.currentTimeMillis() - this.lastTickTime > 155) {
      this.lastTickTime = System.currentTimeMillis();
      update = true;
    }

    graphics.setFont(Screen.font);
    // drawText returns the laid-out text height, with scrollY passed as the scroll offset.
    int contentHeight = Screen.drawText(graphics, this.aboutText, 0, 50, Screen.screenWidth, 280, 0xffffff, this.scrollY);
    if (contentHeight > 0) {
      // Scrolls 2 px per 155 ms tick until scrollY reaches contentHeight - 40, then jumps back to
      // -260 to loop; e.g. with contentHeight 140 the jump happens at 100.
      if (this.scrollY < contentHeight - 40) {
        if (update) {
          this.scrollY += 2;
        }
      }
      else {
        this.scrollY = -260;
      }
    }
    else {
      this.scrollY = 0;
    }

    this.okButton.setPositionX(Screen.screenWidth - this.okButton.getWidth() - 20);
    this.okButton.setPositionY(Screen.screenHeight - 10 - this.okButton.getHeight());
    this.okButton.paintFrame(graphics, 0);
  }
}
