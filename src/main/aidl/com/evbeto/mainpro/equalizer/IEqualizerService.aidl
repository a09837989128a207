package com.evbeto.mainpro.equalizer;

interface IEqualizerService {
    void startMedia(int id);
    void pauseMedia();
    boolean isPlaying();
    void continueMedia();
    void stopMedia();
    void releaseMedia();
    void setVolume(int volume);
    int getMaxVolume();
    int getCurrentVolume();
    int get_minEQLevel();
    int get_maxEQLevel();
    int getBandLevel(int i);
    void setBandLevel(int band, int level);
    void setBassLevel(int level);
    int getBassLevel();
    void setVirtualizer(int virtualizer);
    int getVirtualizer();
    boolean getIsEqOn();
    void setEqualizer(boolean b);
    void updatenotification(boolean b);
    void setPreset(int level);
    int getPreset();
    void next();
    void previous();
    void changeMode();
    int getPlayMode();
}
