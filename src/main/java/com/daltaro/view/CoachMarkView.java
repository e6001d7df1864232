/*
 * Overlays one-time coachmark panels on an activity's content frame. The static entry point
 * filters a list by screen and an optional context. It skips ids already recorded in user
 * settings, records each id it shows and sends that coachmark's view-tracking ping. Each panel is
 * built one message-loop turn later: the current screen is drawn into a bitmap, and a layout with
 * title, body and close button is inflated and attached. On the first layout pass, the bottom
 * strip of that bitmap is blurred into the panel backdrop, and a full-size overlay with an oval
 * cut-out around the highlight view becomes the background.
 */
package com.daltaro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.UserSettings;
import com.daltaro.activities.BaseActivity;
import com.daltaro.imagefilter.DefaultBlurFilter;
import com.daltaro.model.Background;
import com.daltaro.model.Background.SolidColorBackground;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.festival.ButtonColor;
import com.daltaro.model.festival.Coachmark;
import com.daltaro.net.Requests;
import com.sileria.android.Resource;
import com.sileria.util.Utils;

import java.util.List;
import java.util.Set;

/**
 * A view that draws a panel with optional text over the screen.<br>
 * By default, the panel fills the screen. <br>
 * Optionally, a "highlight" view may be set - the panel will be transparent around it.<br>
 * <br>
 * The view encapsulates persistence, meaning each coachmark will only be shown once.<br>
 * <br>
 * The caller just need to invoke the static show method to display the view and manage it as necessary.
 * 
 */
public class CoachMarkView extends FrameLayout {

    /**
     * Always the Activity passed to showCoachmark; setup casts it back to Activity to read the
     * display metrics.
     */
    private Context context;
    private View highlightView;
    private FrameLayout contentLayout;
    private Canvas screenCanvas;
    /**
     * Display-sized capture of the content frame, taken in setup; blurPanel crops from it, and
     * drawSpotlight takes its width and height as the overlay size.
     */
    private Bitmap screenshot;
    /**
     * Set in setup before the view is attached, so the drawing done in onLayout can read it.
     */
    private Coachmark coachmark;

    /**
     * Guards onLayout so the blur and spotlight bitmaps are built only once, on the first pass,
     * when child heights are known; later layouts keep them.
     */
    private boolean laidOut;

    // ============================== Constructors ============================== //

    private CoachMarkView(Context context) {
        super(context);
        this.context = context;
    }

    // ============================== Static Methods ============================== //

    public static void showCoachmarks(String screen, List<Coachmark> coachmarks, Activity activity) {
        showCoachmarks(screen, null, coachmarks, activity);
    }

    /** Displays every matching coachmark that has not been viewed yet */
    public static void showCoachmarks(String screen, String context, List<Coachmark> coachmarks, Activity activity) {
        // Anonymous accounts see no coachmarks, and nothing is recorded for them.
        if (Model.getInstance().isAnonAccount()) {
            return;
        }

        if (coachmarks == null || Utils.isEmpty(screen)) {
            return;
        }

        UserSettings settings = UserSettings.getInstance();
        // When the play-welcome setting is on, nothing is shown or recorded, so matching
        // coachmarks stay unviewed for a later call.
        if (settings.isPlayWelcome()) {
            return;
        }

        // Ids shown on earlier calls; read once before the loop.
        Set<String> viewed = settings.getCoachmarks();

        for (Coachmark mark : coachmarks) {
            boolean match = matchesCoachmark(mark, screen, context);
            boolean notViewed = !viewed.contains(mark.getId());

            // Several coachmarks can match in one call, and each gets its own overlay stacked on
            // the content frame; its id is recorded straight away, before the posted setup has
            // even built the overlay.
            if (match && notViewed) {
                showCoachmark(activity, mark);
                settings.addCoachmark(mark.getId());
                // One tracking ping per shown coachmark, carrying the time since first boot.
                Requests.sendTrackingPingWithSessionTime(mark.getTracking().getComponentViewTrackingUrls(),
                        BaseActivity.timeSinceFirstBoot());
            }
        }
    }

    /**
     * Returns at once with an empty, unattached view; setup fills it and adds it to
     * android.R.id.content only when the posted runnable runs.
     */
    private static CoachMarkView showCoachmark(Activity activity, final Coachmark coachmark) {
        final CoachMarkView coachMarkView = new CoachMarkView(activity);
        final FrameLayout parent = (FrameLayout) activity.findViewById(android.R.id.content);
        // Set up after the caller's turn: setup draws the screen, which a pager can't draw in the
        // middle of its update (the main feed's onResume runs inside the window pager's).
        parent.post(new Runnable() {
            @Override
            public void run() {
                coachMarkView.setup(parent, coachmark);
            }
        });

        return coachMarkView;
    }

