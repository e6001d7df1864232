package com.daltaro.thirdparty.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

/**
 * Binds to the device's Custom Tabs provider (a browser that offers the service) and hands out a
 * session for opening web pages in a custom tab. Without such a browser nothing connects, and no
 * session is given.
 */
public class CustomTabActivityHelper
{
    private CustomTabsClient client;
    private CustomTabsServiceConnection connection;
    private ConnectionCallback connectionCallback;

    /**
     * Told when the Custom Tabs service connects and disconnects.
     */
    public interface ConnectionCallback
    {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback)
    {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Binds to the Custom Tabs service of the preferred browser. Nothing happens when one is
     * already bound or no browser provides the service.
     */
    public void connect(Context context)
    {
        if (client != null || connection != null)
        {
            return;
        }

        String packageName = CustomTabsClient.getPackageName(context, null);
        if (packageName == null)
        {
            return;
        }

        connection = new CustomTabsServiceConnection()
        {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient)
            {
                client = customTabsClient;
                client.warmup(0L);
                if (connectionCallback != null)
                {
                    connectionCallback.onCustomTabsConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                client = null;
                if (connectionCallback != null)
                {
                    connectionCallback.onCustomTabsDisconnected();
                }
            }
        };

        if (!CustomTabsClient.bindCustomTabsService(context, packageName, connection))
        {
            connection = null;
        }
    }

    /**
     * A new session reporting its navigation events to the callback, or null while not connected.
     */
    public CustomTabsSession getSession(CustomTabsCallback callback)
    {
        return client == null ? null : client.newSession(callback);
    }
}
