package com.daltaro.mvp.view;

public interface LifecycleCallbacks
{
    void onStart();

    /**
     * The 2 suffix keeps these from overriding same-named Activity or Fragment methods.
     */
    void onStop2();

    void onPause();

    void onResume2();
}
