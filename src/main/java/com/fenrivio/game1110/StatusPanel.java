/*
 * Builds and owns the battle status overlay: a centered slot sprite plus left and right pairs of
 * progress bars, panels, score boards, gauges and icons, which it updates and paints together.
 * Each component class has its shared resources loaded before its pairs are created, and release
 * frees those resources and nulls every field. The constructor order therefore matters, and after
 * release updateAll, paint and isAnyActive would fail on the null fields.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class StatusPanel
{

    public StatusPanel()
    {
        // Only x is set, centering the slot on GameConstants.screenWidth; the bars, panels, gauges
        // and icons are all created from this sprite.
        panel = new Sprite(Sprite.load("slot"));
        panel.setX((GameConstants.screenWidth - panel.getWidth()) / 2);
        ProgressBar.loadResources();
        leftBar = ProgressBar.createBar(true, panel);
        rightBar = ProgressBar.createBar(false, panel);
        leftPanel = ProgressBar.createPanel(true, panel);
        rightPanel = ProgressBar.createPanel(false, panel);
        ScoreBoard.loadResources();
        leftScroll = new ScoreBoard(true);
        rightScroll = new ScoreBoard(false);
        // Score boards get one update at creation, before the first updateAll.
        leftScroll.update();
        rightScroll.update();
        NumberBar.loadResources();
        leftGauge = NumberBar.createGauge(true, panel);
        rightGauge = NumberBar.createGauge(false, panel);
        leftIcon = NumberBar.createIcon(true, panel);
        rightIcon = NumberBar.createIcon(false, panel);
    }

    /**
     * Releases the class-wide resources and drops every reference, so this instance cannot be
     * reused; a new StatusPanel loads the resources again.
     */
    public final void release()
    {
        panel = null;
        ProgressBar.releaseResources();
        leftBar = null;
        rightBar = null;
        leftPanel = null;
        rightPanel = null;
        ScoreBoard.releaseResources();
        leftScroll.release();
        rightScroll.release();
        leftScroll = null;
        rightScroll = null;
        NumberBar.releaseResources();
        leftGauge = null;
        rightGauge = null;
        leftIcon = null;
        rightIcon = null;
    }

    public final ProgressBar getLeftBar()
    {
        return leftBar;
    }

    public final ProgressBar getRightBar()
    {
        return rightBar;
    }

    public final ProgressBar getLeftPanel()
    {
        return leftPanel;
    }

    public final ProgressBar getRightPanel()
    {
        return rightPanel;
    }

    public final ScoreBoard getLeftScroll()
    {
        return leftScroll;
    }

    public final ScoreBoard getRightScroll()
    {
        return rightScroll;
    }

    public final NumberBar getLeftGauge()
    {
        return leftGauge;
    }

    public final NumberBar getRightGauge()
    {
        return rightGauge;
    }

    public final NumberBar getLeftIcon()
    {
        return leftIcon;
    }

    public final NumberBar getRightIcon()
    {
        return rightIcon;
    }

    /**
     * True while any of the ten components reports active; the check stops at the first one that
     * does.
     */
    public final boolean isAnyActive()
    {
        return leftBar.isActive() || rightBar.isActive() || leftPanel.isActive() || rightPanel.isActive() || leftScroll.isActive() || rightScroll.isActive() || leftGauge.isActive() || rightGauge.isActive() || leftIcon.isActive() || rightIcon.isActive();
    }

    public final void updateAll()
    {
        leftBar.update();
        rightBar.update();
        leftPanel.update();
        rightPanel.update();
        leftScroll.update();
        rightScroll.update();
        leftGauge.update();
        rightGauge.update();
        leftIcon.update();
        rightIcon.update();
    }

    /**
     * The slot sprite is painted first, so every component draws over it.
     */
    public final void paint(Graphics g)
    {
        panel.paint(g);
        leftBar.paint(g);
        rightBar.paint(g);
        leftPanel.paint(g);
        rightPanel.paint(g);
        leftScroll.paint(g);
        rightScroll.paint(g);
        leftGauge.paint(g);
        rightGauge.paint(g);
        leftIcon.paint(g);
        rightIcon.paint(g);
    }

    private Sprite panel;
    private ProgressBar leftBar;
    private ProgressBar rightBar;
    private ProgressBar leftPanel;
    private ProgressBar rightPanel;
    private ScoreBoard leftScroll;
    private ScoreBoard rightScroll;
    private NumberBar leftGauge;
    private NumberBar rightGauge;
    private NumberBar leftIcon;
    private NumberBar rightIcon;
}
