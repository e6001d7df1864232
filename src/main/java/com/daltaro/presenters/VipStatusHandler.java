package com.daltaro.presenters;

import com.daltaro.model.festival.User;
import com.daltaro.mvp.view.VipStatusView;

/**
 * A helper class that's used to apply VIP status correspondingly to the view
 */
public class VipStatusHandler
{
    private final VipStatusView vipView;

    public VipStatusHandler( final VipStatusView vipStatusView )
    {
        this.vipView = vipStatusView;
    }

    /**
     * Shows VIP label if user is VIP. Hides otherwise
     * @param user - a user object that contains all user info
     */
    public void applyVipStatus( final User user )
    {
        // Do not display "vip" label if "active" is set to "false"
        if (user.getVip().isActive())
        {
            // user and its getVip() must be non-null. Exactly one of the two view calls runs on
            // each call.
            vipView.markUserVip();
        }
        else
        {
            vipView.markUserNonVip();
        }
    }
}
