package com.daltaro.mvp.listener;

import android.content.Context;
import android.view.View;

import com.daltaro.net.Requests;
import com.daltaro.vip.VipGate;

import java.util.List;

/**
 * Go-VIP button of a window: pings the button's tracking urls and opens the VIP paygate, which
 * just closes after a purchase.
 */
public class VipButtonClickListener implements View.OnClickListener
{
    private final Context context;
    private final List<String> trackingUrls;

    public VipButtonClickListener(Context context, List<String> trackingUrls)
    {
        this.context = context;
        this.trackingUrls = trackingUrls;
    }

    @Override
    public void onClick(View v)
    {
        Requests.sendTrackingPing(trackingUrls);
        VipGate.launchVipPayGateForType(context, 2);
    }
}
