/*
 * Provides the base for the ten battle roles, plus static bookkeeping of which of ten slots have
 * been used in a run. Each instance carries its position, sprites and an action state machine. The
 * queue methods set nextAction, and applyQueuedAction turns it into actionState through
 * startAction, but only while the role is idle. drawLinkedSprites and drawEffect render frames
 * from short-array frame data. The static side holds slotStates, currentSlot, selectedSlot and
 * turnCount: chooseSlot picks the next slot, consumeSlot marks it used and advances the turn, and
 * the setters write through to Storage once currentSlot is non-negative.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

/**
 * 战斗角色抽象类
 */
public abstract class BattleRole {
	/**
	 * Ten entries, matching the ten slots and the ten roleId values that createRole and
	 * roleRegistry accept.
	 */
	public static final String[] characterNames = { "花轻扬", "花思语", "蓝泪儿","白幽","剑灵","玄骨魂尊","合欢宗主" ,"魔宗宗主","孤明河","龙神"};
    /** 每个位置的状态：1=可用, 0=已用 */
    private static int[] slotStates = { 1, 1, 1, 1, 1, 1, 1,1,1,1 };
    /** 当前位置索引 */
    private static int currentSlot = -1;
    /** 选定的位置索引, -1 表示未选定 */
    private static int selectedSlot = -1;
    /** 使用次数计数 */
    private static int turnCount = 0;
    
    /** 为 true 时 setSelectedSlot 只记入 deferredSlot */
    static boolean deferMode = false;

    /**
     * Holds the slot given to setSelectedSlot while deferMode is on; getSelectedSlot returns it in
     * that mode instead of selectedSlot.
     */
    private static int deferredSlot = -1;

    /** 3组对话，每组10句 */
    public static final String[][] dialogLines = {
            { "哼，你能看清我的招数吗？", "不要弄疼我哦！","一曲肝肠断，天下谁人知我心",
              "是谁打断我的冥想？","就用这招剑式，来决定生死吧！",
              "生当为人杰，死亦为鬼雄！", "来吧！狂欢至死吧！",
              "到此为止了！","只有我才有资格继承五行真元之力！",
              "准备好了吗,到我这接受命运的挑战吧!"},

            { "下一个是谁？", "讨厌……把人家衣服都弄皱了……",
              "郎君……你究竟在何方……","你伤不了我！",
              "人独影，剑悲鸣……", "真想和你喝一杯呢！",
              "真是的，这么快就不行了吗？", "现在求饶已经太晚了！",
              "想赢我？再修炼100年吧！","看来你还得多历练啊！"
             },

            { "果然……修为还是不够吗？",
              "你太狠心了！",
              "郎君……我来了……",
              "露出破绽了吗……", "千人指，万人封，何须剑道争锋……",
              "终于……解脱了……", "这感觉……棒极了……", 
              "啊……早点把你解决掉就好了……",
              "这……就是确实的痛吗？", "小样啊,竟然被你打败了……"},
    };

    /** 精灵逻辑位置X */
    protected int posX;
    /** 精灵逻辑位置Y */
    protected int posY;

    /**
     * Index into roleRegistry; registerRole and release use it without a range check, so it must
     * be 0–9.
     */
    protected int roleId;

    /** 当前状态的精灵 */
    protected Sprite mainSprite;
    /** 共用的精灵 */
    static Sprite sharedSprite;
    /** 该游戏角色做出的合集动作 */
    protected short[][] frameData = null;
    /** 该动作合集的动画播放Tick时间 */
    protected int frameTick = 0;
    /** 已注册的角色实例 */
    private static BattleRole[] roleRegistry;

    ////////////////////////////////////////////////////////////////////////////

    // 标记动作的种类, 具体的精灵播放ID由各子类自行标记
    protected int actionState;
    /**
     * Pending action code, set by the queueAction methods and read by applyQueuedAction, which
     * then resets it to 0.
     */
    protected int nextAction;


    // 组合动作需要绘制的多张动画帧合集进行播放
    protected Sprite[] sprites;

    // 对当前执行的动作进行播放计时
    protected int actionTimer;

    // 阴影关键帧
    protected Sprite shadowSprite;
    // 特效播放的总时长
    protected int effectWidth;
    // 特殊效果关键帧
    protected Sprite effectSprite;
    // 技能效果播放时的临时变量
    int initX = posX;
    int initY = posY;
    /**
     * Position within the skill effect used by drawEffect; only values from 0 up to, but not
     * including, effectWidth draw anything.
     */
    int effectPhase;

