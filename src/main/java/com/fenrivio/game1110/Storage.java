/*
 * Keeps the game's saved numbers in memory: 50 global values and 50 values for each of 10 roles,
 * all ints, where -1 marks an unset entry after resetAll. Callers change them through the set,
 * add, keep-maximum and keep-minimum operations or through the gold, role-selection and unlock
 * helpers, and most of these raise the shared modified flag. recordBattleResult folds one battle's
 * gems, rating streaks and end-of-battle HP, MP and counts into both the current role's row and
 * the global row. saveRoleState and loadRoleState move a role's turn, slot and upgrade state
 * between these arrays and BattleRole, GameScene and the role object, packing flags into bit
 * masks. toBytes and fromBytes turn the whole table into a 2200-byte little-endian image and back,
 * and flushUpdates then calls GameStats.loadStats.
 */
package com.fenrivio.game1110;

import java.util.Date;

public final class Storage {
    /**
     * Indexed by role id 0-9, then value id 0-49. A role's turn count, slot mask, upgrade mask,
     * levels, gold and battle statistics each sit at a fixed column.
     */
    private static int[][] roleValues;

    /**
     * Game-wide values 0-49, shared by every role. Column 4 holds the last played role and column
     * 1 the activation flag.
     */
    private static int[] globalValues;

    /**
     * Raised by most writers below so a caller can tell the table needs saving; nothing in this
     * class clears it.
     */
    public static boolean modified = false;

    public static boolean initialized = false;

    /**
     * After the static block, bitMasks[i] equals 1 << i for i from 0 to 29. This lets up to 30
     * flags be packed into one int column.
     */
    private static int[] bitMasks = new int[30];

    /**
     * Only a positive value counts, so both an unset -1 and 0 read as not activated.
     */
    public static boolean isActivated() {
        return globalValues[1] > 0;
    }

    public static void setActivated(boolean isA) {
        globalValues[1] = 1;

        modified = true;
    }

    /**
     * There is no bounds check here: an id outside 0-49 throws ArrayIndexOutOfBoundsException,
     * while setGlobalValue only logs it.
     */
    public static int getGlobalValue(int id) {
        return globalValues[id];
    }

    public static void setGlobalValue(int id, int n) {
        applyGlobalOp(0, id, n);
    }

    // type: 0 = set, 1 = add, 2 = keep maximum, 3 = keep minimum (negative means unset)
    private static void applyGlobalOp(int type, int id, int n) {
        // An out-of-range id is only logged, and nothing changes, modified included. A type
        // outside 0-3 still raises modified without writing anything.
        if (id >= 0 && id < 50) {
            switch (type) {
                case 0:
                    globalValues[id] = n;
                    break;

                case 1:
                    // Adding to an unset value starts from n instead, so -1 plus 5 gives 5, not 4.
                    if (globalValues[id] < 0) {
                        globalValues[id] = n;
                    } else {
                        globalValues[id] += n;
                    }
                    break;

                case 2:
                    // Keep-maximum needs no unset test, because any n of 0 or more beats -1.
                    if (globalValues[id] < n) {
                        globalValues[id] = n;
                    }
                    break;

                case 3:
                    // Keep-minimum must test for unset first. Otherwise -1 would win every
                    // comparison and never be replaced.
                    if (globalValues[id] < 0) {
                        globalValues[id] = n;
                    } else if (globalValues[id] > n) {
                        globalValues[id] = n;
                    }
                    break;
            }

            modified = true;
        } else {

            Item.log("异常", "数值ID越界,不能大于等于全局数值总数[50]");
        }
    }

    public static int getRoleValue(int roleId, int id) {
        // Out-of-range arguments are logged and return -1, the same value an unset entry holds, so
        // a caller cannot tell the two apart.
        if (roleId >= 0 && roleId < 10) {
            if (id >= 0 && id < 50) {
                return roleValues[roleId][id];
            }

            Item.log("异常", "角色数值ID越界,不能大于等于角色数值总数[50]");
            return -1;
        }

        Item.log("异常", "角色id越界,不能大于等于角色总数[10]");
        return -1;
    }

