package com.fenrivio.game1110;

/**
 * The gem types in the order the computer prefers them when it picks a match or a partner for a
 * thunder cube. Types are counted from 1 here (1 life, 2 energy, 3 attack, 4 magic, 5 rage,
 * 6 counter, 7 defence), one more than the cube types of Cube.attributeNames.
 */
public final class ElementPriority {
	/** Attack and magic first, then rage, the energy they cost, defence, counter and life. */
	private static final int[] order = { 3, 4, 5, 2, 7, 6, 1 };

	private ElementPriority() {
	}

	public static int[] getOrder() {
		return order;
	}
}
