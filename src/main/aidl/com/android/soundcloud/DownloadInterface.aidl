package com.android.soundcloud;

interface DownloadInterface {
    void setDownloadProgress(String progressStr);
    void setDownloadTitle(String title, String artist);
    void removeDownloadNotifier(int id);
    int showDownloadNotifier();
    void updateNotifier();
}
