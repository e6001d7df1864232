package com.daltaro.fragments;

import android.app.Activity;

/**
 * Sends a forum post again after it failed. An optimistic post that failed holds one, and the
 * feed's retry button calls it.
 */
public interface ForumContentRetry
{
    void sendForumContentEvent(Activity activity);
}
