package com.fenrivio.game1110;

/**
 * One role's fighting numbers. The seven attributes are, in this order everywhere (the cubes of
 * the upgrade tab, the fields saved as role values 7-13, getStats): HP, MP, defence, attack,
 * magic, counter and rage. Each attribute has an upgrade level from 0 to MAX_LEVEL; its value is
 * the role's base value plus one step per level.
 */
public final class ShuffleUtil {
    /** The opponent built last (or the role marked selected): the battle's info panel shows it. */
    public static ShuffleUtil current;

    private static final int FIELD_COUNT = 7;
    private static final int MAX_LEVEL = 5;

    /** Values at level 0, [role][attribute]. Defence and counter are percents. */
    private static final int[][] baseValues = {
            {600, 200, 15, 22, 16, 15, 150},
            {560, 240, 12, 16, 22, 18, 140},
            {620, 260, 14, 14, 20, 12, 130},
            {640, 200, 20, 18, 14, 22, 140},
            {560, 220, 12, 20, 18, 14, 150},
            {700, 200, 18, 20, 12, 15, 150},
            {580, 260, 14, 14, 22, 14, 140},
            {700, 280, 18, 18, 24, 16, 170},
            {720, 240, 18, 24, 16, 18, 180},
            {800, 300, 20, 24, 24, 20, 200}};

    /** What one upgrade level adds to each attribute. */
    private static final int[] levelSteps = {60, 30, 3, 3, 3, 3, 20};

    /** Gold for the next level, [attribute][current level]. */
    private static final int[][] upgradeCosts = {
            {100, 200, 350, 550, 800},
            {80, 160, 280, 440, 640},
            {120, 240, 420, 660, 960},
            {120, 240, 420, 660, 960},
            {120, 240, 420, 660, 960},
            {100, 200, 350, 550, 800},
            {100, 200, 350, 550, 800}};

    /** The level of every attribute of the opponent met at each stage (0-8). */
    private static final int[] stageLevels = {0, 0, 1, 1, 1, 2, 2, 3, 3};

    /** The attribute each shop item (GameScene.itemValues) raises. */
    private static final int[] itemAttributes = {0, 0, 3, 3, 2, 2, 1, 1, 4, 4, 5, 5, 6, 6};

    /** Gold for a won fight, [rank][stage]: the first campaign with a role, later ones, rematches. */
    public static final int[][] firstRewards = {
            {300, 340, 380, 420, 460, 500, 540, 580, 620},
            {200, 230, 260, 290, 320, 350, 380, 410, 440},
            {100, 120, 140, 160, 180, 200, 220, 240, 260}};
    public static final int[][] repeatRewards = {
            {150, 170, 190, 210, 230, 250, 270, 290, 310},
            {100, 115, 130, 145, 160, 175, 190, 205, 220},
            {50, 60, 70, 80, 90, 100, 110, 120, 130}};
    public static final int[][] rematchRewards = {
            {60, 70, 80, 90, 100, 110, 120, 130, 140},
            {40, 45, 50, 55, 60, 65, 70, 75, 80},
            {20, 25, 30, 35, 40, 45, 50, 55, 60}};

    /** HP one life gem heals, as a fraction 1/HEAL_DIVISOR of the maximum. */
    private static final int HEAL_DIVISOR = 30;
    /** MP one MP gem gives, and MP one gem of an attack or a spell costs. */
    private static final int MP_PER_GEM = 20;
    private static final int MP_COST_PER_GEM = 10;

    private int id;
    private int[] levels = new int[FIELD_COUNT];
    /** What the shop items bought for the next fight add, per attribute. */
    private int[] bonus = new int[FIELD_COUNT];
    private int hp;
    private int mp;
    /** The defence and counter percents in force until the owner's next turn (0: none). */
    private int defense;
    private int counter;

    /**
     * The player's role: its saved upgrade levels, plus the shop items bought for the next fight
     * when it is the role being played.
     */
    public ShuffleUtil(int role) {
        id = role;
        for (int i = 0; i < FIELD_COUNT; i++) {
            int level = Storage.getRoleValue(role, i + 7);
            levels[i] = level < 0 ? 0 : level;
        }
        if (role == BattleRole.getCurrentSlot()) {
            for (int i = 0; i < GameScene.getUpgradeCount(); i++) {
                bonus[itemAttributes[i]] += GameScene.itemValues[i] * GameScene.getUpgradeLevel(i);
            }
        }
        refill();
    }

