package com.fenrivio.game1110;

/**
 * Global resource counters, persisted through Storage slots 15-20.
 */
public final class GameStats
{
    /**
     * Counters are kept at 0 or more when loaded, and added amounts are not checked.
     */
    private static int goldCount = 0;
    private static int silverCount = 0;
    private static int sessionScore = 0;
    private static int gemCount = 0;
    private static int crystalCount = 0;
    private static int totalScore = 0;

    public static int getTotalScore()
    {
        return totalScore;
    }

    /**
     * Add amount to the counter of the given type (0, 1 or 2).
     * Type 2 also adds to the total score.
     */
    static void addResource(int resourceType, int amount)
    {
        switch (resourceType) {
            case 0:
                goldCount += amount;
                break;
            case 1:
                silverCount += amount;
                break;
            case 2:
                sessionScore += amount;
                totalScore += amount;
                break;
        }
        saveStats();
    }

    /**
     * Add amount to the bonus counter of the given type (3 or 4).
     */
    static void addBonus(int bonusType, int amount)
    {
        switch (bonusType) {
            case 3:
                crystalCount += amount;
                break;
            case 4:
                gemCount += amount;
                break;
        }
        saveStats();
    }

    /** Deduct from the total score, never going below zero */
    static void deductScore(int amount)
    {
        // Only totalScore goes down; sessionScore is untouched. Example: total 30 minus 50 gives
        // 0.
        totalScore -= amount;
        if (totalScore < 0) {
            totalScore = 0;
        }
        saveStats();
    }

    /** Save stats to persistent storage */
    static void saveStats()
    {
        // Slot order is 15 gold, 16 silver, 17 crystal, 18 gem, 19 session, 20 total. loadStats
        // must read the same slots.
        Storage.setGlobalValue(15, goldCount);
        Storage.setGlobalValue(16, silverCount);
        Storage.setGlobalValue(17, crystalCount);
        Storage.setGlobalValue(18, gemCount);
        Storage.setGlobalValue(19, sessionScore);
        Storage.setGlobalValue(20, totalScore);
        Storage.modified = true;
    }

    /** Load stats from persistent storage */
    static void loadStats()
    {
        goldCount = Storage.getGlobalValue(15);
        silverCount = Storage.getGlobalValue(16);
        crystalCount = Storage.getGlobalValue(17);
        gemCount = Storage.getGlobalValue(18);
        sessionScore = Storage.getGlobalValue(19);
        totalScore = Storage.getGlobalValue(20);
        // Negative stored values are clamped to zero.
        if (goldCount < 0) {
            goldCount = 0;
        }
        if (silverCount < 0) {
            silverCount = 0;
        }
        if (crystalCount < 0) {
            crystalCount = 0;
        }
        if (gemCount < 0) {
            gemCount = 0;
        }
        if (sessionScore < 0) {
            sessionScore = 0;
        }
        if (totalScore < 0) {
            totalScore = 0;
        }
    }
}
