/*
 * Declares profile editing output: title, ProfileStyle, avatar, username, display name and tagline
 * setters, plus four argument-free notifications for a duplicate name, a bad name size, a bad name
 * format and a successful save.
 */
package com.daltaro.mvp.view;

import com.daltaro.mvp.config.ProfileStyle;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.Preview;

public interface ProfileEditView extends ComponentAwareHandler
{
    void setTitle(String displayName);

    void setStyle(ProfileStyle userProfileConfig);

    void setProfileAvatar(Preview thumbnail);

    void setUserName(String username);

    void setDisplayName(String displayName);

    void setProfileTagline(String tagline);

    /**
     * These three username notifications have the same signatures as in UsernameSetupView, so one
     * class can implement both interfaces without conflict.
     */
    void notifyDuplicateUserName();
    void notifyInvalidUserNameSize();
    void notifyInvalidUserNameFormat();
    void notifySaveSuccess();
}
