package com.fenrivio.game1110;

/**
 * Loads what the whole game shares before the first scene: the save data (so no scene writes over
 * a save that was never read) and the sound settings kept in it.
 */
public final class ResourceManager {
    private static ResourceManager instance;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void load() {
        SaveStore.initSaveData();
        SoundManager.loadSettings();
    }
}
