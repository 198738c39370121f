/*
 * Keeps static pools of MMAPI players: short effects, per-role attack sounds and two looping music
 * tracks, each instance wrapping one AMR player read from the /sound resources. The sound flag,
 * effects flag and volume step persist in Storage global slots 6, 7 and 8. A separate muted flag,
 * set by pauseSound, blocks both without touching storage. Playback calls check these flags and
 * start only prefetched players, and the unload methods stop, close and drop players. Each
 * instance also listens for device events and restarts its own player when the device comes back.
 */
package com.fenrivio.game1110;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
    /**
     * Volume step. applyVolume clamps it to 0..4, and setVolume maps each step to 25 on the
     * player's 0..100 level.
     */
    private static int volume = 4;
    private static boolean soundEnabled = true;
    public static boolean effectsEnabled = true;
    /**
     * Set by pauseSound and cleared by resumeSound, loadSettings and enableAll. It blocks music
     * and effects without changing the saved flags.
     */
    private static boolean muted = false;
    public static boolean musicPaused = false;
    private Player player;
    /**
     * Marks a player that this listener stopped for a device interruption, so deviceAvailable
     * restarts only that player.
     */
    private boolean unavailable;
    private static String[] roleCodes = new String[]{"hqy", "hsy", "lle", "by", "jl", "xghz", "hhzz", "mzzz", "gmh",
            "ls"};
    private static String[] actionNames = new String[]{"attack", "attackx", "rage"};
    private static String[] bgmNames = new String[]{"bgm_menu", "bgm_fight"};
    private static String[] sfxNames = new String[]{"game_clear1", "game_click1", "game_click2", "game_explode",
            "game_getdefense", "game_increasepoint", "game_increaserage", "game_lessenergy", "game_lose", "game_win"};
    /**
     * Indexed [role][action]: the role index follows roleCodes, and the action index follows
     * actionNames (0 attack, 1 attackx, 2 rage).
     */
    private static SoundManager[][] roleSounds;
    private static SoundManager[] bgmPlayers;
    private static SoundManager[] sfxPlayers;
    /**
     * The track that resumeBgm, stopBgm and volume changes act on; it stays null until playBgm
     * runs.
     */
    private static SoundManager currentBgm;

    /**
     * Creates only the missing effect players, so repeated calls reuse those already loaded. Each
     * resource name is "game/" plus the effect name.
     */
    public static void loadSfx() {
        if (sfxPlayers == null) {
            sfxPlayers = new SoundManager[sfxNames.length];
        }

        for(int i = 0; i < sfxNames.length; ++i) {
            if (sfxPlayers[i] == null) {
                sfxPlayers[i] = new SoundManager(new StringBuffer().append("game/").append(sfxNames[i]).toString());
            }
        }

    }

    /**
     * Loads the three action sounds only for the current and selected role slots, leaving every
     * other role's entries null or as they were.
     */
    public static void loadRoles() {
        if (roleSounds == null) {
            roleSounds = new SoundManager[roleCodes.length][actionNames.length];
        }

        for(int i = 0; i < roleCodes.length; ++i) {
            if (i == BattleRole.getCurrentSlot() || i == BattleRole.getSelectedSlot()) {
                for(int j = 0; j < actionNames.length; ++j) {
                    if (roleSounds[i][j] == null) {
                        roleSounds[i][j] = new SoundManager(new StringBuffer().append("role/").append(roleCodes[i]).append("_").append(actionNames[j]).toString());
                    }
                }
            }
        }

        // Ends by selecting the fight track; it does not start until resumeBgm or a volume change
        // starts it.
        playBgm(1);
    }

    public static void loadSettings() {
        // Storage holds 1 for off, so any other stored value counts as on.
        soundEnabled = Storage.getGlobalValue(6) != 1;
        effectsEnabled = Storage.getGlobalValue(7) != 1;
        volume = Storage.getGlobalValue(8);
        // A negative stored volume falls back to step 4.
        if (volume < 0) {
            volume = 4;
        }

        muted = false;
    }

    /**
     * Writes the inverse of loadSettings' encoding, marks storage as changed and writes the save
     * file at once.
     */
    public static void saveSettings() {
        Storage.setGlobalValue(6, soundEnabled ? 0 : 1);
        Storage.setGlobalValue(7, effectsEnabled ? 0 : 1);
        Storage.setGlobalValue(8, volume);
        Storage.modified = true;
        SaveStore.writeSave();
    }

    /**
     * Creates the track's looping player (loop count -1) on first use, and again after a switch
     * closed it. When switching tracks it stops and closes the previous one. It does not start
     * playback; resumeBgm or applyVolume does that.
     */
    public static void playBgm(int index) {
        if (bgmPlayers == null) {
            bgmPlayers = new SoundManager[bgmNames.length];
        }

        if (bgmPlayers[index] == null || bgmPlayers[index].player == null) {
            bgmPlayers[index] = new SoundManager(new StringBuffer().append("bgm/").append(bgmNames[index]).toString(), 0, -1);
        }

        if (currentBgm != null && currentBgm != bgmPlayers[index]) {
            currentBgm.stopPlayer();
            currentBgm.closePlayer();
        }

        if (bgmPlayers != null) {
            currentBgm = bgmPlayers[index];
        }

    }

    /**
     * Volume starts at 3 so that the single volumeUp to 4 runs applyVolume, which turns sound on,
     * sets the music level and starts the current track.
     */
    public static void enableAll() {
        soundEnabled = true;
        effectsEnabled = true;
        volume = 3;
        muted = false;

        while(volume < 4) {
            volumeUp();
        }

        saveSettings();
    }

    /**
     * Steps the volume down one at a time. The step that reaches 0 stops the music and sets its
     * level to 0, and at volume 0 the loop does not run.
     */
    public static void disableAll() {
        soundEnabled = false;
        effectsEnabled = false;

        while(volume > 0) {
            volumeDown();
        }

        saveSettings();
    }

    /**
     * Stops and closes each loaded role player before dropping the whole table, so a later
     * loadRoles rebuilds it from scratch.
     */
    public static void unloadRoles() {
        try {
            if (roleSounds != null) {
                for(int i = 0; i < roleCodes.length; ++i) {
                    for(int j = 0; j < actionNames.length; ++j) {
                        if (roleSounds[i][j] != null) {
                            roleSounds[i][j].stopPlayer();
                            roleSounds[i][j].closePlayer();
                            roleSounds[i][j] = null;
                        }
                    }
                }
            }

            roleSounds = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the current track needs stopping and closing: playBgm has already closed any other
     * track when it replaced it as current.
     */
    public static void unloadBgm() {
        try {
            if (currentBgm != null) {
                currentBgm.stopPlayer();
                currentBgm.closePlayer();
            }

            currentBgm = null;
            if (bgmPlayers != null) {
                for(int i = 0; i < bgmNames.length; ++i) {
                    if (bgmPlayers[i] != null) {
                        bgmPlayers[i] = null;
                    }
                }

                bgmPlayers = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tears down roles first, then effects, then music.
     */
    public static void unloadAll() {
        unloadRoles();

        try {
            if (sfxPlayers != null) {
                for(int i = 0; i < sfxNames.length; ++i) {
                    if (sfxPlayers[i] != null) {
                        sfxPlayers[i].stopPlayer();
                        sfxPlayers[i].closePlayer();
                        sfxPlayers[i] = null;
                    }
                }
            }

            sfxPlayers = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        unloadBgm();
    }

    /**
     * Effects need their own flag on and no pause mute; soundAllowed applies the same rule to
     * music.
     */
    private static boolean effectsAllowed() {
        if (effectsEnabled && !muted) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean soundAllowed() {
        if (soundEnabled && !muted) {
            return true;
        } else {
            return false;
        }
    }

    public static void pauseSound() {
        muted = true;
        stopBgm();
    }

    public static void resumeSound() {
        muted = false;
        resumeBgm();
    }

    /**
     * Changes only the in-memory flag; nothing is stored until saveSettings.
     */
    public static void muteEffects() {
        effectsEnabled = false;
    }

    public static void unmuteEffects() {
        effectsEnabled = true;
    }

    /**
     * The level is set before start so the track resumes at the current volume step.
     */
    public static void resumeBgm() {
        if (soundAllowed() && currentBgm != null) {
            currentBgm.setVolume(volume);
            currentBgm.startPlayer();
        }

    }

    public static int getVolume() {
        return volume;
    }

    /**
     * Out-of-range steps are clamped by applyVolume: volumeUp at 4 leaves the volume at 4 but
     * still sets the level and starts the music.
     */
    public static void volumeUp() {
        ++volume;
        applyVolume(volume);
    }

    public static void volumeDown() {
        --volume;
        applyVolume(volume);
    }

    /**
     * Level 0 or below turns sound off, stops the music and zeroes its level; a level above 4 is
     * clamped to 4.
     */
    private static void applyVolume(int level) {
        if (level <= 0) {
            level = 0;
            soundEnabled = false;
            stopBgm();
            if (currentBgm != null) {
                currentBgm.setVolume(0);
            }
        } else if (level > 4) {
            level = 4;
        }

        // Any positive level turns sound back on, so volumeUp from 0 restarts the music at step 1,
        // which is level 25.
        soundEnabled = level > 0;
        volume = level;
        if (soundAllowed() && currentBgm != null) {
            currentBgm.setVolume(volume);
            currentBgm.startPlayer();
        }

    }

    /**
     * Stops without closing, so resumeBgm can start the same player again.
     */
    public static void stopBgm() {
        if (currentBgm != null) {
            currentBgm.stopPlayer();
        }

    }

    /**
     * index is a role slot as in roleCodes, and the player exists only if loadRoles covered that
     * slot; playAttackX and playRage use actions 1 and 2 the same way.
     */
    public static void playAttack(int index) {
        if (effectsAllowed()) {
            roleSounds[index][0].startPlayer();
        }

    }

    public static void playAttackX(int index) {
        if (effectsAllowed()) {
            roleSounds[index][1].startPlayer();
        }

    }

    public static void playRage(int index) {
        if (effectsAllowed()) {
            roleSounds[index][2].startPlayer();
        }

    }

    public static void init() {
    }

    /**
     * index follows sfxNames. With effects blocked, or with no pool or player for that index, this
     * call does nothing.
     */
    public static void playSfx(int index) {
        if (effectsAllowed() && sfxPlayers != null && sfxPlayers[index] != null) {
            sfxPlayers[index].startPlayer();
        }

    }

    /**
     * Effects and role sounds play once (loop count 1).
     */
    private SoundManager(String soundName) {
        this(soundName, 0, 1);
    }

    private SoundManager(String soundName, int unused, int loopCount) {
        try {
            player = Manager.createPlayer(this.getClass()
                            .getResourceAsStream(new StringBuffer().append("/sound/").append(soundName).append(".")
                                    .append("amr").toString()),
                    new StringBuffer().append("audio/").append("amr").toString());
            player.addPlayerListener(this);
            player.setLoopCount(loopCount);
            // The player is brought to PREFETCHED, which startPlayer requires.
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }

            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }
        } catch (Exception ex) {
            // On failure the player stays null, and start, stop, close and setVolume then do nothing.
            System.out.println(new StringBuffer().append("Failed to load sound: ").append(soundName).toString());
        }

    }

    /**
     * Only a PREFETCHED player is started, so a call while the sound is still playing does
     * nothing. Once playback ends, the player is back in PREFETCHED and can play again.
     */
    private void startPlayer() {
        try {
            if (player != null && player.getState() == Player.PREFETCHED) {
                player.start();
            }
        } catch (Exception e) {
        }

    }

    private void stopPlayer() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }

    }

    /**
     * The player is nulled even if close failed; playBgm checks for that null to rebuild a closed
     * track.
     */
    private void closePlayer() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Exception e) {
        }

        player = null;
    }

    /**
     * Step times 100 over 4: step 3 gives level 75.
     */
    private void setVolume(int volumeLevel) {
        if (player == null) {
            return;
        }
        VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
        vc.setLevel(volumeLevel * 100 / 4);
    }

    /**
     * A device interruption stops the player and flags it; when the device returns, the player
     * restarts only if it carries that flag. End of media clears the flag.
     */
    public final void playerUpdate(Player p, String event, Object data) {
        if (event == "deviceUnavailable") {
            unavailable = true;
            stopPlayer();
        } else if (event == "deviceAvailable") {
            if (unavailable) {
                unavailable = false;
                startPlayer();
            }
        } else if (event != "error") {
            if (event == "endOfMedia") {
                unavailable = false;
            }
        }

    }
}