    /**
     * The frameTick value captured by startAction; drawEffect measures elapsed ticks from it.
     */
    protected int actionStartTick;

    // 是否左右反转的标志
    protected boolean mirrored;
    // 精灵是否可用的标志
    protected boolean active = true;
    // 宽度
    protected int width;
    // 摆放Y坐标调整
    protected int offsetY;
    protected int extent;
    protected long timeStamp;
    /////////////////////////////////////////////////////////////////////////////
    static {
        int[] tmpCombo = new int[12];
        tmpCombo[1] = 1;
        tmpCombo[2] = 2;
        tmpCombo[3] = 3;
        tmpCombo[4] = 4;
        tmpCombo[5] = 5;
        tmpCombo[6] = 6;
        tmpCombo[7] = 6;
        tmpCombo[8] = 6;
        tmpCombo[9] = 6;
        tmpCombo[10] = 6;
        tmpCombo[11] = 7;
        // Sized to the ten role ids accepted by getRole and createRole.
        roleRegistry = new BattleRole[10];
    }

    // 获取左边界的函数
    public int getLeftEdge() {
        // The edge depends on both the role's mirrored flag and whether sprites[0] draws mirrored.
        // For a mirrored sprite, the coordinate is reflected as Screen.screenWidth minus x. sprites must
        // hold at least one element.
        if (this.mirrored) {
            if (sprites[0].isMirrored()) {
                return Screen.screenWidth - (posX + width);
            } else {
                return posX;
            }
        } else {
            if (sprites[0].isMirrored()) {
                return Screen.screenWidth - posX;
            } else {
                return posX + width;
            }
        }
    }

    // 获取右边界的函数
    public int getRightEdge() {
        // Mirrors getLeftEdge: each branch returns what getLeftEdge returns for the opposite
        // mirrored flag. Example with screenWidth 240, posX 50, width 40 and neither flag set: the
        // right edge is 50, while getLeftEdge gives 90.
        if (this.mirrored) {
            if (sprites[0].isMirrored()) {
                return Screen.screenWidth - posX;
            } else {
                return posX + width;
            }

        } else {
            if (sprites[0].isMirrored()) {
                return Screen.screenWidth - (posX + width);
            } else {
                return posX;
            }

        }

    }

    /**
     * 重置所有位置的状态为全部可用
     */
    public static void reset() {
        // Starts a new run: every slot is available, with no current or selected slot and no turns
        // taken.
        slotStates = new int[]{1, 1, 1, 1, 1, 1, 1,1,1,1  };
        currentSlot = -1;
        selectedSlot = -1;
        turnCount = 0;
        if (currentSlot >= 0) {
            Storage.setEquipMask(slotStates);
            Storage.applyRoleOp(0, currentSlot, 5, selectedSlot);
            Storage.applyRoleOp(0, currentSlot, 4, turnCount);
        }
    }

    /**
     * 获取指定位置的状态
     * @param index 位置索引
     * @return 1=可用, 0=已用
     */
    public static int getSlotState(int index) {
        // No range check, so an index outside 0–9 makes the array access throw.
        return slotStates[index];
    }

    /**
     * 设置指定位置的状态
     */
    public static void setSlotState(int slot, int state) {
        // Changes memory first; the change is persisted only when a current slot has been set.
        slotStates[slot] = state;
        if (currentSlot >= 0) {
            Storage.setEquipMask(slotStates);
        }
    }

    /**
     * 获取位置总数
     */
    public static int getSlotCount() {
        return slotStates.length;
    }

    /**
     * 判断指定位置是否可用
     * @param slot 位置索引
     * @return true=可用
     */
    public static boolean isSlotAvailable(int slot) {
        // -1 and indexes past the end count as available, so a caller with no slot chosen passes
        // the check.
        if ( slot == -1||slot >= slotStates.length) {
            return true; // 无需判断
        }
        return slotStates[slot] == 1;
    }

    protected static void registerRole(BattleRole role) {
        // Overwrites any role already held at the same roleId.
        roleRegistry[role.roleId] = role;
    }

    /**
     * 获取已注册的角色实例
     */
    protected static BattleRole getRole(int roleId) {
        // An out-of-range id gives null rather than throwing.
        if (roleId < 10 && roleId >= 0) {
            return roleRegistry[roleId];
        }
        return null;
    }

    /**
     * 设置使用次数计数
     * @param count 使用次数
     */
    public static void setTurnCount(int count) {
        // A negative count is ignored, but the current value is still written to Storage when a
        // current slot is set.
        if (count >= 0) {
            turnCount = count;
        }
        if (currentSlot >= 0) {
            Storage.applyRoleOp(0, currentSlot, 4, turnCount);
        }
    }

