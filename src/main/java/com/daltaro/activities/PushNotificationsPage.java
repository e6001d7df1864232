/*
 * Shows one switch for each kind of push notification and sends each toggle to the model.
 * createPage sets up the toolbar so that back finishes the page, and fills the creator-post label
 * with the app's name. It then reads the device preferences: each Boolean that is non-null enables
 * its switch, sets it to that value and attaches this activity as the listener. A null value
 * leaves the switch disabled and without a listener. onCheckedChanged turns the switch's tag into
 * a DevicePreferencesRequest.Type and passes it, with the new state, to model.updatePreference.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.DevicePreferences;
import com.daltaro.net.DevicePreferencesRequest;
import com.sileria.android.Resource;

@Deprecated
public class PushNotificationsPage extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{

    @Override
    protected void createPage(Bundle savedInstanceState)
    {
        setContentView(R.layout.device_preferences);


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title view sits inside the toolbar, so it is looked up there, and UIFactory gets it
        // together with the localized title and a back listener that finishes the page.
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.topbar_title);
        UIFactory.setupToolbar(toolbar, titleTextView, getResources().getString(R.string.settings_push_notifications), new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                finish();
            }
        });

        TextView postNotificationTextView = (TextView) findViewById(R.id.notification_creator_post_text);
        // The app label resource is put into the format string, so the text names the installed
        // app.
        String appName = Resource.getString(getApplicationInfo().labelRes);
        postNotificationTextView.setText(getResources().getString(R.string.notification_creator_post, appName));

        // When there are no preferences, no switch is touched: each keeps its layout defaults and
        // gets no listener, so no updates can be sent.
        final DevicePreferences preferences = model.getDevicePreferences();

        if (preferences != null)
        {
            Switch creatorPostSwitch = (Switch) findViewById(R.id.notification_creator_post);

            // setChecked runs before the listener is attached, so loading the stored value does
            // not fire onCheckedChanged and send it straight back to the model.
            if (preferences.getNotificationCreatorPost() != null)
            {
                creatorPostSwitch.setEnabled(true);
                creatorPostSwitch.setChecked(preferences.getNotificationCreatorPost());
                creatorPostSwitch.setOnCheckedChangeListener(this);
            }

            else
            {
                creatorPostSwitch.setEnabled(false);
            }

            // Same pattern for comment posts: null disables the switch, a value enables it, checks
            // it and then attaches the listener.
            Switch commentPostSwitch = (Switch) findViewById(R.id.notification_comment_post);

            if (preferences.getNotificationCommentPost() != null)
            {
                commentPostSwitch.setEnabled(true);
                commentPostSwitch.setChecked(preferences.getNotificationCommentPost());
                commentPostSwitch.setOnCheckedChangeListener(this);
            }

            else
            {
                commentPostSwitch.setEnabled(false);
            }

            // Same pattern for followed-post notifications.
            Switch notificationFollowSwitch = (Switch) findViewById(R.id.notification_follow_post);

            if (preferences.getNotificationFollowPost() != null)
            {
                notificationFollowSwitch.setEnabled(true);
                notificationFollowSwitch.setChecked(preferences.getNotificationFollowPost());
                notificationFollowSwitch.setOnCheckedChangeListener(this);
            }

            else
            {
                notificationFollowSwitch.setEnabled(false);
            }


            // Same pattern for private messages.
            Switch notificationPrivateMessageSwitch = (Switch) findViewById(R.id.notification_private_message);

            if (preferences.getNotificationPrivateMessage() != null)
            {
                notificationPrivateMessageSwitch.setEnabled(true);
                notificationPrivateMessageSwitch.setChecked(preferences.getNotificationPrivateMessage());
                notificationPrivateMessageSwitch.setOnCheckedChangeListener(this);
            }

            else
            {
                notificationPrivateMessageSwitch.setEnabled(false);
            }

            // Same pattern for new followers.
            Switch notificationNewFollowerSwitch = (Switch) findViewById(R.id.notification_new_follower);

            if (preferences.getNotificationNewFollower() != null)
            {
                notificationNewFollowerSwitch.setEnabled(true);
                notificationNewFollowerSwitch.setChecked(preferences.getNotificationNewFollower());
                notificationNewFollowerSwitch.setOnCheckedChangeListener(this);
            }

            else
            {
                notificationNewFollowerSwitch.setEnabled(false);
            }

            // Same pattern for tagged posts.
            Switch notificationTagPostSwitch = (Switch) findViewById(R.id.notification_tag_post);

            if (preferences.getNotificationTagPost() != null)
            {
                notificationTagPostSwitch.setEnabled(true);
                notificationTagPostSwitch.setChecked(preferences.getNotificationTagPost());
                notificationTagPostSwitch.setOnCheckedChangeListener(this);
            }

            else
            {
                notificationTagPostSwitch.setEnabled(false);
            }

            // Same pattern for mentions.
            Switch notificationMentionSwitch = (Switch) findViewById(R.id.notification_mention);

            if (preferences.getNotificationMention() != null)
            {
                notificationMentionSwitch.setEnabled(true);
                notificationMentionSwitch.setChecked(preferences.getNotificationMention());
                notificationMentionSwitch.setOnCheckedChangeListener(this);
            }

            else
            {
                notificationMentionSwitch.setEnabled(false);
            }

            // Same pattern for liked posts, the last of the eight switches.
            Switch notificationLikePostSwitch = (Switch) findViewById(R.id.notification_like_post);

            if (preferences.getNotificationLikePost() != null)
            {
                notificationLikePostSwitch.setEnabled(true);
                notificationLikePostSwitch.setChecked(preferences.getNotificationLikePost());
                notificationLikePostSwitch.setOnCheckedChangeListener(this);
            }

            else
            {
                notificationLikePostSwitch.setEnabled(false);
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Each switch's tag, as a string, must match the name of a Type constant exactly. A
        // non-matching tag makes valueOf throw IllegalArgumentException, and a switch with no tag
        // fails on toString with NullPointerException.
        model.updatePreference(DevicePreferencesRequest.Type.valueOf(buttonView.getTag().toString()), isChecked);
    }
}
