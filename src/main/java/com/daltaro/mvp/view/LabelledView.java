package com.daltaro.mvp.view;

import com.daltaro.model.festival.Preview;

/**
 * A card that shows a user's names and avatar, with the VIP and verified marks on the avatar.
 */
public interface LabelledView
{
    void setPrimaryName(String primaryName);

    void setSecondaryName(String secondaryName);

    void setProfileAvatar(Preview preview);

    /**
     * Shown when the user has no avatar asset: an avatar drawn from the name.
     */
    void setDefaultAvatar(String userName);

    void setVipMarkAtAvatar();

    void setNonVipMarkAtAvatar();

    void setVerifiedMarkAtAvatar();
}