    /**
     * 设置当前位置索引
     */
    public static void setCurrentSlot(int idx) {
        // Only records the index; unlike the other setters, this one persists nothing.
        currentSlot = idx;
    }

    /**
     * 设置选定位置 (deferMode 时只暂存到 deferredSlot)
     */
    public static void setSelectedSlot(int slot) {
        // In defer mode, the real selection and Storage stay untouched.
        if (deferMode) {
            deferredSlot = slot;
            return;
        }
        selectedSlot = slot;
        if (currentSlot >= 0) {
            Storage.applyRoleOp(0, currentSlot, 5, selectedSlot);
        }
    }
    /**
     * 强制设置selectedSlot (不受deferMode影响)
     */
    public static void forceSelectedSlot(int slot) {
        // Behaves like setSelectedSlot with deferMode off.
        selectedSlot = slot;
        if (currentSlot >= 0) {
            Storage.applyRoleOp(0, currentSlot, 5, selectedSlot);
        }
    }

    /**
     * 获取当前位置索引
     */
    public static int getCurrentSlot() {
        return currentSlot;
    }

    /**
     * 获取选定位置 (deferMode 时返回暂存值, 未选定时先进行选择)
     */
    public static int getSelectedSlot() {
        // Matches setSelectedSlot: in defer mode no selection is made, and deferredSlot may still
        // be -1.
        if (deferMode) {
            return deferredSlot;
        }
        // Picks a slot lazily on the first request; the result can still be -1 when chooseSlot
        // finds no available slot.
        if (selectedSlot < 0) {
            chooseSlot(currentSlot);
        }
        return selectedSlot;
    }

    /**
     * 获取使用次数
     */
    public static int getTurnCount() {
        return turnCount;
    }

    /**
     * 选择位置
     * 已有 selectedSlot 时直接返回，否则按次数选择固定编号或随机选择一个可用位置
     */
    public static int chooseSlot(int idx) {
        // Records idx as the current slot even when an earlier selection is returned unchanged.
        currentSlot = idx;
        if (selectedSlot != -1) {
            return selectedSlot;
        }

        // 先处理特殊编号：固定时机出现固定编号
        switch (turnCount) {
        case 2: // 第3次 -> 必出 7
            if (idx != 7) {
                selectedSlot = 7;
            } else {
                selectedSlot = pickRandomSlot();
            }
            break;

        case 5: // 第6次 -> 必出 8
            if (idx != 8) {
                selectedSlot = 8;
            } else {
                selectedSlot = pickRandomSlot();
            }
            break;

        case 8: // 第9次 -> 必出 9
            if (idx != 9) {
                selectedSlot = 9;
            } else {
                selectedSlot = pickRandomSlot();
            }
            break;

        default: // 其他次数 -> 普通随机
            selectedSlot = pickRandomSlot();
            break;
        }
        // Written to Storage without the currentSlot check that the setters use, and Storage is
        // flagged as modified.
        Storage.applyRoleOp(0, idx, 5, selectedSlot);
        Storage.modified = true;
        return selectedSlot;
    }
    /**
     * Draws from slots 0–6 that are available and are not the current slot, storing the result in
     * selectedSlot as well as returning it. With no candidates, both become -1. Example: current
     * slot 2 with slots 0 and 2 used leaves 1, 3, 4, 5 and 6, and Screen.random(0, 5) supplies the
     * list position.
     */
    private static int pickRandomSlot() {
        ItemList intList = new ItemList();
        for (int i = 0; i < 7; i++) {
            if (i != currentSlot && slotStates[i] == 1) {
                intList.add(new Integer(i));
            }
        }
        if (intList.size() == 0) {
            selectedSlot = -1;
            return -1;
        }
        int index = Screen.random(0, intList.size());
        return selectedSlot = (Integer) intList.get(index);
    }

    /**
     * 消耗选定位置: turnCount++ ，并将所选位置标记为不可用
     * 之后 selectedSlot 恢复为未选定
     */
    public static void consumeSlot() {
        // Only a valid selection is consumed: it is marked used, cleared to -1 and the turn
        // advances. Otherwise the state is unchanged, but it is still written to Storage below.
        if (selectedSlot >= 0 && selectedSlot < slotStates.length) {
            slotStates[selectedSlot] = 0;
            selectedSlot = -1;
            turnCount++;
        }
        if (currentSlot >= 0) {
            Storage.setEquipMask(slotStates);
            Storage.applyRoleOp(0, currentSlot, 4, turnCount);
            Storage.applyRoleOp(0, currentSlot, 5, selectedSlot);
        }
    }


