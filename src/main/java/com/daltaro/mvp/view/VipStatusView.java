/*
 * Declares two argument-free calls that mark the user as VIP or not.
 */
package com.daltaro.mvp.view;

public interface VipStatusView
{
    void markUserVip();

    void markUserNonVip();
}
