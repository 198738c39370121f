package com.fenrivio.game1110;

import javax.microedition.lcdui.Image;

/**
 * The image the battle's burst effects share. It is loaded when the first effect plays and held
 * until clear().
 */
public final class EffectPool {
	private static Image burstImage;

	private EffectPool() {
	}

	static Image getBurstImage() {
		if (burstImage == null) {
			burstImage = Sprite.loadImage("cube_explode");
		}
		return burstImage;
	}

	/**
	 * Frees the shared image when the battle is released; the next effect loads it again.
	 */
	public static void clear() {
		burstImage = null;
	}
}
