/*
 * Static helpers that open and close the activity's content-creation menu from a floating action
 * button. Opening fills the menu RecyclerView with a CreateMenuAdapter, tints the container from
 * the tracked screen's solid-colour background and installs a touch listener that closes the menu
 * on a tap outside any item. It then waits for the container's next layout to play the reveal and
 * make it visible. Closing plays the reverse and leaves the container INVISIBLE. Both rotate the
 * button by 45 degrees and back, and use its centre as the origin of a circular reveal on API 21+,
 * with a fade below that.
 */
package com.daltaro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapters.CreateMenuAdapter;
import com.daltaro.model.Background;
import com.daltaro.model.Component;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Screen;

public class NewPostDialog implements ComponentAwareHandler
{
	/**
	 * Never instantiated; every entry point is static.
	 */
	private NewPostDialog() { }

    public static void openNewPostDialog(final android.support.design.widget.FloatingActionButton button, final FabMenuCallback fabHider)
    {
        Screen screen = (Screen) Component.fetchAndTrackComponent(NewPostDialog.class);

        Activity activity = StringUtils.getActivity(button);
        if (activity != null)
        {
            final FrameLayout menuContainerView = (FrameLayout) activity.findViewById(R.id.menu_container);
            final RecyclerView menu = (RecyclerView)activity.findViewById(R.id.content_creation_menu);

            Background background = screen.getBackground();
            // Only solid-colour backgrounds are applied; any other kind keeps the container's
            // current background.
            if (background != null && background instanceof Background.SolidColorBackground)
            {
                int color = ((Background.SolidColorBackground) background).getColor();
                menuContainerView.setBackgroundColor(color);
            }

            menu.setHasFixedSize(true);
            menu.setLayoutManager(new LinearLayoutManager(activity));
            ViewCompat.setNestedScrollingEnabled(menu, false);
            menu.setItemAnimator(new DefaultItemAnimator());

            // The listener is stored as a tag under the menu's own id, so reopening removes the
            // previous one; otherwise each open would add another listener and one outside tap
            // would fire several closes.
            Object previousListener = menu.getTag(R.id.content_creation_menu);
            if (previousListener instanceof RecyclerView.OnItemTouchListener)
            {
                menu.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) previousListener);
            }

            RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
                {
                    // On an ACTION_UP for which findChildViewUnder returns null, the menu closes. With a
                    // fabHider the close goes through it, otherwise through closeNewPostDialog.
                    if (e.getAction() == MotionEvent.ACTION_UP &&
                            rv.findChildViewUnder(e.getX(), e.getY()) == null)
                    {
                        if (fabHider != null)
                        {
                            fabHider.closeFABMenu(button);
                        }
                        else
                        {
                            NewPostDialog.closeNewPostDialog(button);
                        }
                    }

                    // Returning false never intercepts, so taps on items still reach the adapter's
                    // views.
                    return false;
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
                {
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e)
                {
                }
            };
            menu.addOnItemTouchListener(touchListener);
            menu.setTag(R.id.content_creation_menu, touchListener);

            CreateMenuAdapter adapter = new CreateMenuAdapter((BaseActivity) activity, button, fabHider);
            menu.setAdapter(adapter);

            // The reveal needs the container's measured width and height, so it waits for a
            // layout. The listener removes itself, so it fires only once per open and does not
            // pile up.
            menuContainerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    v.removeOnLayoutChangeListener(this);

                    NewPostDialog.startAnimationIn(menuContainerView, button);

                    menuContainerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public static void closeNewPostDialog(final android.support.design.widget.FloatingActionButton button)
    {
        Component.fetchAndTrackComponent(NewPostDialog.class);

        Activity activity = StringUtils.getActivity(button);
        if (activity != null)
        {
            final FrameLayout menuContainerView = (FrameLayout)activity.findViewById(R.id.menu_container);
            NewPostDialog.startAnimationOut(menuContainerView, button);
        }
    }

    @SuppressLint("NewApi")
    private static void startAnimationIn(View view, View animate)
    {
        // Without a button, the reveal grows from the container's top-right corner at (width, 0).
        float finalRadius = view.getWidth();
        float cX = view.getWidth();
        float cY = 0;

        if (animate != null)
        {
            Animation rotationAnimation = UIFactory.createRotateAnimation(0, 45, null, 200);
            animate.startAnimation(rotationAnimation);

            // Centre of the button in parent coordinates; e.g. x 900 and width 168 give cX 900 +
            // 84 = 984.
            cX = animate.getX() + animate.getWidth() / 2;
            cY = animate.getY() + animate.getHeight() / 2;
        }

        if (Build.VERSION.SDK_INT >= 21)
        {
            // The radius is the longer side of the container, e.g. 1920 for a 1080 by 1920
            // container.
            finalRadius = Math.max(view.getWidth(), view.getHeight());

            Animator reveal = ViewAnimationUtils.createCircularReveal(view, (int) cX, (int) cY, 0, finalRadius);
            reveal.setDuration(300);
            reveal.start();
        }
        else
        {
            Animation anim = new AlphaAnimation(0, 1);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(300);
            view.setAnimation(anim);
        }
    }

    @SuppressLint("NewApi")
    private static void startAnimationOut(final View view, View animate)
    {
        if (animate != null)
        {
            Animation rotationAnimation = UIFactory.createRotateAnimation(45, 0, null, 200);
            animate.startAnimation(rotationAnimation);
        }

        // Uses the same centre as opening, so the circle collapses back into the button.
        float cX = animate != null ? animate.getX() + animate.getWidth() / 2 : view.getWidth();
        float cY = animate != null ? animate.getY() + animate.getHeight() / 2 : 0;

        if (Build.VERSION.SDK_INT >= 21)
        {
            float finalRadius = Math.max(view.getWidth(), view.getHeight());

            Animator reveal = ViewAnimationUtils.createCircularReveal(view, (int) cX, (int) cY, finalRadius, 0);
            reveal.setDuration(200);
            reveal.start();
            // Adding the listener after start still works, because the end callback arrives on a
            // later frame, after the 200 ms run.
            reveal.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);

                    // The container ends INVISIBLE; openNewPostDialog makes it VISIBLE again after
                    // its next layout.
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
        else
        {
            Animation anim = new AlphaAnimation(1, 0);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(200);
            view.setAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // No op
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                    // No op
                }
            });
        }
    }

    /**
     * When a callback is supplied, an outside tap closes through closeFABMenu with the button
     * instead of closeNewPostDialog; the adapter also receives it.
     */
    public static interface FabMenuCallback
    {
        public void closeFABMenu(android.support.design.widget.FloatingActionButton skipThis);
    }
}
