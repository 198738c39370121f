/*
 * Settings panel with two selectable rows: row 0 sets the volume through a slider and arrow zones,
 * and row 1 turns sound effects on or off through close and open buttons. Keys and taps change the
 * selection and call SoundManager directly. Exit keys or the OK button set closed and save
 * settings, and the owner polls closed and then calls dispose. The in-game variant borrows its
 * music sprite from BattleScreen and draws no backdrop of its own.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsMenu
{
    private Sprite okButton;
    private Sprite musicToggle;
    private Sprite soundToggle;
    private Sprite openButton;
    private Sprite closeButton;
    private Sprite volumeSlider;
    private Sprite arrowLeft;
    private Sprite arrowRight;

    /** Frame image for the main-screen presentation (drawn centered at y=210). */
    private Image frameImage;

    /**
     * These layout values are static, so each new menu overwrites them; pointerPressed reads them
     * back for its hit tests.
     */
    private static int buttonX;
    private static int buttonY;
    private static int arrowLeftX;
    private static int arrowRightX;
    private static int sliderX;
    private static int rowY;
    private static int lowerRowY;
    private static int margin;

    /**
     * Polled by the owner, which then calls dispose; once set, all key and pointer input is
     * ignored.
     */
    public boolean closed;
    /**
     * 0 selects the volume row, 1 the effects on/off row.
     */
    private int selection;
    private boolean inGame;
    /**
     * 1 when effects are on. It starts from SoundManager.effectsEnabled and is kept in step with
     * every mute or unmute call made here.
     */
    private int effectsOn;

    OptionsMenu(boolean inGame)
    {
        this.inGame = inGame;
        this.okButton = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);

        if (this.inGame) {
            // In-game: reuse the existing battle menu sprite
            this.musicToggle = BattleScreen.instance.getMenuButtons()[1];
        } else {
            this.musicToggle = new Sprite(Screen.loadImage("gamemenu/gamemenu_music"), 2, null, true, false);
        }

        this.soundToggle = new Sprite(Screen.loadImage("gamemenu/gamemenu_sound"), 2, null, true, false);
        this.openButton = new Sprite(Screen.loadImage("gamemenu/gamemenu_open"), 2, null, true, false);
        this.closeButton = new Sprite(Screen.loadImage("gamemenu/gamemenu_close"), 2, null, true, false);
        this.volumeSlider = new Sprite(Screen.loadImage("gamemenu/gamemenu_volume"), 4, null, true, false);

        if (!this.inGame) {
            // Only the main-screen variant paints a full backdrop and frame.
            this.frameImage = Screen.loadImage("gamemenu/gamemenu_bg_frame");
        }

        this.arrowLeft = new Sprite(Sprite.loadImage("arrow_left"));
        this.arrowRight = new Sprite(Sprite.loadImage("arrow_right"));
        margin = 5; // Pixels

        // Horizontal layout: toggle, left arrow area, slider, right arrow area
        arrowLeftX = margin + this.soundToggle.getWidth() + margin;
        // Each arrow zone is 34 px wide. Example: with a 60 px toggle and a 100 px slider,
        // arrowLeftX = 70, sliderX = 104 and arrowRightX = 204.
        sliderX = arrowLeftX + 34;
        arrowRightX = sliderX + this.volumeSlider.getWidth();

        // 2 rows
        rowY = 170;         // Row Y
        lowerRowY = rowY + 60;   // Bottom row Y

        // Row 1: music toggle + slider + arrows (same Y)
        this.arrowLeft.setPositionX(arrowLeftX + 17 - this.arrowLeft.getWidth() / 2);
        this.arrowLeft.setPositionY(rowY + this.soundToggle.getHeight() / 2 - this.arrowLeft.getHeight() / 2);

        this.arrowRight.setPositionX(arrowRightX + 17 - this.arrowLeft.getWidth() / 2);
        this.arrowRight.setPositionY(this.arrowLeft.getPositionY());

        this.volumeSlider.setPositionX(sliderX);
        this.volumeSlider.setPositionY(rowY);

        this.musicToggle.setPositionX(margin);
        this.musicToggle.setPositionY(rowY);

        this.soundToggle.setPositionX(margin);
        this.soundToggle.setPositionY(lowerRowY);

        // Row 2: on/off buttons aligned with slider
        this.closeButton.setPositionX(sliderX);
        // Close starts at the slider's left edge and open ends at its right edge. Their Y is set
        // to lowerRowY in paint and pointerPressed, not here.
        this.openButton.setPositionX(arrowRightX - this.openButton.getWidth());

        if (this.inGame) {
            // OK button centered near bottom
            buttonX = (Screen.screenWidth - this.okButton.getWidth()) / 2;
            buttonY = Screen.screenHeight - 50;
            this.okButton.setPositionX(buttonX);
            this.okButton.setPositionY(buttonY);
        } else {
            // In the main-screen variant the OK button sits bottom-left, at x 20 and 10 px above
            // the bottom, the same place MainScreen draws its yes button; buttonX and buttonY are
            // computed but not applied to the sprite.
            buttonX = (Screen.screenWidth - this.okButton.getWidth()) / 2;
            buttonY = Screen.screenHeight - 50;
            this.okButton.setPositionX(20);
            this.okButton.setPositionY(Screen.screenHeight - 10 - this.okButton.getHeight());
        }

        this.effectsOn = SoundManager.effectsEnabled ? 1 : 0;
    }      // OptionsMenu

    public final void dispose()
    {
        this.okButton = null;
        this.volumeSlider = null;

        if (!this.inGame) {
            this.musicToggle = null;
        }
        // else: sprite owned by BattleScreen menu, do not null out

        this.soundToggle = null;
        this.openButton = null;
        this.closeButton = null;
        this.arrowLeft = null;
        this.arrowRight = null;
        this.frameImage = null;
    }      // dispose

    /**
     * Resets musicToggle's position on every update. In game, that sprite is the same object as
     * BattleScreen's menu button 1, so it is shared with that menu.
     */
    public final void update()
    {
        this.musicToggle.setPositionX(margin);
        this.musicToggle.setPositionY(rowY);
    }      // update

    /**
     * -1 and -2 move the selection with wrap (-1 from 0 gives 1, 2 wraps to 0). -3 and -4 adjust
     * the selected row, and -5, -6 or -7 close the menu and save settings.
     */
    public final void keyPressed(int key)
    {
        if (this.closed) {
            return;
        }

        switch (key) {
            case -1:
                // Prev
                if (--this.selection < 0) {
                    this.selection = 1;
                }
                break;

            case -2:
                // Next
                if (++this.selection >= 2) {
                    this.selection = 0;
                }
                break;

            case -3:
            case -4:
                // Adjust value
                switch (this.selection) {
                    case 0: // Volume
                        switch (key) {
                            case -4: // Volume up
                                SoundManager.volumeUp();
                                break;

                            case -3: // Volume down
                                SoundManager.volumeDown();
                        }
                        return;
                    case 1: // Music/Sound toggle
                        // On the effects row both -3 and -4 flip the state, whichever direction
                        // was pressed.
                        switch (this.effectsOn) {
                            case 0:
                                // Currently OFF, turn ON
                                this.effectsOn = 1;
                                SoundManager.unmuteEffects();
                                return;
                            case 1:
                                // Currently ON, turn OFF
                                this.effectsOn = 0;
                                SoundManager.muteEffects();
                        }
                }
                break;

            case -5:
            case -6:
            case -7:
                // Exit
                this.closed = true;
                SoundManager.saveSettings();
        }
    }      // keyPressed

    /**
     * Regions are tested in this order: row labels, close/open, slider halves, arrow zones, OK.
     * The first match acts and returns. Label and button areas extend 10 px below their sprites.
     */
    public final void pointerPressed(int x, int y)
    {
        if (this.closed) {
            return;
        }

        // Hit test music/sound toggles
        if (this.musicToggle
            != null) {
            if (this.soundToggle
                != null) {
                if (x
                    > this.musicToggle.getPositionX() && x < this.musicToggle.getPositionX() + this.musicToggle.getWidth() && y > this.musicToggle.getPositionY() && y < this.musicToggle.getPositionY() + this.musicToggle.getHeight() + 10) {
                    // Select the volume row
                    this.selection = 0;
                    return;
                }

                if (x
                    > this.soundToggle.getPositionX() && x < this.soundToggle.getPositionX() + this.soundToggle.getWidth() && y > this.soundToggle.getPositionY() && y < this.soundToggle.getPositionY() + this.soundToggle.getHeight() + 10) {
                    // Select the sound on/off row
                    this.selection = 1;
                    return;
                }
            }
        }

        // Open/Close buttons
        if (this.closeButton != null && this.openButton != null) {
            // The Y is set here because the constructor never sets it; it must match the value
            // paint uses.
            this.closeButton.setPositionY(lowerRowY);
            this.openButton.setPositionY(lowerRowY);
            if (x
                > this.closeButton.getPositionX() && x < this.closeButton.getPositionX() + this.closeButton.getWidth() && y > this.closeButton.getPositionY() && y < this.closeButton.getPositionY() + this.closeButton.getHeight() + 10) {
                // Close (sound off)
                this.selection = 1;
                this.effectsOn = 0;
                SoundManager.muteEffects();
                return;
            }

            if (x

                > this.openButton.getPositionX() && x < this.openButton.getPositionX() + this.openButton.getWidth() && y > this.openButton.getPositionY() && y < this.openButton.getPositionY() + this.openButton.getHeight() + 10) {
                // Open (sound on)
                this.selection = 1;
                this.effectsOn = 1;
                SoundManager.unmuteEffects();
                return;
            }
        }

        // Volume Up / Down
        if (this.volumeSlider != null) {
            // The right half of the slider raises the volume and the left half lowers it, with the
            // band widened 10 px above and below. Example: for a slider at x 104 that is 100 wide,
            // x 155 to 203 goes up, x 105 to 153 goes down, and x 154 matches neither.
            if (x

                > this.volumeSlider.getPositionX() + this.volumeSlider.getWidth() / 2 && x < this.volumeSlider.getPositionX() + this.volumeSlider.getWidth() && y > this.volumeSlider.getPositionY() - 10 && y < this.volumeSlider.getPositionY() + this.volumeSlider.getHeight() + 10) {
                // Volume Up
                this.selection = 0;
                SoundManager.volumeUp();
                return;
            }

            if (x

                > this.volumeSlider.getPositionX() && x < this.volumeSlider.getPositionX() + this.volumeSlider.getWidth() / 2 && y > this.volumeSlider.getPositionY() - 10 && y < this.volumeSlider.getPositionY() + this.volumeSlider.getHeight() + 10) {
                // Volume Down
                this.selection = 0;
                SoundManager.volumeDown();
                return;
            }
        }

        // Arrow Left/Right (touch on the arrow areas)
        if (this.arrowLeft != null && this.musicToggle != null && x

            > arrowLeftX && x < arrowLeftX + 34 && y > rowY && y < rowY + this.musicToggle.getHeight()) {
            // Volume Down
            this.selection = 0;
            SoundManager.volumeDown();
            return;
        }

        if (this.arrowRight != null && this.musicToggle != null && x

            > arrowRightX && x < arrowRightX + 34 && y > rowY && y < rowY + this.musicToggle.getHeight()) {
            // Volume Up
            this.selection = 0;
            SoundManager.volumeUp();
            return;
        }

        // The OK area is widened 10 px on each side and 20 px below.
        if (this.okButton != null && x
            > this.okButton.getPositionX() - 10 && x < this.okButton.getPositionX() + this.okButton.getWidth() + 10 && y > this.okButton.getPositionY() && y < this.okButton.getPositionY() + this.okButton.getHeight() + 20) {
            // Exit
            this.closed = true;
            SoundManager.saveSettings();
        }
    }      // pointerPressed

    public final void paint(Graphics g)
    {
        // Only the main-screen variant draws its own backdrop; in game the menu draws over the
        // existing scene.
        if (!this.inGame) {
            g.setColor(3815991);
            g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.drawImage(this.frameImage, (Screen.screenWidth - this.frameImage.getWidth()) / 2, 210, 0);
            g.setColor(0);
        }

        // The selected row's label uses frame 1 and the other uses frame 0.
        this.musicToggle.paintFrame(g, this.selection == 0 ? 1 : 0);
        this.soundToggle.paintFrame(g, this.selection == 1 ? 1 : 0);
        this.arrowLeft.paintFrame(g, 0);
        this.arrowRight.paintFrame(g, 0);

        // Volume v is drawn as slider frame v - 1; at volume 0 the slider is not drawn.
        if (SoundManager.getVolume() != 0) {
            // Fill volume slider based on current volume level
            int volume = SoundManager.getVolume();
            this.volumeSlider.paintFrame(g, volume - 1);
        }

        this.closeButton.setPositionY(lowerRowY);
        this.openButton.setPositionY(lowerRowY);

        // Only while row 1 is selected is the button matching effectsOn drawn with frame 1.
        if (this.selection == 1) {
            // Highlight the button matching the current sound state
            this.closeButton.paintFrame(g, this.effectsOn == 0 ? 1 : 0);
            this.openButton.paintFrame(g, this.effectsOn == 1 ? 1 : 0);
        } else {
            this.closeButton.paintFrame(g, 0);
            this.openButton.paintFrame(g, 0);
        }

        this.okButton.paintFrame(g, 0);
    }      // paint
}