    public static void applyRoleOp(int type, int roleId, int id, int n) {
        // Works like applyGlobalOp, with the same four types and unset rules. A bad role id or
        // value id is logged and changes nothing.
        if (roleId >= 0 && roleId < 10) {
            if (id >= 0 && id < 50) {
                switch (type) {
                    case 0:
                        roleValues[roleId][id] = n;
                        break;

                    case 1:
                        if (roleValues[roleId][id] < 0) {
                            roleValues[roleId][id] = n;
                        } else {
                            roleValues[roleId][id] += n;
                        }
                        break;

                    case 2:
                        if (roleValues[roleId][id] < n) {
                            roleValues[roleId][id] = n;
                        }
                        break;

                    case 3:
                        if (roleValues[roleId][id] < 0) {
                            roleValues[roleId][id] = n;
                        } else if (roleValues[roleId][id] > n) {
                            roleValues[roleId][id] = n;
                        }
                        break;
                }

                modified = true;
            } else {

                Item.log("异常", "角色数值ID越界,不能大于等于角色数值总数[50]");
            }
        } else {

            Item.log("异常", "角色id越界,不能大于等于角色总数[10]");
        }
    }

    /**
     * Works on the current slot. gemCounts needs at least 7 entries and itemCount at least 8, with
     * itemCount[4] the battle rating, 0 to 3.
     */
    public static void recordBattleResult(int[] gemCounts, int[] itemCount, ShuffleUtil role) {

        Date now = new Date();
        long millis = now.getTime();

        // Stores the minutes since the epoch as both the role's and the global value. Math.abs
        // drops the sign of a pre-epoch clock value before the cast to int.
        int minute = (int) Math.abs(millis / 60000L);
        applyRoleOp(0, BattleRole.getCurrentSlot(), 20, minute);
        applyGlobalOp(0, 21, minute);

        // Gem counts are added into role columns 38-44 and global columns 42-48, but not in index
        // order: entries 0, 1, 3, 2, 6, 5, 4 go to successive columns.
        applyRoleOp(1, BattleRole.getCurrentSlot(), 38, gemCounts[0]);
        applyGlobalOp(1, 42, gemCounts[0]);

        applyRoleOp(1, BattleRole.getCurrentSlot(), 39, gemCounts[1]);
        applyGlobalOp(1, 43, gemCounts[1]);

        applyRoleOp(1, BattleRole.getCurrentSlot(), 40, gemCounts[3]);
        applyGlobalOp(1, 44, gemCounts[3]);

        applyRoleOp(1, BattleRole.getCurrentSlot(), 41, gemCounts[2]);
        applyGlobalOp(1, 45, gemCounts[2]);

        applyRoleOp(1, BattleRole.getCurrentSlot(), 42, gemCounts[6]);
        applyGlobalOp(1, 46, gemCounts[6]);

        applyRoleOp(1, BattleRole.getCurrentSlot(), 43, gemCounts[5]);
        applyGlobalOp(1, 47, gemCounts[5]);

        applyRoleOp(1, BattleRole.getCurrentSlot(), 44, gemCounts[4]);
        applyGlobalOp(1, 48, gemCounts[4]);

        // These streak inputs are read before any write, so the comparisons below use the values
        // from before this battle. The rating totals written next are other columns and do not
        // disturb them.
        int lastRatingA = getRoleValue(BattleRole.getCurrentSlot(), 21);
        int continuesWinA = getRoleValue(BattleRole.getCurrentSlot(), 22);
        int maxFierceStreakA = getRoleValue(BattleRole.getCurrentSlot(), 27);
        int maxBraveStreakA = getRoleValue(BattleRole.getCurrentSlot(), 28);
        int maxCoolStreakA = getRoleValue(BattleRole.getCurrentSlot(), 29);
        int maxPoorStreakA = getRoleValue(BattleRole.getCurrentSlot(), 30);

        // The rating picks which total (role 23-26, global 27-30) grows by one; a rating outside
        // 0-3 counts toward none.
        switch (itemCount[4]) {
            case 0:
                applyRoleOp(1, BattleRole.getCurrentSlot(), 23, 1);
                applyGlobalOp(1, 27, 1);
                break;
            case 1:
                applyRoleOp(1, BattleRole.getCurrentSlot(), 24, 1);
                applyGlobalOp(1, 28, 1);
                break;
            case 2:
                applyRoleOp(1, BattleRole.getCurrentSlot(), 25, 1);
                applyGlobalOp(1, 29, 1);
                break;
            case 3:
                applyRoleOp(1, BattleRole.getCurrentSlot(), 26, 1);
                applyGlobalOp(1, 30, 1);
                break;
        }

        // A rating that differs from the last one starts a new streak of 1. An unset last rating
        // of -1 always lands here, so the first battle starts a streak.
        if (lastRatingA != itemCount[4]) {

            applyRoleOp(0, BattleRole.getCurrentSlot(), 21, itemCount[4]);
            applyRoleOp(0, BattleRole.getCurrentSlot(), 22, 1);

            switch (itemCount[4]) {
                case 0:
                    // Only an unset maximum is replaced, because a new streak of 1 cannot pass a
                    // recorded maximum of 1 or more.
                    if (maxFierceStreakA < 0) applyRoleOp(0, BattleRole.getCurrentSlot(), 27, 1);

                    break;

                case 1:
                    if (maxBraveStreakA < 0) applyRoleOp(0, BattleRole.getCurrentSlot(), 28, 1);

                    break;

                case 2:
                    if (maxCoolStreakA < 0) applyRoleOp(0, BattleRole.getCurrentSlot(), 29, 1);

                    break;

                case 3:
                    if (maxPoorStreakA < 0) applyRoleOp(0, BattleRole.getCurrentSlot(), 30, 1);

                    break;
            }
        } else {

            // For the same rating again, the streak grows by one. The maximum for that rating
            // grows by one when the new length passes it; for example, streak 3 with maximum 3
            // gives streak 4 and maximum 4.
            applyRoleOp(1, BattleRole.getCurrentSlot(), 22, 1);

            switch (itemCount[4]) {
                case 0:
                    if (continuesWinA + 1 > maxFierceStreakA) applyRoleOp(1, BattleRole.getCurrentSlot(), 27, 1);

                    break;

                case 1:
                    if (continuesWinA + 1 > maxBraveStreakA) applyRoleOp(1, BattleRole.getCurrentSlot(), 28, 1);

                    break;

                case 2:
                    if (continuesWinA + 1 > maxCoolStreakA) {
                        applyRoleOp(1, BattleRole.getCurrentSlot(), 29, 1);
                    }
                    break;

                case 3:
                    if (continuesWinA + 1 > maxPoorStreakA) applyRoleOp(1, BattleRole.getCurrentSlot(), 30, 1);

                    break;
            }
        }

        // The global streak works the same way in global columns 25, 26 and 31-34. These are read
        // straight from the array, so they are also the pre-battle values.
        int lastRatingG = globalValues[25];
        int continuesWinG = globalValues[26];
        int maxFierceStreakG = globalValues[31];
        int maxBraveStreakG = globalValues[32];
        int maxCoolStreakG = globalValues[33];
        int maxPoorStreakG = globalValues[34];

        if (lastRatingG != itemCount[4]) {

            applyGlobalOp(0, 25, itemCount[4]);
            applyGlobalOp(0, 26, 1);

            switch (itemCount[4]) {
                case 0:
                    if (maxFierceStreakG < 0) applyGlobalOp(0, 31, 1);

                    break;

                case 1:
                    if (maxBraveStreakG < 0) applyGlobalOp(0, 32, 1);

                    break;

                case 2:
                    if (maxCoolStreakG < 0) applyGlobalOp(0, 33, 1);

                    break;

                case 3:
                    if (maxPoorStreakG < 0) applyGlobalOp(0, 34, 1);

                    break;
            }
        } else {

            applyGlobalOp(1, 26, 1);

            switch (itemCount[4]) {
                case 0:
                    if (continuesWinG + 1 > maxFierceStreakG) applyGlobalOp(1, 31, 1);

                    break;

                case 1:
                    if (continuesWinG + 1 > maxBraveStreakG) applyGlobalOp(1, 32, 1);

                    break;

                case 2:
                    if (continuesWinG + 1 > maxCoolStreakG) applyGlobalOp(1, 33, 1);

                    break;

                case 3:
                    if (continuesWinG + 1 > maxPoorStreakG) applyGlobalOp(1, 34, 1);

                    break;
            }
        }

        // Only ratings 0 to 2 update the end-of-battle records below.
        if (itemCount[4] < 3) {

            // This is an integer percentage; for example, hp 45 of maxHp 120 gives 4500 / 120 =
            // 37. It feeds the keep-maximum record of HP share.
            int currentHpPercentA = Math.abs(role.getHp() * 100 / role.getMaxHp());
            applyRoleOp(2, BattleRole.getCurrentSlot(), 33, currentHpPercentA);
            applyGlobalOp(2, 37, currentHpPercentA);

            // The lowest remaining HP is kept by keep-minimum, which also replaces an unset -1.
            applyRoleOp(3, BattleRole.getCurrentSlot(), 34, role.getHp());
            applyGlobalOp(3, 38, role.getHp());

            int currentMpPercentA = Math.abs(role.getMp() * 100 / role.getMaxMp());
            applyRoleOp(2, BattleRole.getCurrentSlot(), 35, currentMpPercentA);
            applyGlobalOp(2, 39, currentMpPercentA);

            // itemCount[6] and itemCount[7] each keep a minimum and a maximum: role columns 36/37
            // and 45/46, global columns 40/41 and 23/24.
            applyRoleOp(3, BattleRole.getCurrentSlot(), 36, itemCount[6]);
            applyRoleOp(2, BattleRole.getCurrentSlot(), 37, itemCount[6]);
            applyGlobalOp(3, 40, itemCount[6]);
            applyGlobalOp(2, 41, itemCount[6]);

            applyRoleOp(3, BattleRole.getCurrentSlot(), 45, itemCount[7]);
            applyRoleOp(2, BattleRole.getCurrentSlot(), 46, itemCount[7]);
            applyGlobalOp(3, 23, itemCount[7]);
            applyGlobalOp(2, 24, itemCount[7]);
        }
    }

