/*
 * Runs the start-up sequence as a scene: up to three logo images in turn, each for just over 2345
 * ms, then a sound choice screen that waits for a key or touch, then a switch to MainScreen. The
 * stage field drives everything: paint picks what to draw from it, update advances it on a timer,
 * and the input methods move it from 3 to 4. The switch itself happens in the next update after
 * the choice, so input only sets the stage, and update drops the images before handing over to the
 * new scene.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen
    implements game.engine.Scene
{

    /**
     * Every image is loaded here, and stage 0 starts at once with its timer counted from
     * construction.
     */
    public LogoScreen()
    {
        stage = 0;
        startTime = System.currentTimeMillis();
        gameLogo = Screen.loadImage("logo/gameLogo");
        soundAskYes = Screen.loadImage("logo/soundAsk_02");
        soundAskNo = Screen.loadImage("logo/soundAsk_04");
        logoImages = new Image[3];
        logoImages[0] = Screen.loadImage("logo/qqGameLogo");
        logoImages[1] = Screen.loadImage("logo/sp");
        logoImages[2] = Screen.loadImage("logo/cp");
    }

    public final void paint(Graphics g)
    {
        // Stages 0 to 2 fill a background and center logoImages[stage]; stage 3 draws the sound
        // choice; stage 4 has no case, so nothing is drawn while the switch is pending.
        switch(stage)
        {
        case 0:
            g.setColor(0xff9001);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            if(logoImages[stage] != null)
                g.drawImage(logoImages[stage], (Screen.screenWidth - logoImages[stage].getWidth()) / 2, (Screen.screenHeight - logoImages[stage].getHeight()) / 2, 0);
            break;

        case 1:
            g.setColor(0xffffff);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            if(logoImages[stage] != null)
                g.drawImage(logoImages[stage], (Screen.screenWidth - logoImages[stage].getWidth()) / 2, (Screen.screenHeight - logoImages[stage].getHeight()) / 2, 0);
            break;

        case 2:
            g.setColor(0xffffff);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            if(logoImages[stage] != null)
                g.drawImage(logoImages[stage], (Screen.screenWidth - logoImages[stage].getWidth()) / 2, (Screen.screenHeight - logoImages[stage].getHeight()) / 2, 0);
            break;

        case 3:
            g.setColor(0x000000);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            // The game logo sits 20 px from the top, the text 70 px above the bottom, and the two
            // choice images are anchored to the bottom-left and bottom-right corners.
            if(gameLogo != null)
                g.drawImage(gameLogo, (Screen.screenWidth - gameLogo.getWidth()) / 2, 20, 0);
            g.setColor(0xffffff);
            g.drawString("B\u1EA1n c\u00F3 mu\u1ed1n m\u1edf nh\u1EA1c ?", Screen.screenWidth / 2, Screen.screenHeight - 70, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(soundAskYes, 0, Screen.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(soundAskNo, Screen.screenWidth, Screen.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
    }

    public final void update()
    {
        // Stage 4 is reached only through keyPressed or pointerPressed; the image references are
        // nulled before the new scene is set, so this screen keeps none of them.
        if(stage == 4)
        {
            gameLogo = null;
            soundAskYes = null;
            soundAskNo = null;
            logoImages[0] = null;
            logoImages[1] = null;
            logoImages[2] = null;
            logoImages = null;
            game.engine.Engine.instance.setScene(new MainScreen());
            return;
        }
        // Stage 3 is excluded, so the sound choice never times out. Example: with all three logos
        // loaded, stages 0, 1 and 2 each last just over 2345 ms, and the third advance lands on 3,
        // which stays until input.
        if(stage < 3 && System.currentTimeMillis() - startTime > 2345L)
        {
            startTime = System.currentTimeMillis();
            stage++;
            // If logos 1 and 2 are both null, the loop runs past them and leaves stage at 3 (the
            // array length), going straight to the sound choice; logo 0 is not checked, because
            // this skip only follows an advance.
            if(stage < logoImages.length)
            {
                // Skip logos whose image could not be loaded
                for(; stage < logoImages.length; stage++)
                    if(logoImages[stage] != null)
                        return;

            }
        }
    }

    public final void keyPressed(int keyCode)
    {
        // Key code -6 turns all sound on and -7 turns it off; other keys, and any key before stage
        // 3, are ignored.
        if(stage == 3)
            if(keyCode == -6)
            {
                SoundPlayer.enableAllSound();
                stage = 4;
            } else
            if(keyCode == -7)
            {
                SoundPlayer.disableAllSound();
                stage = 4;
            }
    }

    public final void pointerReleased(int x, int y)
    {
    }

    public final void pointerPressed(int x, int y)
    {
        // The touch zones are fixed pixels, not scaled to screen size: a press left of x 50 or
        // right of x 200, with y from 281 to 320, picks on or off.
        if(stage == 3)
            if(x < 50 && y > 280 && y <= 320)
            {
                SoundPlayer.enableAllSound();
                stage = 4;
            } else
            if(x > 200 && y > 280 && y <= 320)
            {
                SoundPlayer.disableAllSound();
                stage = 4;
            }
    }

    private int stage;
    private long startTime;
    private Image gameLogo;
    private Image soundAskYes;
    private Image soundAskNo;
    private Image logoImages[];
}
