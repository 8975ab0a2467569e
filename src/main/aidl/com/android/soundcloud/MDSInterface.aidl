package com.android.soundcloud;

interface MDSInterface {
    void pause();
    void playFile(int pos);
    void stop();
    int getCurrentPosition();
    int getDuration();
    boolean isPlaying();
    int getBufferPosition();
    void seekTo(int msec);
    void removeNotification();
    void displayNotification();
    void setStreamUrl(String streamURL);
    void nextTrack();
    void prevTrack();
    void setTrackTitle(String title, String artist);
    boolean isPlaybackCompleted();
}