    static {


        // Shifting 1 left i times gives 1 << i; for example, bitMasks[3] = 8.
        for (int i = 0; i < bitMasks.length; i++) {
            bitMasks[i] = 1;

            for (int n = 0; n < i; n++) {
                bitMasks[i] <<= 1;
            }
        }

        String[] accountLabels = {"WiGame用户名", "WiGame用户ID", "", "", ""};

        String[] uPrivate = {"是否提示引导", "是否激活", "", "是否过了3", "上次玩的角色", "", "音乐开关", "音效开关", "音量", "", "", "", "", "", "", "累计战斗消除金元", "累计战斗评分金元", "累计升级消耗金元", "累计道具消耗金元", "累计免费充值金元", "广告剩余金元", "当前战斗结束时间", "一局内最大战斗消除金元数", "最小胜利时间", "最大胜利时间", "最近战斗评价", "最近连续评价数", "获得猛评价的总数", "获得勇评价的总数", "获得帅评价的总数", "获得衰评价的总数", "连续获得猛评价的最大数", "连续获得勇评价的最大数", "连续获得帅评价的最大数", "连续获得衰评价的最大数", "获得胜利的最小时间消耗", "获得胜利的最大时间消耗", "获得胜利的最大生命比例", "获得胜利的最小生命值", "获得胜利的最大法力比例", "获得胜利的最小回合数", "获得胜利的最大回合数", "消除生命玉石总数", "消除法力玉石总数", "消除法术玉石总数", "消除攻击玉石总数", "消除防御玉石总数", "消除反击玉石总数", "消除杀气玉石总数", "是否说明试练"};

        String[] rPrivate = {"是否解锁", "是否通关", "是否玩过", "最大关卡", "当前关卡", "当前对手", "已经打败", "强化等级0", "强化等级1", "强化等级2", "强化等级3", "强化等级4", "强化等级5", "强化等级6", "道具", "累计战斗消除金元", "累计战斗评分金元", "累计升级消耗金元", "累计道具消耗金元", "剩余金元", "当前战斗结束时间", "最近战斗评价", "最近连续评价数", "获得猛评价的总数", "获得勇评价的总数", "获得帅评价的总数", "获得衰评价的总数", "连续获得猛评价的最大数", "连续获得勇评价的最大数", "连续获得帅评价的最大数", "连续获得衰评价的最大数", "获得胜利的最小时间消耗", "获得胜利的最大时间消耗", "获得胜利的最大生命比例", "获得胜利的最小生命值", "获得胜利的最大法力比例", "获得胜利的最小回合数", "获得胜利的最大回合数", "消除生命玉石总数", "消除法力玉石总数", "消除法术玉石总数", "消除攻击玉石总数", "消除防御玉石总数", "消除反击玉石总数", "消除杀气玉石总数", "最小胜利时间", "最大胜利时间", "是否被对战过", "", "", ""};

        // Both tables start as all zeros here; resetAll turns every entry into the unset -1.
        globalValues = new int[50];
        roleValues = new int[10][50];
    }

