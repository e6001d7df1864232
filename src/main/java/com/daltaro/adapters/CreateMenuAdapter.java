/*
 * Builds the create-post menu from the CreateSheetScreen component, which is fetched from the
 * Model singleton when the adapter is built. That screen's menu item list gives both the row count
 * and each row's title, identifier and icon. On Lollipop and later, a row bound at a new highest
 * position plays a chain of three slide animations, staggered by position. Tapping a row matches
 * its identifier to open a text or poll fragment or to start a WorkspaceActivity publish flow. It
 * then closes the menu through the callback or, when there is none, through NewPostDialog.
 */
package com.daltaro.adapters;

import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.fragments.PublishPollFragment;
import com.daltaro.fragments.PublishTextOnlyFragment;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.view.NewPostDialog;

import java.util.Locale;

public class CreateMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Highest position animated so far. It starts at -1 so that position 0 animates on its first
     * bind, and rows scrolled back into view don't animate again.
     */
    private int mLastPosition = -1;
    private BaseActivity mAbstractPage;
    private Screen.CreateSheetScreen mCreateSheetScreen;
    FloatingActionButton mFab;
    NewPostDialog.FabMenuCallback mListener;

    public CreateMenuAdapter(BaseActivity abstractPage, FloatingActionButton fab,
            NewPostDialog.FabMenuCallback listener) {

        mAbstractPage = abstractPage;
        mFab = fab;
        mListener = listener;
        Model model = Model.getInstance();
        // The cast assumes the component stored for NewPostDialog is a CreateSheetScreen; any
        // other type throws ClassCastException here.
        mCreateSheetScreen = (Screen.CreateSheetScreen) model.getComponent(NewPostDialog.class);
    }

    @Override public CreateMenuItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.create_menu_item, parent, false);
        return new CreateMenuItem(view, mAbstractPage, mFab, mListener);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CreateMenuItem createMenuItem = (CreateMenuItem) holder;
        // The title is upper-cased with the default locale.
        createMenuItem.mTextView.setText(mCreateSheetScreen.getMenuItems().get(position).getTitle()
                .toUpperCase(Locale.getDefault()));
        // Set on every bind, so a recycled row's click runs the action of the item it now shows.
        createMenuItem.mIdentifier = mCreateSheetScreen.getMenuItems().get(position).getIdentifier();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setAnimation(((CreateMenuItem)holder).mContainer, position);
        }

        // The icon's image URL is mapped to a local drawable resource by UIFactory, not loaded
        // over the network.
        int iconResourceId = UIFactory.getIconResource(
                mCreateSheetScreen.getMenuItems().get(position).getIcon().getImageUrl());
        createMenuItem.mImageView.setImageResource(iconResourceId);
    }

    @Override public int getItemCount() {
        return mCreateSheetScreen.getMenuItems().size();
    }

    private void setAnimation(final View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > mLastPosition) {
            Animation firstAnimation = AnimationUtils
                    .loadAnimation(mAbstractPage, R.anim.push_up_in);
            // Duration grows 100 ms per position: row 0 slides in over 200 ms and row 3 over 500
            // ms, so the rows arrive one after another.
            firstAnimation.setDuration(200 + (position * 100));

            final Animation secondAnimation = AnimationUtils
                    .loadAnimation(mAbstractPage, R.anim.push_up);
            secondAnimation.setDuration(100);

            final Animation thirdAnimation = AnimationUtils
                    .loadAnimation(mAbstractPage, R.anim.push_down);
            thirdAnimation.setDuration(100);

            viewToAnimate.startAnimation(firstAnimation);

            // The end of the first animation starts the second (100 ms), and the second's end
            // starts the third (100 ms), chaining all three on the same view.
            firstAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    viewToAnimate.startAnimation(secondAnimation);
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });

            secondAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    viewToAnimate.startAnimation(thirdAnimation);
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });

            viewToAnimate.startAnimation(firstAnimation);
            // Recording the position keeps this row and all lower ones from animating again.
            mLastPosition = position;
        }
    }

    /**
     * Inner, not static, so the constructor can read the adapter's mCreateSheetScreen for the
     * heading font.
     */
    public class CreateMenuItem extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public ImageView mImageView;
        private String mIdentifier;
        private LinearLayout mContainer;

        public CreateMenuItem(View view, final BaseActivity abstractPage, final FloatingActionButton fab,
                final NewPostDialog.FabMenuCallback createMenuCallback) {

            super(view);

            mTextView = (TextView) view.findViewById(R.id.menu_item_text);
            mImageView = (ImageView) view.findViewById(R.id.menu_item_icon);
            mContainer = (LinearLayout) view.findViewById(R.id.container);

            // The font is set once, when the holder is created, not on each bind.
            UIFactory.setHeadingFont(mTextView, mCreateSheetScreen.getFontHeading1());

            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The identifier must match one of these labels exactly; anything else does
                    // nothing and leaves the menu open.
                    switch (mIdentifier) {
                        case "Create Text":

                            // Each matched branch first starts its own publish screen, then closes
                            // the menu.
                            PublishTextOnlyFragment.
                                    showTextPublish(abstractPage.getFragmentManager(), null);

                            // The callback is used when one was given; otherwise the static
                            // NewPostDialog close is called with the same FAB.
                            if (createMenuCallback != null) {
                                createMenuCallback.closeFABMenu(fab);
                            } else {
                                NewPostDialog.closeNewPostDialog(fab);
                            }

                            break;
                        case "Create Image":
                            WorkspaceActivity
                                    .startPublish(abstractPage, 9201,
                                            WorkspaceActivity.MediaType2.IMAGE_PUBLISH);

                            if (createMenuCallback != null) {
                                createMenuCallback.closeFABMenu(fab);
                            } else {
                                NewPostDialog.closeNewPostDialog(fab);
                            }

                            break;
                        case "Create GIF":
                            WorkspaceActivity
                                    .startPublish(abstractPage, 9203,
                                            WorkspaceActivity.MediaType2.GIF_PUBLISH);

                            if (createMenuCallback != null) {
                                createMenuCallback.closeFABMenu(fab);
                            } else {
                                NewPostDialog.closeNewPostDialog(fab);
                            }

                            break;
                        case "Create Video":
                            WorkspaceActivity
                                    .startPublish(abstractPage, 9202,
                                            WorkspaceActivity.MediaType2.VIDEO_PUBLISH);

                            if (createMenuCallback != null) {
                                createMenuCallback.closeFABMenu(fab);
                            } else {
                                NewPostDialog.closeNewPostDialog(fab);
                            }

                            break;
                        case "Create Poll":
                            PublishPollFragment publishPollFragment = new PublishPollFragment();
                            abstractPage.replaceFragment(publishPollFragment, null, true);

                            if (createMenuCallback != null) {
                                createMenuCallback.closeFABMenu(fab);
                            } else {
                                NewPostDialog.closeNewPostDialog(fab);
                            }

                            break;
                        default:
                    }
                }
            });
        }
    }
}