    public static BattleRole createRole(int roleId, boolean mirrored) {
        // Ids 0–9 each map to one subclass, built with the given mirrored flag; any other id
        // returns null.
        switch (roleId) {
        case 0:
            return new LightBladeRole(mirrored);
        case 1:
            return new HuasiyuPlayer(mirrored);
        case 2:
            return new ActionSprite(mirrored);
        case 3:
            return new BattleUnit(mirrored);
        case 4:
            return new FighterAnimation(mirrored);
        case 5:
            return new SkillEffect2(mirrored);
        case 6:
            return new EffectSprite(mirrored);
        case 7:
            return new HeroSkillAnimation(mirrored);
        case 8:
            return new SkillEffect(mirrored);
        case 9:
            return new LongmiaoFighter(mirrored);
        default:
            return null;
        }
    }

    public abstract boolean isDone();
    public abstract void update();
    public abstract void draw(Graphics g);
    public abstract void handleInput(int key);

    /////////////////////////////////////////////////////////////////////////
    // 角色的动作
    // 受击
    public final void queueActionHit() {
        // The queue methods only set nextAction. Nothing changes until applyQueuedAction runs, and
        // a later queue call before then overwrites the earlier one.
        this.nextAction = -4;
    }

    // 眩晕
    public final void queueActionStun() {
        this.nextAction = -3;
    }

    // 待机
    public final void queueActionStand() {
        this.nextAction = 49;
    }

    // 失败
    public final void queueActionDefeat() {
        this.nextAction = -5;
    }

    // 防御
    public final void queueActionBlock() {
        this.nextAction = 51;
    }