    public static boolean saveStats() {
        // Saving itself is left to GameStats.saveStats, and true is returned whenever that call
        // returns normally.
        GameStats.saveStats();
        return true;
    }

    public static boolean isAvailable() {
        return true;
    }

    static int getGoldBalance() {
        int balance;

        // Spendable gold is the current role's stored gold in column 19 plus
        // GameStats.getTotalScore(). A stored 0 or unset -1 adds nothing; for example, 30 stored
        // and a score of 100 give 130.
        if ((balance = Storage.roleValues[BattleRole.getCurrentSlot()][19]) > 0) {

            return balance + GameStats.getTotalScore();
        } else return GameStats.getTotalScore();
    }

    /**
     * Returns false when the current slot is outside 0-9 or when stored gold plus score is below
     * n. On success, GameStats.addBonus gets type and n, and types 3 and 4 also add n to role
     * column 17 or 18.
     */
    static boolean spendGold(int type, int n) {
        boolean b = true;

        if (BattleRole.getCurrentSlot() >= 0 && BattleRole.getCurrentSlot() < 10) {

            // An unset -1 counts as no stored gold, as in getGoldBalance.
            if (Storage.roleValues[BattleRole.getCurrentSlot()][19] < 0) {
                Storage.roleValues[BattleRole.getCurrentSlot()][19] = 0;
            }
            // Stored gold is used first and only the shortfall comes off the score; for example,
            // 30 stored and n = 50 leave 0 stored and deduct 20.
            if (n <= Storage.roleValues[BattleRole.getCurrentSlot()][19] + GameStats.getTotalScore()) {

                if (Storage.roleValues[BattleRole.getCurrentSlot()][19] >= n) {
                    Storage.roleValues[BattleRole.getCurrentSlot()][19] -= n;
                } else {
                    int lack = n - Storage.roleValues[BattleRole.getCurrentSlot()][19];
                    Storage.roleValues[BattleRole.getCurrentSlot()][19] = 0;
                    GameStats.deductScore(lack);
                }
            } else {

                b = false;
            }

            // Raised even when the spend is refused, because the unset-to-0 reset above may have
            // written.
            modified = true;
        } else {

            Item.log("金元", "消耗金元的角色id超过角色总数");
            b = false;
        }

        // Only a successful spend reaches this block, which also keeps the slot index below in
        // range.
        if (b) {

            GameStats.addBonus(type, n);

            switch (type) {
                case 3:
                    if (Storage.roleValues[BattleRole.getCurrentSlot()][17] < 0) {
                        Storage.roleValues[BattleRole.getCurrentSlot()][17] = n;
                    } else {
                        Storage.roleValues[BattleRole.getCurrentSlot()][17] += n;
                    }
                    break;
                case 4:
                    if (Storage.roleValues[BattleRole.getCurrentSlot()][18] < 0) {
                        Storage.roleValues[BattleRole.getCurrentSlot()][18] = n;
                    } else {
                        Storage.roleValues[BattleRole.getCurrentSlot()][18] += n;
                    }
                    break;
            }

            modified = true;
        }

        return b;
    }