    /**
     * The screen must equal the coachmark's screen exactly; a null context from the caller accepts
     * any coachmark context, otherwise the contexts must be equal. E.g. screen "feed" with context
     * null matches marks for "feed" in every context, while context "promo" skips a mark whose
     * context is null.
     */
    private static boolean matchesCoachmark(Coachmark coachmark, String screen, String context) {
        if (coachmark == null) {
            return false;
        }

        if (screen == null || !screen.equals(coachmark.getScreen())) {
            return false;
        }

        if (context == null) {
            return true;
        } else if (context.equals(coachmark.getContext())) {
            return true;
        }

        return false;
    }

    // ============================== Methods ============================== //

    private void setup(FrameLayout parent, Coachmark mark) {
        coachmark = mark;

        // The capture is sized from the display metrics rather than from parent, so it spans the
        // whole display.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Get the screen shot; part of it is blurred later as the bottom panel backdrop
        screenshot = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);
        // RGB_565 keeps no alpha and uses two bytes per pixel; parent.draw renders the current
        // content tree into it before this view is added, so the overlay is not part of the
        // capture.
        screenCanvas = new Canvas(screenshot);
        parent.draw(screenCanvas);

        // The target is a view id name, resolved through Resource.getIdentifier and searched under
        // parent; if findViewById finds nothing, highlightView stays null and drawSpotlight draws
        // no cut-out.
        String highlightId = mark.getHighlightTarget();
        if (highlightId != null) {
            highlightView = parent.findViewById(Resource.getIdentifier(highlightId, "id"));
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root, so contentLayout is this view itself;
        // the lookups below search the inflated children.
        contentLayout = (FrameLayout) inflater.inflate(R.layout.fragment_coach_mark, this, true);

        // Add the color to the coachmark border
        int strokeColor = mark.getStroke().getColor();
        FrameLayout borderLayout = (FrameLayout) contentLayout.findViewById(R.id.container_stroke);
        borderLayout.setBackgroundColor(strokeColor);

        // Set up the text and the close button.
        String body = ComponentFacade.replaceOwnerName(Utils.blankIfNull(mark.getText()));
        int textColor = mark.getTextColor();
        Font textFont = mark.getTextFont();
        // A body color of 0, which is also Color.TRANSPARENT, counts as unset and falls back to
        // the default, as does a null font; the title below gets no such fallback.
        textColor = textColor != 0 ? textColor : UIFactory.defaultTextColor;
        textFont = textFont != null ? textFont : UIFactory.defaultTextFont;

        String titleText = mark.getTitle();
        TextView titleView = (TextView) contentLayout.findViewById(R.id.title);
        // An empty or null title hides the title view with GONE, so it takes no space.
        if (!StringUtils.isEmpty(titleText)) {
            int titleColor = mark.getTitleColor();
            Font titleFont = mark.getTitleFont();
            titleView.setText(titleText);
            UIFactory.applyFont(titleView, titleFont, titleColor);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView message = (TextView) contentLayout.findViewById(R.id.text);
        message.setText(body);
        UIFactory.applyFont(message, textFont, textColor);

        // set up the close button
        ButtonColor btnColor = mark.getCloseButton();

        // Null button text becomes empty before upper-casing.
        String btnText = Utils.blankIfNull(btnColor.getText()).toUpperCase();
        int btnBackgroundColor = btnColor.getBackgroundColor();
        int btnForegroundColor = btnColor.getForegroundColor();
        int btnCorners = UIFactory.cornerRadius;
        Font btnFont = btnColor.getTextFont();

        Button close = (Button) contentLayout.findViewById(R.id.close_btn);
        close.setBackground(UIFactory.createRoundedBackground(UIFactory.strokeWidth,
                UIFactory.buttonPadding,
                btnCorners,
                btnBackgroundColor));
        close.setText(btnText);
        close.setOnClickListener(new CloseClickListener());
        UIFactory.applyFont(close, btnFont, btnForegroundColor);
        // Padding is set after setBackground, which can replace a view's padding with the
        // drawable's own.
        close.setPadding(UIFactory.buttonPadding, UIFactory.buttonPadding, UIFactory.buttonPadding, UIFactory.buttonPadding);

        // Attaching triggers measurement and the first onLayout pass that builds the bitmaps; the
        // fade-in starts right after.
        parent.addView(this);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_300);
        startAnimation(animation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs once, after super.onLayout, because blurPanel needs the measured heights of the
        // bottom panel and of this view.
        if (!laidOut) {
            laidOut = true;
            blurPanel();
            drawSpotlight();
        }
    }

    private void blurPanel() {
        int width = screenshot.getWidth();
        int height = screenshot.getHeight();
        Rect screenRect = new Rect(0, 0, width, height);

        Paint paint = new Paint();

        FrameLayout bottomPanel = (FrameLayout) contentLayout.findViewById(R.id.bottom_panel);
        LinearLayout textPanel = (LinearLayout) contentLayout.findViewById(R.id.text_panel);
        Background background = coachmark.getTextBackground();
        // The text panel is styled by the coachmark's text background, while the bottom panel gets
        // the blurred image.
        background.stylizeViewBackground(textPanel);

        // For the bottom panel, use a blur filter
        int panelHeight = bottomPanel.getHeight();
        // Takes the full-width strip of the screenshot that lies under the panel, starting at row
        // getHeight() - panelHeight. E.g. view height 1920 and panel height 400 take rows 1520 to
        // 1919.
        Bitmap cropped = Bitmap.createBitmap(screenshot, 0, getHeight() - panelHeight, width, panelHeight);
        DefaultBlurFilter blurFilter = new DefaultBlurFilter("panelBlur");
        Bitmap panelBlurred = blurFilter.filter(cropped, null);
        cropped.recycle();

        Drawable panelDrawable = new BitmapDrawable(getResources(), panelBlurred);
        bottomPanel.setBackground(panelDrawable);
    }

    /**
     * Builds a transparent ARGB overlay the size of the screenshot and sets it as this view's
     * background. It is filled with the coachmark background color only when that is a
     * SolidColorBackground; other background types leave it clear.
     */
    private void drawSpotlight() {
        int width = screenshot.getWidth();
        int height = screenshot.getHeight();
        Rect screenRect = new Rect(0, 0, width, height);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // The spotlight is a circle a quarter of the screen width across: width 1080 gives
        // halfWidth 540, ovalSize 270 and halfOval 135.
        int ovalSize = halfWidth / 2;
        int halfOval = ovalSize / 2;
        // Width in pixels of the black ring drawn around the spotlight.
        int dropShadowLength = UIFactory.strokeWidth;

        Bitmap coachImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        coachImage.eraseColor(Color.TRANSPARENT);
        Canvas coachCanvas = new Canvas(coachImage);

        Background background = coachmark.getBackground();
        if (background instanceof SolidColorBackground) {
            SolidColorBackground colorBackground = (SolidColorBackground) background;
            paint.setColor(colorBackground.getColor());
            coachCanvas.drawRect(screenRect, paint);
        }

        if (highlightView != null) {
            int[] loc = new int[2];
            highlightView.getLocationOnScreen(loc);

            int viewWidth = highlightView.getWidth();
            int viewHeight = highlightView.getHeight();
            Rect viewBounds = new Rect(loc[0], loc[1],
                    loc[0] + viewWidth,
                    loc[1] + viewHeight);

            View rootView = highlightView.getRootView();
            // Shifts the screen-coordinate bounds up by the root view's y position within its
            // window; x is left unchanged.
            rootView.getLocationInWindow(loc);
            viewBounds.offset(0, -loc[1]);

            // A view wider than tall gets the spotlight at its left edge.
            int centerX = viewBounds.centerX() - halfOval;
            // centerX and centerY hold the oval's top-left corner, not its centre: the view's
            // centre minus halfOval centres the circle on the view. E.g. bounds 100..300 with
            // halfOval 135 give 65, so the oval spans 65..335. Wider views instead start the
            // circle at their left edge.
            if (viewWidth > viewHeight) {
                centerX = viewBounds.left;
            }

            // Vertically the circle is always centred on the view, whatever its shape.
            int centerY = viewBounds.centerY() - halfOval;
            // The black oval is larger by dropShadowLength on every side; the inner cut-out below
            // leaves it as a ring of that width.
            RectF oval = new RectF(centerX - dropShadowLength,
                    centerY - dropShadowLength,
                    centerX + ovalSize + dropShadowLength,
                    centerY + ovalSize + dropShadowLength);

            paint.setColor(Color.BLACK);
            coachCanvas.drawOval(oval, paint);

            oval = new RectF(centerX, centerY, centerX + ovalSize, centerY + ovalSize);
            Xfermode lastXfermode = paint.getXfermode();
            // CLEAR sets the pixels under the next oval fully transparent, punching a hole through
            // the background fill so the screen beneath shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            paint.setColor(Color.argb(100, 255, 255, 255));
            coachCanvas.drawOval(oval, paint);

            // A solid highlight foreground, drawn with the previous transfer mode restored, tints
            // the hole; any other type leaves the hole see-through.
            Background fgBackground = coachmark.getHighlightForeground();
            if (fgBackground instanceof SolidColorBackground) {
                paint.setXfermode(lastXfermode);
                paint.setColor(((SolidColorBackground) fgBackground).getColor());
                paint.setAntiAlias(true);
                coachCanvas.drawOval(oval, paint);
            }
        }

        Drawable panelDrawable = new BitmapDrawable(getResources(), coachImage);
        setBackground(panelDrawable);
    }

    /**
     * Fades out and detaches the overlay in the same call; the parent must be a ViewGroup, which
     * it is once setup has added the view to the content frame.
     */
    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_300);
            startAnimation(animation);

            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(CoachMarkView.this);
        }
    }
}
