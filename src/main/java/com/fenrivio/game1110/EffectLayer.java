package com.fenrivio.game1110;

/**
 * The battle's one-shot effects. play(x, y) starts a burst centred on a point, where a cube has
 * burst or vanished; SpriteGroup advances and draws each burst and drops it after its last
 * frame. The battle screen builds one per fight, and the board and its cubes reach it through
 * instance.
 */
public final class EffectLayer extends SpriteGroup {
	public static EffectLayer instance;

	/** Frames of the burst strip, side by side. */
	private static final int BURST_FRAMES = 5;

	public EffectLayer() {
		super((String) null);
		instance = this;
	}

	public final void play(int x, int y) {
		Sprite burst = new Sprite(EffectPool.getBurstImage(), BURST_FRAMES);
		burst.setPositionX(x - burst.getWidth() / 2);
		burst.setPositionY(y - burst.getHeight() / 2);
		add(burst);
	}
}