    static void addGold(int type, int n) {
        // Type 0 adds n to column 15 and type 1 to column 16. Either way n also joins stored gold
        // in column 19 and is passed to GameStats.addResource. Any other type returns before
        // anything is written or logged.
        if (BattleRole.getCurrentSlot() >= 0 && BattleRole.getCurrentSlot() < 10) {

            switch (type) {
                case 0:
                    if (Storage.roleValues[BattleRole.getCurrentSlot()][15] < 0) {
                        Storage.roleValues[BattleRole.getCurrentSlot()][15] = n;
                    } else {
                        Storage.roleValues[BattleRole.getCurrentSlot()][15] += n;
                    }
                    break;
                case 1:
                    if (Storage.roleValues[BattleRole.getCurrentSlot()][16] < 0) {
                        Storage.roleValues[BattleRole.getCurrentSlot()][16] = n;
                    } else {
                        Storage.roleValues[BattleRole.getCurrentSlot()][16] += n;
                    }
                    break;

                default:
                    return;
            }

            if (Storage.roleValues[BattleRole.getCurrentSlot()][19] < 0) {
                Storage.roleValues[BattleRole.getCurrentSlot()][19] = n;
            } else {
                Storage.roleValues[BattleRole.getCurrentSlot()][19] += n;
            }

            modified = true;

            GameStats.addResource(type, n);
        } else {

            Item.log("金元", "增加金元的角色id超过角色总数");
        }
    }

    public static boolean[] getClearedRoles() {
        boolean[] cleared = new boolean[10];

        for (int i = 0; i < 10; i++) {
            // A role counts as cleared when column 1 is positive, which completeCampaign sets.
            if (Storage.roleValues[i][1] > 0) {

                cleared[i] = true;
            }
        }

        return cleared;
    }

