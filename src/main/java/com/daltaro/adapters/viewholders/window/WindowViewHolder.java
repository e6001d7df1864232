/*
 * Fills one window page of the inner pager and lets a presenter switch the VIP access overlay on
 * or off. The constructor looks up the page's views and creates the presenter, which then drives
 * the view through the VipOverlayView methods. setupWindow styles the title, background and
 * subtitle list and starts the swipe hint animation. The overlay methods swap the overlay and the
 * swipe hint, and setGoVipButton lets a button model style the overlay button through a callback.
 * The presenter's refresh and release are tied to the page view being attached to and detached
 * from its window.
 */
package com.daltaro.adapters.viewholders.window;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.mvp.listener.VipButtonClickListener;
import com.daltaro.mvp.model.WindowConfig;
import com.daltaro.mvp.view.VipOverlayView;
import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Window;
import com.daltaro.presenters.navigation.VipWindowPresenter;

import java.util.List;

public class WindowViewHolder implements VipOverlayView {
    private TextView windowTitle;
    private RecyclerView windowSubtitle;
    private View windowBackground;
    private FrameLayout vipAccessOverlay;
    private Button vipButton;
    private ImageView swipeIndicator;
    /**
     * Kept for the subtitle list's layout manager and the VIP button's click listener.
     */
    private Context context;
    private VipWindowPresenter presenter;

    public WindowViewHolder(@NonNull final View view, @NonNull final Window window, @NonNull final Context context) {
        windowBackground = view.findViewById(R.id.window_background);
        windowTitle = (TextView) view.findViewById(R.id.window_title);
        windowSubtitle = (RecyclerView) view.findViewById(R.id.window_subtitles);
        vipAccessOverlay = (FrameLayout) view.findViewById(R.id.vip_access_overlay);
        vipButton = (Button) view.findViewById(R.id.vip_access_button);
        swipeIndicator = (ImageView) view.findViewById(R.id.swipe_indicator_bottom);

        this.context = context;
        // The listener reads the presenter field only when an attach or detach callback runs, not
        // during registration, so it can be registered before the presenter is created.
        view.addOnAttachStateChangeListener(new ViewStateListener());

        presenter = new VipWindowPresenter(this, window);
    }

    @Override
    public void setupWindow(@NonNull final WindowConfig windowConfig) {
        windowTitle.setText(windowConfig.getTitle());
        UIFactory.stylizeText(windowTitle, windowConfig.getTitleFont(), windowConfig.getTitleColor());

        Background windowViewBackground = windowConfig.getBackground();
        windowViewBackground.stylizeViewBackground(windowBackground);

        // A new adapter is built on each setupWindow call, so calling it again replaces the
        // subtitle rows and their styling rather than adding to them.
        SubtitlesAdapter subtitlesAdapter = new SubtitlesAdapter(windowConfig.getSubtitles(),
                windowConfig.getSubtitleFont(), windowConfig.getSubtitleColor());
        windowSubtitle.setAdapter(subtitlesAdapter);
        windowSubtitle.setLayoutManager(new LinearLayoutManager(context));

        initializeVipButton(windowConfig.getVipButtonUrls());
        setIndicatorDown();
    }

    private void initializeVipButton(final List<String> urls) {
        vipButton.setOnClickListener(new VipButtonClickListener(context, urls));
    }

    private void setIndicatorDown() {
        // Requires the swipe indicator's drawable to implement Animatable; with any other drawable
        // the cast throws ClassCastException.
        Drawable animatedDrawable = swipeIndicator.getDrawable();
        ((Animatable) animatedDrawable).start();
    }

    @Override
    public void enableVipOverlay() {
        // The overlay and the swipe hint are toggled as a pair, so after either method exactly one
        // of them is visible.
        vipAccessOverlay.setVisibility(View.VISIBLE);
        swipeIndicator.setVisibility(View.GONE);
    }

    @Override
    public void disableVipOverlay() {
        vipAccessOverlay.setVisibility(View.GONE);
        swipeIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void setGoVipButton(final com.daltaro.model.festival.Button button) {
        // The button model decides clickability, text, font and background and applies them to
        // vipButton through ButtonSetup; the click listener set in initializeVipButton is left in
        // place.
        button.setupButton(new ButtonSetup(vipButton));
    }

    /**
     * Shows each subtitle string as one row, with every row styled in the same font and color; the
     * list is held as passed, so its size at bind time sets the row count.
     */
    private static class SubtitlesAdapter extends RecyclerView.Adapter<SubtitlesAdapter.ViewHolder> {
        private List<String> subtitles;
        private Font font;
        private int color;

        private SubtitlesAdapter(@NonNull final List<String> subtitles, @NonNull final Font font, final int color) {
            this.subtitles = subtitles;
            this.font = font;
            this.color = color;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView subtitle;

            public ViewHolder(final View view) {
                super(view);
                subtitle = (TextView) view.findViewById(R.id.window_subtitle);
            }
        }

        @Override
        public SubtitlesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle, parent, false);
            return new SubtitlesAdapter.ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String subtitle = subtitles.get(position);
            TextView subtitleTextView = holder.subtitle;
            subtitleTextView.setText(subtitle);

            UIFactory.stylizeText(subtitleTextView, font, color);
        }

        @Override
        public int getItemCount() {
            return subtitles.size();
        }
    }

    /**
     * Applies the values a button model hands back onto the given view; it needs only TextView
     * methods, which Button inherits.
     */
    private static class ButtonSetup implements com.daltaro.model.festival.Button.ButtonSetupCallback {
        private TextView button;

        private ButtonSetup(final TextView button) {
            this.button = button;
        }

        @Override
        public void setButtonClickable(boolean isClickable) {
            button.setClickable(isClickable);
        }

        @Override
        public void setFontAndColor(@NonNull Font font, int color) {
            UIFactory.stylizeButtonText(button, font, color);
        }

        @Override
        public void setButtonText(@NonNull String text) {
            button.setText(text);
            // Clearing the transformation method keeps the button from showing its text
            // transformed (buttons commonly get an all-caps transformation from the theme), so the
            // text appears exactly as given.
            button.setTransformationMethod(null);
        }

        @Override
        public void setButtonBackground(@NonNull Background background, boolean roundCorners, int strokeWidth,
                                        int strokeColor) {
            // strokeWidth arrives in dp and is converted to pixels for the screen density, then
            // truncated; e.g. 2 dp at density 1.5 gives 3 px, and 1 dp at 1.5 gives 1 px.
            int strokeWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth,
                    button.getContext().getResources().getDisplayMetrics());

            // Rounded corners use a fixed radius of 100 and square ones use 0; the background is
            // fully configured before the last step applies it to the button.
            background.setRoundedCornerRadius(roundCorners ? 100 : 0);
            background.setStrokeWidth(strokeWidthPx);
            background.setStrokeColor(strokeColor);
            background.stylizeViewBackground(button);
        }
    }

    /**
     * The presenter works only while the page view is in the window; a page that is reattached
     * without being recreated is refreshed again.
     */
    private class ViewStateListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            presenter.refresh();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            presenter.release();
        }
    }
}
