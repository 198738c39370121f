/*
 * Manages game audio through MMAPI: each instance wraps one Player built from a resource under
 * /sound/, and the static side holds the shared settings and the music and effect players. Music
 * on/off, effects on/off and a volume level from 0 to 4 are read from and written to Storage
 * global values 6, 7 and 8. A paused flag overrides both switches without changing them, so
 * pauseSound and resumeSound can suspend audio, as the SMS dialog does. playBgm selects the
 * current music player, playMusic starts it, and the volume methods clamp the level and start or
 * stop music to match.
 */
package com.fenrivio.game1110;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
    implements PlayerListener
{

    /**
     * Builds one effect player per clearNames entry, skipping slots already filled and null or
     * empty names; a name resolves to /sound/game/<name>.amr.
     */
    public static void initEffectPlayers()
    {
        if(effectPlayers == null)
            effectPlayers = new SoundPlayer[clearNames.length];
        for(int j = 0; j < clearNames.length; j++)
        {
            if(effectPlayers[j] != null || clearNames[j] == null || clearNames[j].length() <= 0)
                continue;
            effectPlayers[j] = new SoundPlayer(new StringBuffer("game/").append(clearNames[j]).toString());
        }

    }

    public static void prepareSounds()
    {
        for(int i = 0; i < roleCodes.length; i++)
        {
            if(i != BattleRole.getCurrentSlot() && i != BattleRole.getSelectedSlot())
                continue;
            for(int j = 0; j < fightNames.length; j++);
        }

        playBgm(0);
    }

    /**
     * A stored value of 1 means off and anything else on; a negative volume counts as unset and
     * becomes 4.
     */
    public static void loadSettings()
    {
        musicEnabled = Storage.getGlobalValue(6) != 1;
        effectsEnabled = Storage.getGlobalValue(7) != 1;
        volumeLevel = Storage.getGlobalValue(8);
        if(volumeLevel < 0)
            volumeLevel = 4;
        paused = false;
    }

    public static void saveSettings()
    {
        Storage.setGlobalValue(6, musicEnabled ? 0 : 1);
        Storage.setGlobalValue(7, effectsEnabled ? 0 : 1);
        Storage.setGlobalValue(8, volumeLevel);
        Storage.modified = true;
    }

    /**
     * index is not used: the first bgmNames entry is always chosen, created on first use as MIDI
     * with loop count -1 (repeat until stopped). A different current player is stopped and closed
     * first, and nothing is started here; playMusic does that.
     */
    public static void playBgm(int index)
    {
        if(bgmPlayers == null)
            bgmPlayers = new SoundPlayer[bgmNames.length];
        if(bgmPlayers[0] == null)
            bgmPlayers[0] = new SoundPlayer(new StringBuffer("bgm/").append(bgmNames[0]).toString(), 1, -1);
        if(currentBgm != null && currentBgm != bgmPlayers[0])
        {
            currentBgm.stopPlayer();
            currentBgm.closePlayer();
            currentBgm = null;
        }
        if(bgmPlayers != null)
            currentBgm = bgmPlayers[0];
    }

    /**
     * Starting at 3 makes the single volumeUp call go through setVolume, which turns music back on
     * and starts the current track at level 4.
     */
    public static void enableAllSound()
    {
        musicEnabled = true;
        effectsEnabled = true;
        volumeLevel = 3;
        paused = false;
        while(volumeLevel < 4) 
            volumeUp();
        saveSettings();
    }

    public static void disableAllSound()
    {
        musicEnabled = false;
        effectsEnabled = false;
        // Example: from level 4, volumeDown runs four times (3, 2, 1, 0) and the step to 0 stops
        // the music; at level 0 already, the loop does not run.
        while(volumeLevel > 0) 
            volumeDown();
        saveSettings();
    }

    public static void clearSoundPool()
    {
        try
        {
            soundPool = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void releaseBgmPlayers()
    {
        try
        {
            if(currentBgm != null)
            {
                currentBgm.stopPlayer();
                currentBgm.closePlayer();
            }
            currentBgm = null;
            if(bgmPlayers != null)
            {
                for(int i = 0; i < bgmNames.length; i++)
                {
                    if(bgmPlayers[i] == null)
                        continue;
                    bgmPlayers[i] = null;
                }

                bgmPlayers = null;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void releaseAll()
    {
        clearSoundPool();
        try
        {
            if(effectPlayers != null)
            {
                for(int i = 0; i < clearNames.length; i++)
                    if(effectPlayers[i] != null)
                    {
                        effectPlayers[i].stopPlayer();
                        effectPlayers[i].closePlayer();
                        effectPlayers[i] = null;
                    }

            }
            effectPlayers = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        releaseBgmPlayers();
    }

    private static boolean isEffectsOn()
    {
        return effectsEnabled && !paused;
    }

    private static boolean isMusicOn()
    {
        return musicEnabled && !paused;
    }

    public static void pauseSound()
    {
        paused = true;
        stopMusic();
    }

    public static void resumeSound()
    {
        paused = false;
        playMusic();
    }

    public static void disableEffects()
    {
        effectsEnabled = false;
    }

    public static void enableEffects()
    {
        effectsEnabled = true;
    }

    public static void playMusic()
    {
        if(!isMusicOn() || currentBgm == null)
            return;
        currentBgm.setPlayerVolume(volumeLevel);
        // Only a prefetched player is started, so a player that is already started is left running.
        if(currentBgm.getPlayerState() == Player.PREFETCHED)
            currentBgm.startPlayer();
    }

    public static int getVolume()
    {
        return volumeLevel;
    }

    public static void volumeUp()
    {
        setVolume(++volumeLevel);
    }

    public static void volumeDown()
    {
        setVolume(--volumeLevel);
    }

    /**
     * Clamps to 0..4. Level 0 turns music off and stops it; any level above 0 sets musicEnabled
     * again, even if music was off before. Example: volumeUp from 0 gives 1, enables music and
     * starts the track unless paused.
     */
    private static void setVolume(int level)
    {
        if(level <= 0)
        {
            level = 0;
            musicEnabled = false;
            stopMusic();
            if(currentBgm != null)
                currentBgm.setPlayerVolume(0);
        } else
        if(level > 4)
            level = 4;
        musicEnabled = level > 0;
        volumeLevel = level;
        if(isMusicOn() && currentBgm != null)
        {
            currentBgm.setPlayerVolume(volumeLevel);
            currentBgm.startPlayer();
        }
    }

    public static void stopMusic()
    {
        if(currentBgm != null)
            currentBgm.stopPlayer();
    }

    public static void preload()
    {
    }

    public static void playEffect(int index)
    {
        if(isEffectsOn() && effectPlayers != null && index < effectPlayers.length && effectPlayers[index] != null)
            effectPlayers[index].startPlayer();
    }

    public static void playFightSound(int i)
    {
        if(!isEffectsOn());
    }

    public static void playHitSound(int i)
    {
        if(!isEffectsOn());
    }

    public static void playSpecialSound(int i)
    {
        if(!isEffectsOn());
    }

    /**
     * Effects use AMR and play once.
     */
    private SoundPlayer(String soundName)
    {
        this(soundName, 0, 1);
    }

    /**
     * type 1 picks a .mid file with type audio/midi, any other value a .amr file with audio/amr.
     * Realizing and prefetching here lets startPlayer begin without a loading step; if any step
     * fails, player may stay null, and each player method checks for that.
     */
    private SoundPlayer(String soundName, int type, int loopCount)
    {
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer("/sound/").append(soundName).append(".").append(type != 1 ? "amr" : "mid").toString()), new StringBuffer("audio/").append(type != 1 ? "amr" : "midi").toString());
            player.addPlayerListener(this);
            player.setLoopCount(loopCount);
            if(player.getState() == Player.UNREALIZED)
                player.realize();
            if(player.getState() == Player.REALIZED)
                player.prefetch();
        }
        catch(Exception exception)
        {
            System.out.println(new StringBuffer("Failed to load sound: ").append(soundName).toString());
        }
    }

    /**
     * In MMAPI a stopped player goes back to PREFETCHED, so stop followed by this call resumes
     * playback.
     */
    private void startPlayer()
    {
        try
        {
            if(player != null && player.getState() == Player.PREFETCHED)
                player.start();
        }
        catch(Exception _ex) { }
    }

    /**
     * -1 stands for no player or a failed query, so it never equals Player.PREFETCHED.
     */
    private int getPlayerState()
    {
        try
        {
            if(player == null)
                return -1;
            return player.getState();
        }
        catch(Exception _ex)
        {
            return -1;
        }
    }

    private void stopPlayer()
    {
        try
        {
            if(player == null)
                return;
            player.stop();
        }
        catch(Exception _ex) { }
    }

    private void closePlayer()
    {
        try
        {
            if(player != null)
                player.close();
        }
        catch(Exception _ex) { }
        player = null;
    }

    /**
     * Maps levels 0..4 onto the control's 0..100 scale: level 3 gives 300 / 4 = 75.
     */
    private void setPlayerVolume(int level)
    {
        if(player == null)
            return;
        VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
        volumeControl.setLevel((level * 100) / 4);
    }

    /**
     * Losing the device or an error stops the player and marks it for restart; deviceAvailable
     * restarts it only if so marked, and endOfMedia clears the mark.
     */
    public final void playerUpdate(Player p, String event, Object data)
    {
        if(event == "deviceUnavailable")
        {
            onDeviceLost();
            return;
        }
        if(event == "deviceAvailable")
        {
            if(resumePending)
            {
                resumePending = false;
                startPlayer();
            }
        } else
        if(event == "error")
            onDeviceLost();
        else
        if(event == "endOfMedia")
            resumePending = false;
    }

    private void onDeviceLost()
    {
        resumePending = true;
        stopPlayer();
    }

    private static String roleCodes[] = {
        "hqy", "hsy", "lle", "by", "jl", "xghz", "hhzz", "mzzz", "gmh", "ls"
    };
    private static String fightNames[] = {
        "attack", "attackx", "rage"
    };
    private static String bgmNames[] = {
        "ct1-19r5"
    };
    private static String clearNames[] = {
        "game_clear1"
    };
    /**
     * Range is 0 to 4, the same range setVolume clamps to.
     */
    private static int volumeLevel = 4;
    private static boolean musicEnabled = true;
    public static boolean effectsEnabled = true;
    private static boolean paused = false;
    private static SoundPlayer soundPool[][];
    private static SoundPlayer bgmPlayers[];
    private static SoundPlayer currentBgm;
    private static SoundPlayer effectPlayers[];
    private Player player;
    private boolean resumePending;
    public static boolean soundDisabled = false;

    static 
    {
        bgmPlayers = null;
        currentBgm = null;
        effectPlayers = null;
    }
}