    // 跳跃
    public final void queueActionJump() {
        this.nextAction = 55;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 释放所有精灵资源
    public final void release() {
        // sprites must be non-null, or this loop throws.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        sprites = null;
        mainSprite = null;
        // sharedSprite is static, so this clears it for every role instance.
        sharedSprite = null;
        shadowSprite = null;
        effectSprite = null;
        // Removes this role, so getRole returns null for its id afterwards.
        roleRegistry[roleId] = null;
    }

    /**
     * 执行排队的动作 (仅在空闲状态下开始)，之后清空队列
     */
    protected void applyQueuedAction() {
        // Each queued code maps to one action state, started only while idle (actionState 0), so a
        // code queued during another action is dropped. Example: queueActionJump stores 55, which
        // starts action 4 if the role is idle.
        switch (this.nextAction) {
        case 49:
            if (actionState == 0) {
                startAction(1);
            }
            break;
        case 42:
            if (actionState == 0) {
                startAction(7);
            }
            break;
        case 51:
            if (actionState == 0) {
                startAction(3);
            }
            break;
        case 57:
            if (actionState == 0) {
                startAction(8);
            }
            break;
        case 56:
            if (actionState == 0) {
                startAction(10);
            }
            break;
        case 54:
            if (actionState == 0) {
                startAction(9);
            }
            break;
        case 55:
            if (actionState == 0) {
                startAction(4);
            }
            break;
        case 35:
            if (actionState == 0) {
                startAction(11);
            }
            break;
        case -4:
            if (actionState == 0) {
                startAction(6);
            }
            break;
        case -5:
            if (actionState == 0) {
                startAction(2);
            }
            break;
        case -3:
            if (actionState == 0) {
                startAction(5);
            }
            break;
        default:
            break;
        }
        // The queue is cleared whether or not an action started, so a queued request never waits
        // for the current action to end.
        this.nextAction = 0;
    }

    /**
     * 实现精灵动作播放
     *
     * @param state 动作对应的精灵播放数组下标
     */
    protected final void startAction(int state) {
        // actionTimer goes back to -1, and frameTick is recorded as the start tick from which
        // drawEffect measures elapsed ticks.
        this.actionState = state;
        this.actionTimer = -1;
        actionStartTick = frameTick;
    }

    /**
     * 提供给Game类里面对动作状态的查询,不提供外部修改
     */
    public boolean isActing() {
        // Positive states are actions. 0 is idle and -1 marks a disabled role (see isNotDisabled);
        // neither counts as acting.
        if (actionState > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否被禁用的函数
     */
    protected final boolean isNotDisabled() {
        if (this.actionState == -1) {
            return false;
        } else {
            return true;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // 角色的动作
    // 攻击
    public final void queueActionAttack() {
        this.nextAction = 42;
    }

    // 闪避
    public final void queueActionDodge() {
        this.nextAction = 57;
    }

    // 技能
    public final void queueActionSkill() {
        this.nextAction = 54;
    }

    // 格挡
    public final void queueActionGuard() {
        this.nextAction = 56;
    }

    // 蓄力 (动作11, 绘制技能特效)
    public final void queueActionCharge() {
        this.nextAction= 35;
    }

    /////////////////////////////////////////////////////////////////
    // 绘制技能特效
    final void drawEffect(Graphics g) {
        // Only action 11, which queueActionCharge leads to, draws an effect.
        switch (actionState) {
        case 11: {
            // The sprite sits 10 pixels from the left edge when mirrored, and otherwise ends 10
            // pixels from the right edge.
            effectSprite.setPositionX(mirrored ? 10 : Screen.screenWidth - 10 - effectSprite.getWidth());
            effectSprite.setPositionY(30);
            effectSprite.setPositionY(30);
            if (effectPhase >= 0 && effectPhase < effectWidth) {
                int progress;
                // The drawn width grows across the first third, holds full width in the middle
                // third and follows a separate formula in the last. Example: effectWidth 30 with
                // 10 ticks since actionStartTick gives progress 10*300/60 = 50, so half the width
                // is drawn.
                if (effectPhase < (effectWidth / 3)) {
                    progress = ((frameTick - actionStartTick) * 100 * 3) / (effectWidth * 2);
                } else if (effectPhase >= (effectWidth * 2) / 3) {
                    progress = ((actionStartTick - frameTick + (effectWidth * 2)) * 100 * 3) / (effectWidth * 2);
                } else {
                    progress = 100;
                }
                int drawWidth = (effectSprite.getWidth() * progress) / 100;
                // Clipping to a fraction of the sprite width reveals it from the left; afterwards
                // the clip is reset to a fixed 640 by 640 area.
                g.setClip(effectSprite.getX(), effectSprite.getY(), drawWidth, effectSprite.getHeight());
                effectSprite.drawFrame(g, 0);
                g.setClip(0, 0, 640, 640);
            }
            break;
        }
        default:
            break;
        }
    }

    /////////////////////////////////////////////////////////////////
    // 组合动画绘制(动作数据,动作帧,图片数组,水平X偏移,竖直Y偏移)
    /**
     * 高度封装的精灵动画播放方法
     * @param g        绑定的画笔
     * @param data     本次动作的的播放数据
     * @param index    目前精灵播放关键帧的下标
     * @param sprite   参与播放的精灵数组
     * @param xOffset  X轴偏移
     * @param yOffset  Y轴偏移
     */
    static void drawLinkedSprites(Graphics g, short[][] data, int index, Sprite[] sprite, int xOffset, int yOffset) {

        // Missing graphics, data or sprites simply draw nothing.
        if (g == null || data == null || sprite == null) {
            return;
        }

        if (index < 0 || index >= data.length) {
            return;
        }

        int pieceCount;
        short[] frameData = data[index];
        // Each frame row holds a piece count followed by four shorts per piece: sprite index,
        // frame number, X offset and Y offset. When the stored count disagrees with the row
        // length, the length wins. Example: a row of 9 shorts gives (9-1)/4 = 2 pieces, whatever
        // element 0 says.
        if (frameData[0] != (frameData.length - 1) / 4) {
            pieceCount = (frameData.length - 1) / 4;
        } else {
            pieceCount = frameData[0];
        }
        for (int i = 0; i < pieceCount; i++) {
            // A sprite index past the end of the array is logged and skipped rather than thrown.
            if (frameData[i * 4 + 1] >= sprite.length) {
                System.out.println("精灵索引越界");
            } else {
                Sprite frame = sprite[frameData[i * 4 + 1]];
                // 图片不存在跳过
                if (frame == null || frame.image == null) {

                    continue;
                }
                // 与第一个精灵翻转方向不同时, X偏移取反
                if (frame.isMirrored() == sprite[0].isMirrored()) {
                    frame.setOffsetX(frameData[i * 4 + 3] + xOffset);
                } else {
                    frame.setOffsetX(frameData[i * 4 + 3] - xOffset);
                }
                frame.setOffsetY(frameData[i * 4 + 4] + yOffset);
                // 按帧号绘制
                frame.drawFrame(g, frameData[i * 4 + 2] % frame.getFrameCount());
            }

        }

    }

}
