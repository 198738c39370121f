package com.fenrivio.game1110;

/**
 * What the SMS purchases cost, in yuan, as the prompts state it. The index is the purchase
 * channel less one: [0] opens all stages (channel 1), [1] buys 3000 gold (channel 2).
 */
public final class Prices {
    public static final int[] prices = {4, 2};

    private Prices() {
    }
}
