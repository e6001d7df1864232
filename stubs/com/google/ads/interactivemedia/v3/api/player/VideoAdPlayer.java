// Stand-in for the IMA SDK's old player API (the served 3.22 has another API; plain stand-in, no ad
// service): the ad video player that the app implements and the ads service would drive.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    void playAd();

    void loadAd(String url);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    /** Playback events that the player reports to the ads service. */
    interface VideoAdPlayerCallback {

        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onEnded();
    }
}
