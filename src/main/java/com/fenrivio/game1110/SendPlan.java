package com.fenrivio.game1110;

/**
 * The plan of the SMS purchase channels (1 opens all stages, 2 buys gold), kept in the SmsSettings
 * store and indexed by channel less one: the record's count byte is how many messages one purchase
 * takes, its status byte how many of them have been sent so far, its number and text where to send
 * and what. Nothing is decoded here, and the store keeps no number (SmsSettings.save blanks them),
 * so a channel without one ends on the failure screen.
 */
final class SendPlan {
    int[] sentCounts = new int[2];
    int[] messageCounts = new int[2];
    /** Yuan per message: the channel's price (Prices) shared out over its messages. */
    int[] pricePerMessage = new int[2];
    private String[] serviceNumbers = new String[2];
    private String[] contents = new String[2];

    /**
     * Reads the store (the first time it writes an empty record) and the counts of every channel.
     */
    void load() {
        SmsSettings.getInstance().load();
        for (int i = 0; i < sentCounts.length; i++) {
            sentCounts[i] = SmsSettings.getSlotStatuses()[i];
            messageCounts[i] = SmsSettings.getSlotCounts()[i];
            pricePerMessage[i] = messageCounts[i] > 0 ? Prices.prices[i] / messageCounts[i]
                    : Prices.prices[i];
        }
    }

    /**
     * Takes the service number and the message text of one channel from the store, as they are.
     */
    void prepare(int index) {
        serviceNumbers[index] = SmsSettings.getSlotNumbers()[index];
        contents[index] = SmsSettings.getSlotTexts()[index];
    }

    /** The number to send to, "" when the store has none; channels count from 1. */
    String getServiceNumber(int channel) {
        return serviceNumbers[channel - 1];
    }

    String getContent(int channel) {
        return contents[channel - 1];
    }

    /**
     * Puts the sent counts back into the store, for the SmsSettings.save that follows.
     */
    void update() {
        for (int i = 0; i < sentCounts.length; i++) {
            SmsSettings.getSlotStatuses()[i] = (byte) sentCounts[i];
        }
    }
}
