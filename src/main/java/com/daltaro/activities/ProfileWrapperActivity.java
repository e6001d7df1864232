/*
 * Opens a user's profile in a ProfileFragment hosted by this activity. The static starters put the
 * user's id under "current_user" and the caller's source under "source". createPage builds a
 * ProfileRoom from defaults, overrides the user id and source from those extras, and gives the
 * room to the fragment. A fragment already in the container, as after recreation, is reused and
 * given a new room instead of being added again.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.creator.wassabiproductions.R;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.model.room.ProfileRoom;

public class ProfileWrapperActivity extends BaseActivity implements ComponentAwareHandler{

    public static void startProfileWrapperActivity(User user, String source, Context context) {
        String currentUserId = user.getId();
        Intent intentUserProfile = new Intent(context, ProfileWrapperActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_user", currentUserId);
        intentUserProfile.putExtra("source", source);
        intentUserProfile.putExtras(bundle);
        context.startActivity(intentUserProfile);
    }

    /**
     * The transition override runs right after startActivity, which is where Android applies it to
     * the new activity's entry.
     */
    public static void startProfileWrapperActivity(User user, String source, Activity activity, boolean transitionAnimated) {

        startProfileWrapperActivity(user, source, activity);
        if (transitionAnimated) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void createPage(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile_wrapper);

        ProfileRoom.Builder roomBuilder = new ProfileRoom.Builder();
        Bundle extras = getIntent().getExtras();

        roomBuilder.setSource("profile_fragment");
        // These defaults apply only when there are no extras. With extras, a missing key makes
        // getString return null, which replaces the default.
        roomBuilder.setUserId("current_user");
        roomBuilder.setRoomId("profile_room_default_id");
        roomBuilder.setProfileScreen(ComponentFacade.getProfileScreen());
        roomBuilder.setOrientation(2);

        if (extras != null) {
            roomBuilder.setUserId(extras.getString("current_user"));
            roomBuilder.setSource(extras.getString("source"));
        }

        ProfileFragment fragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
        boolean restored = fragment != null;
        if (!restored) {
            fragment = new ProfileFragment();
        }
        fragment.setRoom(roomBuilder.build());
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment_container, fragment, null).commit();
        }
    }
}