    public static boolean[] getUnlockedRoles() {
        boolean[] unlocked = new boolean[10];

        // Role 0 is forced unlocked before the scan, so index 0 of the result is always true. This
        // write does not raise modified.
        roleValues[0][0] = 1;

        for (int i = 0; i < 10; i++) {
            if (Storage.roleValues[i][0] > 0) {

                unlocked[i] = true;
            }
        }

        return unlocked;
    }

    /**
     * Ends the current role's run. It marks the role cleared, drops its saved turn count, selected
     * slot and played flag, clears the last played role, counts one more clear in column 3 and
     * empties the role's stored gold.
     */
    public static void completeCampaign() {

        roleValues[BattleRole.getCurrentSlot()][1] = 1;
        BattleRole.setTurnCount(0);
        BattleRole.setSelectedSlot(-1);

        Item.log("Role.getAIRole()", BattleRole.getSelectedSlot() + "");

        // With global 4 at -1, getLastPlayedRole reports no role to continue.
        globalValues[4] = -1;
        roleValues[BattleRole.getCurrentSlot()][4] = -1;
        roleValues[BattleRole.getCurrentSlot()][5] = -1;
        roleValues[BattleRole.getCurrentSlot()][2] = 0;


        // For the clear counter, an unset value becomes 1; otherwise one is added.
        if (Storage.roleValues[BattleRole.getCurrentSlot()][3] < 0) {
            Storage.roleValues[BattleRole.getCurrentSlot()][3] = 1;
        } else {
            Storage.roleValues[BattleRole.getCurrentSlot()][3]++;
        }

        Storage.roleValues[BattleRole.getCurrentSlot()][19] = 0;
        modified = true;
    }

    /**
     * With raffle, roles 7, 8 and 9 are tried in that order, each needing at least 3, 6 or 9
     * cleared roles; the first one still locked is unlocked and returned. Without raffle, the
     * selected slot is returned only when activated, still locked and not 7 to 9. -1 means no role
     * was picked.
     */
    static int pickAiRole(boolean raffle) {

        if (raffle) {
            int n;
            if ((n = tryUnlockRole(7, 3)) >= 0) {
                return n;
            }

            if ((n = tryUnlockRole(8, 6)) >= 0) {
                return n;
            }

            if ((n = tryUnlockRole(9, 9)) >= 0) {
                return n;
            }
        } else {

            if (isActivated()) {

                // getSelectedSlot must be 0-9 here, or the index throws. A column-0 value of 0 or
                // unset means the role is still locked.
                if (Storage.roleValues[BattleRole.getSelectedSlot()][0] <= 0) {

                    switch (BattleRole.getSelectedSlot()) {
                        // Roles 7-9 are picked only by the raffle branch, so selecting one of them
                        // here falls through to -1.
                        case 7:
                        case 8:
                        case 9:
                            break;
                        default:
                            markPlayed(BattleRole.getSelectedSlot());

                            return BattleRole.getSelectedSlot();
                    }
                }
            }
        }
        // Reached whenever no role was picked, and modified is raised anyway.
        modified = true;
        return -1;
    }

    private static void markPlayed(int roleId) {
        // Column 0 is the flag that getUnlockedRoles and tryUnlockRole read.
        roleValues[roleId][0] = 1;

        modified = true;
    }

    private static int tryUnlockRole(int roleId, int requiredCount) {
        // If the role is already unlocked, this returns -1 without touching modified. Otherwise it
        // counts cleared roles; for example, 4 cleared roles meet a requirement of 3 but not of 6.
        if (Storage.roleValues[roleId][0] <= 0) {
            int count = 0;

            for (int j = 0; j < 10; j++) {
                if (Storage.roleValues[j][1] > 0) count++;
            }

            if (count >= requiredCount) {
                markPlayed(roleId);
                return roleId;
            } else {
                modified = true;
                return -1;
            }
        } else return -1;
    }

    public static int getLastPlayedRole() {
        // Set by selectRole and setLastRole; it is -1 after completeCampaign or resetAll.
        return globalValues[4];
    }

    public static void markPassedThree() {

        // Global 3 is set only when BattleRole has a positive turn count; otherwise nothing
        // changes, modified included.
        if (BattleRole.getTurnCount() > 0) {

            globalValues[3] = 1;

            modified = true;
        }
    }

    static void resetRoleGold() {

        roleValues[BattleRole.getCurrentSlot()][19] = 0;

        modified = true;
    }