    /** The opponent met at the stage: every attribute at that stage's level. */
    public ShuffleUtil(int stage, int role) {
        id = role;
        for (int i = 0; i < FIELD_COUNT; i++) {
            levels[i] = stageLevels[stage];
        }
        refill();
        current = this;
    }

    private void refill() {
        hp = getMaxHp();
        mp = getMaxMp();
        defense = 0;
        counter = 0;
    }

    private static int valueAt(int role, int attribute, int level) {
        return baseValues[role][attribute] + levelSteps[attribute] * level;
    }

    private int value(int attribute) {
        return valueAt(id, attribute, levels[attribute]) + bonus[attribute];
    }

    public static int getFieldCount() {
        return FIELD_COUNT;
    }

    public void setField(int index, int value) {
        levels[index] = value;
    }

    public int getId() {
        return id;
    }

    public void markSelected() {
        current = this;
    }

    public int getLevel(int cube) {
        return levels[cube];
    }

    public boolean isMaxed(int cube) {
        return levels[cube] >= MAX_LEVEL;
    }

    public void upgrade(int cube) {
        if (levels[cube] < MAX_LEVEL) {
            levels[cube]++;
        }
    }

    /** Gold that raises the attribute from level to level + 1 (level below MAX_LEVEL). */
    public static int getCost(int cube, int level) {
        return upgradeCosts[cube][level];
    }

    /** The attribute's value at its present level (no shop items). */
    public int getLabel(int role, int cube) {
        return valueAt(role, cube, levels[cube]);
    }

    /** The attribute's value after one more upgrade. */
    public int getValue(int role, int cube) {
        return valueAt(role, cube, levels[cube] + 1);
    }

    public int getBaseHp(int role, int level) {
        return valueAt(role, 0, level);
    }

    public int getMaxHp() {
        return value(0);
    }

    public int getMaxMp() {
        return value(1);
    }

    public int getBaseDefense() {
        return value(2);
    }

    public int getAttack() {
        return value(3);
    }

    public int getMagic() {
        return value(4);
    }

    public int getBaseCounter() {
        return value(5);
    }

    public int getSpecial() {
        return value(6);
    }

    public int getHp() {
        return hp;
    }

    public int getMp() {
        return mp;
    }

    public int getDefense() {
        return defense;
    }

    public int getCounter() {
        return counter;
    }

    /** HP, MP, defence, attack, magic, counter, rage: the order of GameScene.attributeNames. */
    public int[] getStats() {
        return new int[] {getMaxHp(), getMaxMp(), getBaseDefense(), getAttack(), getMagic(), getBaseCounter(), getSpecial()};
    }

    public void takeDamage(int damage) {
        hp -= damage;
        if (hp < 0) {
            hp = 0;
        }
    }

    public boolean isDead() {
        return hp <= 0;
    }

    /** count life gems: each heals 1/HEAL_DIVISOR of the maximum HP. */
    public void heal(int count) {
        addHp(getMaxHp() * count / HEAL_DIVISOR);
    }

    public void healPercent(int percent) {
        addHp(getMaxHp() * percent / 100);
    }

    private void addHp(int n) {
        hp += n;
        if (hp > getMaxHp()) {
            hp = getMaxHp();
        }
    }

    public void addMp(int count) {
        mp += count * MP_PER_GEM;
        if (mp > getMaxMp()) {
            mp = getMaxMp();
        }
    }

    /** Whether an attack or a spell of count gems can be paid. */
    public boolean hasMp(int count) {
        return mp >= count * MP_COST_PER_GEM;
    }

    public void spendMp(int count) {
        mp -= count * MP_COST_PER_GEM;
        if (mp < 0) {
            mp = 0;
        }
    }

    /**
     * count defence gems give the defence value times count / 3 percent, at most 100. Defence does
     * not add up: the higher value is kept, and false means the one in force is not lower.
     */
    public boolean addDefense(int count) {
        int percent = getBaseDefense() * count / 3;
        if (percent > 100) {
            percent = 100;
        }
        if (percent <= defense) {
            return false;
        }
        defense = percent;
        return true;
    }

    /** Like addDefense, without the 100 percent cap. */
    public boolean addCounter(int count) {
        int percent = getBaseCounter() * count / 3;
        if (percent <= counter) {
            return false;
        }
        counter = percent;
        return true;
    }

    public void consumeDefense() {
        defense = 0;
    }

    public void consumeCounter() {
        counter = 0;
    }

    /** Back to a fresh role: every upgrade level 0, full HP and MP, no defence or counter. */
    public void reset() {
        for (int i = 0; i < FIELD_COUNT; i++) {
            levels[i] = 0;
        }
        refill();
    }
}
