/*
 * Shows up to three partner logos on white, each for a bit over two seconds, then a black page
 * with the game logo and a sound prompt. The player's answer sets the sound options and moves the
 * engine to the main screen. stage numbers the pages: 0 to 2 are the partner logos, 3 waits for
 * the sound answer, and at 4 the next update frees every image and replaces the scene. update
 * advances pages by time and paint draws the current page, and only key or pointer input leaves
 * stage 3.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements game.engine.Scene {
    private long startTime;
    private int stage;
    private Image logo;
    private Image soundPrompt;
    private Image[] partnerLogos;

    public SplashScreen() {
        this.stage = 0;
        this.startTime = System.currentTimeMillis();
        this.logo = Screen.loadImage("logo/gameLogo");
        this.soundPrompt = Screen.loadImage("logo/soundAsk");
        this.partnerLogos = new Image[3];
        this.partnerLogos[0] = Screen.loadImage("logo/qqGameLogo");
        this.partnerLogos[1] = Screen.loadImage("logo/sp");
        this.partnerLogos[2] = Screen.loadImage("logo/cp");
    }

    public final void update() {
        // Stage 4 is reached only through input at stage 3; the images are dropped before the
        // scene is replaced.
        if (this.stage == 4) {
            this.logo = null;
            this.soundPrompt = null;
            this.partnerLogos[0] = null;
            this.partnerLogos[1] = null;
            this.partnerLogos[2] = null;
            this.partnerLogos = null;
            game.engine.Engine.instance.setScene(new MainScreen());
        } else if (this.stage < 3 && System.currentTimeMillis() - this.startTime > 2345L) {
            this.startTime = System.currentTimeMillis();
            ++this.stage;
            // Pages whose logo failed to load are skipped: with logos 1 and 2 null, the stage goes
            // from 0 straight to 3.
            if (this.stage < this.partnerLogos.length) {
                do {
                    if (this.partnerLogos[this.stage] != null) {
                        return;
                    }

                    ++this.stage;
                } while(this.stage < this.partnerLogos.length);
            }
        }

    }

    public final void paint(Graphics graphics) {
        // Cases 0 to 2 all draw a white screen with that stage's partner logo centred on it.
        switch (this.stage) {
            case 1:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                if (this.partnerLogos[this.stage] != null) {
                    graphics.drawImage(this.partnerLogos[this.stage],
                        (Screen.screenWidth - this.partnerLogos[this.stage].getWidth()) / 2,
                        (Screen.screenHeight - this.partnerLogos[this.stage].getHeight()) / 2, 0);
                }
                break;
            case 0:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                if (this.partnerLogos[this.stage] != null) {
                    graphics.drawImage(this.partnerLogos[this.stage],
                        (Screen.screenWidth - this.partnerLogos[this.stage].getWidth()) / 2,
                        (Screen.screenHeight - this.partnerLogos[this.stage].getHeight()) / 2, 0);
                }
                break;
            case 2:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                if (this.partnerLogos[this.stage] != null) {
                    graphics.drawImage(this.partnerLogos[this.stage],
                        (Screen.screenWidth - this.partnerLogos[this.stage].getWidth()) / 2,
                        (Screen.screenHeight - this.partnerLogos[this.stage].getHeight()) / 2, 0);
                }
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                if (this.logo != null) {
                    // The game logo is centred horizontally, 20 pixels from the top.
                    graphics.drawImage(this.logo, (Screen.screenWidth - this.logo.getWidth()) / 2, 20, 0);
                }

                // The prompt is anchored by its bottom centre to the middle of the screen's bottom
                // edge.
                graphics.drawImage(this.soundPrompt, Screen.screenWidth / 2, Screen.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }

    }

    public final void keyPressed(int keyCode) {
        if (this.stage == 3) {
            // Key code -6 enables all sound and -7 disables it; both save the choice and end the
            // splash.
            if (keyCode == -6) {
                SoundManager.enableAll();
                this.stage = 4;
            } else if (keyCode == -7) {
                SoundManager.disableAll();
                this.stage = 4;
            }
        }

    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerPressed(int x, int y) {
        if (this.stage == 3) {
            // Touch targets lie in the band with y above 280 and up to 320. x below 50 enables
            // sound and x above 200 disables it, and other taps are ignored.
            if (x < 50 && y > 280 && y <= 320) {
                SoundManager.enableAll();
                this.stage = 4;
            } else if (x > 200 && y > 280 && y <= 320) {
                SoundManager.disableAll();
                this.stage = 4;
            }
        }

    }
}
