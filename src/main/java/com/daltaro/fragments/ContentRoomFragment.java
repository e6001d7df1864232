/*
 * A fragment that shows one content room as a scrolling feed and acts as the view for
 * `ContentRoomPresenter`. The room passed to `setRoom` is stored in the arguments and read back in
 * `onCreateView`. That method builds the adapter, the presenter and the scroll listener. The
 * presenter then drives the screen through the `RoomView` and `VideoRoomView` callbacks: header,
 * data, spinner, toolbar, video playback, pay gate and VIP overlay. The fragment reports back
 * scroll stops and visibility changes. Nested classes keep touch gestures inside the room layout,
 * style the VIP button, and wire the back arrow and the VIP pay gate.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.FullScreenVideoActivity;
import com.daltaro.activities.FullScreenYoutubeVideoActivity;
import com.daltaro.activities.VipPayGateActivity;
import com.daltaro.adapters.ContentRoomAdapter;
import com.daltaro.vip.VipGate;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.model.room.ContentRoom;
import com.daltaro.mvp.view.RoomView;
import com.daltaro.mvp.view.VideoRoomView;
import com.daltaro.presenters.ContentRoomPresenter;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContentRoomFragment extends Fragment implements RoomView<ContentRoom>, VideoRoomView {
    private static final String ROOM_KEY = "ROOM_KEY";
    private ContentRoomPresenter contentRoomPresenter;
    private ContentRoomAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private FrameLayout vipAccessOverlay;
    private Button vipButton;
    /**
     * Mirrors the last `setUserVisibleHint` value, so `onResume` can report visibility even when
     * the hint came before resume.
     */
    private boolean isVisibleToUser;


    @Override
    public void setRoom(ContentRoom contentRoom) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ROOM_KEY, contentRoom);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_content_room,
                container,
                false
        );

        // The room round-trips through `Serializable`, so `onCreateView` works on a copy restored
        // from the bundle.
        ContentRoom room = (ContentRoom) getArguments().getSerializable(ROOM_KEY);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        vipAccessOverlay = (FrameLayout) view.findViewById(R.id.vip_access_overlay);
        vipButton = (Button) view.findViewById(R.id.vip_access_button);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.content_feed);

        adapter = new ContentRoomAdapter();

        // A new presenter is created each time the view is built, and the adapter and the scroll
        // listener below reach it through the fragment.
        contentRoomPresenter = new ContentRoomPresenter(this, room);

        layoutManager = new LinearLayoutManager(getContext());
        adapter.setPresenter(contentRoomPresenter);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The listener holds the fragment only weakly, so the `RecyclerView` does not keep the
        // fragment alive.
        recyclerView.addOnScrollListener(new ScrollListener(this));

        initializeVipButton();
        return view;
    }

    private void initializeVipButton() {
        vipButton.setOnClickListener(new VipButtonClickListener());
    }

    @Override
    public void setupRoom(String name, String description, boolean hasHeader) {
        adapter.setupRoom(name, description, hasHeader);
    }

    @Override
    public void updateData(List<ViewedContent> viewedContents, boolean isLoadingMore) {
        adapter.updateData(viewedContents, isLoadingMore);
    }

    @Override
    public void playYoutubeVideo(RemoteAsset remoteAsset) {
        // The asset rides on the host activity's own intent, and that same intent is what gets
        // passed on to launch the player.
        getActivity().getIntent().putExtra("remote_asset", remoteAsset);
        StringUtils.startActivity(getActivity(), FullScreenYoutubeVideoActivity.class, getActivity().getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void playVideo(String url, String contentId, int width, int height) {
        // `intent` and `getActivity().getIntent()` are the same object, so the four extras set
        // here are in the intent passed when the player starts.
        Intent intent = getActivity().getIntent();
        intent.putExtra("video_url", url);
        intent.putExtra("content_id", contentId);
        intent.putExtra("video_width", width);
        intent.putExtra("video_height", height);
        StringUtils.startActivity(getActivity(), FullScreenVideoActivity.class, getActivity().getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void showPaygate() {
        StringUtils.startActivity(getActivity(), VipPayGateActivity.class, getActivity().getIntent(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void styleToolbar(int backgroundColor) {
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(new BackClickListener(getActivity()));
        // The bar colour comes from `ComponentFacade`; `backgroundColor` is used only to pick the
        // tint for the icons and title.
        toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
        UIFactory.tintToolbar(toolbar, backgroundColor);
    }

    @Override
    public void addSpinner() {
        adapter.addSpinner();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        //In case the page is already resumed when it becomes invisible/visible
        if (isResumed()) {
            contentRoomPresenter.sendViewTrackingPing(isResumed(), isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        contentRoomPresenter.sendViewTrackingPing(isResumed(), isVisibleToUser);
    }


    @Override
    public void enableVipOverlay() {
        vipAccessOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void setGoVipButton(com.daltaro.model.festival.Button button) {
        button.setupButton(new ButtonSetup(vipButton));
    }

    @Override
    public void disableVipOverlay() {
        vipAccessOverlay.setVisibility(View.GONE);
    }

    private static class ScrollListener extends RecyclerView.OnScrollListener {
        private WeakReference<ContentRoomFragment> contentRoomFragmentRef;

        private ScrollListener(ContentRoomFragment contentRoomFragment) {
            contentRoomFragmentRef = new WeakReference<>(contentRoomFragment);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                ContentRoomFragment contentRoomFragment = contentRoomFragmentRef.get();
                // The fragment may already have been collected, and then the event is ignored.
                if (contentRoomFragment != null) {
                    ContentRoomPresenter presenter = contentRoomFragment.contentRoomPresenter;
                    LinearLayoutManager layoutManager = contentRoomFragment.layoutManager;
                    List<ViewedContent> viewedContents = contentRoomFragment.adapter.getViewedContentList();
                    // An empty or missing list is skipped because the id of the last loaded item
                    // is required.
                    if (viewedContents != null && !viewedContents.isEmpty()) {
                        ViewedContent lastContent = viewedContents.get(viewedContents.size() - 1);
                        // The presenter gets the total row count, the last visible row and the id
                        // of the last loaded item. For example, with 20 rows and row 18 visible,
                        // it receives (20, 18, id).
                        presenter.loadMoreContent(
                                recyclerView.getAdapter().getItemCount(),
                                layoutManager.findLastVisibleItemPosition(),
                                FestivalComponentFacade.getContentId(lastContent)
                        );
                    }
                }
            }
        }
    }

    /**
     * A layout that keeps a gesture that starts inside it away from its parent, so a scrolling
     * parent cannot take it over.
     */
    public static class ContentRoomLayout extends LinearLayout {
        public ContentRoomLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ContentRoomLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // On DOWN it asks the parent not to intercept, and it releases that request on UP or
            // CANCEL. Returning true consumes every event, so the layout keeps getting the rest of
            // the gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return true;
        }


        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // This re-asserts the request on each intercept pass, while still letting the layout's
            // own intercept logic decide for its children.
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Applies the style values chosen by the model `Button` to the VIP `TextView`.
     */
    private static class ButtonSetup implements com.daltaro.model.festival.Button.ButtonSetupCallback {
        private TextView button;

        private ButtonSetup(TextView button) {
            this.button = button;
        }

        @Override
        public void setButtonClickable(boolean isClickable) {
            button.setClickable(isClickable);
        }

        @Override
        public void setFontAndColor(Font font, int color) {
            UIFactory.applyFont(button, font, color);
        }

        @Override
        public void setButtonText(String text) {
            button.setText(text);
            // Removes the transformation a `Button` applies by default, such as all caps, so the
            // text appears exactly as given.
            button.setTransformationMethod(null);
        }

        @Override
        public void setButtonBackground(Background background, boolean isPill, int strokeWidth, int strokeColor) {
            // The stroke width arrives in dp and is converted to pixels, with the cast dropping
            // any fraction; for example, 2 dp at density 1.5 gives 3 px.
            int calculatedStrokeWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    strokeWidth,
                    button.getContext().getResources().getDisplayMetrics()
            );

            // A pill shape uses radius 100 to round the ends, while 0 keeps square corners.
            background.setRoundedCornerRadius(isPill ? 100 : 0);
            background.setStrokeWidth(calculatedStrokeWidth);
            background.setStrokeColor(strokeColor);
            background.stylizeViewBackground(button);
        }
    }

    //Launcher VIP Paygate on button click.
    private static class VipButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each click launches the pay gate for type 2.
            VipGate.launchVipPayGateForType(v.getContext(), 2);
        }
    }

    private static class BackClickListener implements View.OnClickListener {
        private FragmentActivity activity;

        private BackClickListener(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The back arrow goes through the activity's back handling, so it behaves like the
            // system back key.
            activity.onBackPressed();
        }
    }
}