    public static void saveRoleState(ShuffleUtil role) {

        // Turn, slot and upgrade state come from BattleRole and GameScene, so they are written
        // only when role is the current slot. The role's own levels are stored for any role, from
        // column 7 onward. The slot and upgrade counts must stay at 30 or less to fit bitMasks.
        if (role == null) return;

        int roleId = role.getId();

        if (roleId == BattleRole.getCurrentSlot()) {
            roleValues[roleId][4] = BattleRole.getTurnCount();
            roleValues[roleId][5] = BattleRole.getSelectedSlot();

            int mask = 0;
            // Bit i is set for each slot whose state is 0; for example, states 0, 1, 0 give 1 | 4
            // = 5.
            for (int i = 0; i < BattleRole.getSlotCount(); i++) {
                if (BattleRole.getSlotState(i) == 0) mask |= bitMasks[i];
            }

            roleValues[roleId][6] = mask;
            mask = 0;

            // Only whether each upgrade level is nonzero is kept, so loadRoleState restores the
            // levels as 0 or 1.
            for (int j = 0; j < GameScene.getUpgradeCount(); j++) {
                if (GameScene.getUpgradeLevel(j) != 0) mask |= bitMasks[j];
            }
            roleValues[roleId][14] = mask;
        }

        // Field i goes to column i + 7, so the field count must stay at 43 or less to fit the 50
        // columns.
        for (int i = 0; i < ShuffleUtil.getFieldCount(); i++) {
            roleValues[roleId][i + 7] = role.getLevel(i);
        }

        modified = true;
    }

    public static void saveItemMask(ShuffleUtil role) {

        // Writes the same upgrade mask as saveRoleState, without the slot and level parts.
        // modified is raised even when role is not the current one.
        if (role == null) return;

        int roleId = role.getId();

        if (roleId == BattleRole.getCurrentSlot()) {

            int mask = 0;
            for (int j = 0; j < GameScene.getUpgradeCount(); j++) {
                if (GameScene.getUpgradeLevel(j) != 0) mask |= bitMasks[j];
            }
            roleValues[roleId][14] = mask;
        }

        modified = true;
    }

    public static void setEquipMask(int[] slotStates) {

        // slotStates needs at least getSlotCount entries. With no current slot, nothing is written
        // and modified stays as it was.
        if (BattleRole.getCurrentSlot() < 0) return;

        int mask = 0;
        for (int i = 0; i < BattleRole.getSlotCount(); i++) {
            if (slotStates[i] == 0) mask |= bitMasks[i];
        }

        roleValues[BattleRole.getCurrentSlot()][6] = mask;

        modified = true;
    }

    public static void selectRole(ShuffleUtil role) {
        // BattleRole.reset runs before the new current slot is set. A negative id skips the played
        // flag in column 2 but is still stored as the last role and the current slot.
        int roleId = role.getId();
        BattleRole.reset();

        role.markSelected();

        if (roleId >= 0) {
            roleValues[roleId][2] = 1;
        }

        globalValues[4] = roleId;
        BattleRole.setCurrentSlot(roleId);

        modified = true;
    }

    public static void setLastRole(ShuffleUtil role) {
        // Unlike selectRole, this calls neither BattleRole.reset nor markSelected and leaves the
        // played flag alone, so the role's saved state stays intact for loadRoleState.
        int roleId = role.getId();
        globalValues[4] = roleId;
        BattleRole.setCurrentSlot(roleId);

        modified = true;
    }

    public static boolean[] getPlayedRoles() {
        boolean[] played = new boolean[10];

        for (int i = 0; i < 10; i++) {
            // Both an unset -1 and 0 read as not played.
            played[i] = roleValues[i][2] > 0;
        }

        return played;
    }

    public static boolean hasClearedRole() {
        for (int j = 0; j < 10; j++) {
            if (Storage.roleValues[j][1] > 0) return true;
        }

        return false;
    }

    public static void loadRoleState(ShuffleUtil role) {
        if (role == null) return;

        int roleId = role.getId();

        // The turn, slot and upgrade state go back only into the current role, mirroring
        // saveRoleState; the levels are restored for any role.
        if (roleId == BattleRole.getCurrentSlot()) {
            BattleRole.setTurnCount(roleValues[roleId][4]);
            BattleRole.forceSelectedSlot(roleValues[roleId][5]);

            int mask = roleValues[roleId][6];
            // An unset -1 has every bit set. Without clamping it to 0, every slot would read as
            // state 0 and every upgrade as level 1; with the clamp they become state 1 and level
            // 0.
            if (mask < 0) mask = 0;

            for (int i = 0; i < BattleRole.getSlotCount(); i++) {
                // This inverts saveRoleState: a set bit gives state 0 and a clear bit gives state
                // 1.
                BattleRole.setSlotState(i, (mask & bitMasks[i]) == 0 ? 1 : 0);
            }

            mask = roleValues[roleId][14];
            if (mask < 0) mask = 0;

            for (int j = 0; j < GameScene.getUpgradeCount(); j++) {
                GameScene.setUpgradeLevel(j, (mask & bitMasks[j]) == 0 ? 0 : 1);
            }
        }

        for (int i = 0; i < ShuffleUtil.getFieldCount(); i++) {
            int val = roleValues[roleId][i + 7];
            // Unset or negative levels load as 0.
            role.setField(i, val < 0 ? 0 : val);
        }
    }

    // 50 global values followed by 10 x 50 role values, 4 bytes each, little-endian
    public static byte[] toBytes() {
        // The table is 550 ints of 4 bytes each: (50 + 10 * 50) * 4 = 2200.
        byte[] bytes = new byte[2200];

        for (int i = 0; i < 50; i++) {
            writeInt(bytes, i, globalValues[i]);
        }

        for (int i = 0; i < 10; i++) {
            int[] row = roleValues[i];
            for (int j = 0; j < 50; j++) {
                // Role i, value j is int index 50 + i * 50 + j; for example, role 2, value 19 is
                // index 169, bytes 676-679.
                writeInt(bytes, j + 50 + i * 50, row[j]);
            }
        }

        return bytes;
    }

    public static void fromBytes(byte[] bytes) {
        // bytes needs at least 2200 entries. Values are copied into the existing rows, modified is
        // left as it was, and GameStats reloads its counters only through a later flushUpdates.
        for (int i = 0; i < 50; i++) {
            globalValues[i] = readInt(bytes, i);
        }

        for (int i = 0; i < 10; i++) {
            int[] row = roleValues[i];
            for (int j = 0; j < 50; j++) {
                row[j] = readInt(bytes, j + 50 + i * 50);
            }
        }
    }

    private static void writeInt(byte[] bytes, int pos, int value) {
        // pos is an int index, shifted left by 2 to get its byte offset, and the low byte goes
        // first. For example, 0x01020304 is written as 04 03 02 01, and -1 as four 0xFF bytes.
        bytes[pos << 2] = (byte) value;
        bytes[(pos << 2) + 1] = (byte) (value >>> 8);
        bytes[(pos << 2) + 2] = (byte) (value >>> 16);
        bytes[(pos << 2) + 3] = (byte) (value >>> 24);
    }

    private static int readInt(byte[] bytes, int pos) {
        // Each byte is masked with 0xff before shifting. Without the mask, a byte of 0x80 or more
        // would sign-extend and set all the higher bits.
        return (bytes[pos << 2] & 0xff) | ((bytes[(pos << 2) + 1] & 0xff) << 8) | ((bytes[(pos << 2) + 2] & 0xff) << 16) | ((bytes[(pos << 2) + 3] & 0xff) << 24);
    }

    public static void resetAll() {
        // Every entry becomes -1, the unset marker that add and keep-minimum replace and that each
        // positive-flag check reads as false. modified is not raised.
        for (int i = 0; i < 50; i++) {
            globalValues[i] = -1;
        }

        for (int i = 0; i < 10; i++) {
            int[] row = roleValues[i];
            for (int j = 0; j < 50; j++) {
                row[j] = -1;
            }
        }
    }




    public static boolean isTutorialShown(final int n) {
        // n is a role id from 0 to 9, and the tutorial counts as shown when column 47 is positive.
        if (Storage.roleValues[n][47] > 0) {
            return true;
        }
        return false;
    }

    public static void setTutorialShown(final int n) {
        // This write does not raise modified.
        roleValues[n][47] = 1;
    }

    /**
     * Brings the values that other classes cache back in line with the data just loaded or reset:
     * the GameStats counters are read again from global values 15-20.
     */
    public static void flushUpdates() {
        GameStats.loadStats();
    }

    /**
     * Continues the saved game of the role: it becomes the last played role and the current slot,
     * and its stage, opponent, beaten roles, items and upgrade levels are read back into
     * BattleRole, GameScene and role.
     */
    public static void restoreRole(ShuffleUtil role) {
        // The order matters: setLastRole makes role the current slot first, so the current-slot
        // check in loadRoleState passes and BattleRole and GameScene are restored along with the
        // levels.
        setLastRole(role);
        loadRoleState(role);
    }

}
