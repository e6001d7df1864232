/*
 * Holds the app's fixed look as static values and styles views, drawables, toolbars, dialogs and
 * images with them. Every size is turned from dp or sp into device pixels once, when the class
 * loads, using the system display metrics, so the values stay fixed for the life of the process.
 * Many public methods are extra names that call one shared body, such as applyFont, tintToolbar,
 * getAvatarDisplayOptions or selectImageUrl. Typefaces are cached in a synchronized map keyed by
 * font name. The nav bar colours from ComponentFacade are read only after Model has its init data,
 * and template image urls become either one of the app's own drawables or a path on the backend.
 */
package com.daltaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.TemplateImageHelper;
import com.daltaro.utils.BlurLoader;
import com.daltaro.view.MessageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sileria.android.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The app's look in code: sizes, colours and text styles, and helpers that build and style views,
 * dialogs, toolbars and images with them. Sizes are in pixels of the device, worked out from dp.
 */
public final class UIFactory
{
    /**
     * System metrics, not an activity's, so any value worked out from them is ready before any
     * screen exists and does not change when a window is resized.
     */
    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

    // Colours ------------------------------------------------------------------------------------

    public static final int accentColor = 0xFFFB8C00;
    /**
     * Aliases of the colours above; changing a base colour also changes every field that refers to
     * it.
     */
    public static final int progressColor = accentColor;
    public static final int standardColor = 0xFF2E7D32;
    public static final int toolbarColor = standardColor;
    public static final int linkColor = 0xFF1E88E5;
    public static final int backgroundColor = 0xFFECEFF1;
    public static final int defaultTextColor = 0xFF212121;
    public static final int messageTextColor = 0xFF616161;
    public static final int titleTextColor = defaultTextColor;
    public static final int titleBackgroundColor = 0xFFECEFF1;
    public static final int hashtagBackgroundColor = linkColor;
    public static final int overlayColor = 0x80000000;
    public static final int badgeBackgroundColor = standardColor;

    /**
     * Upper-case names for colours also defined in lower case above; they hold the same values.
     */
    public static final int COLOR_LINK = linkColor;
    public static final int COLOR_MESSAGE_TEXT = messageTextColor;
    public static final int COLOR_HINT_TEXT = 0xFF9E9E9E;
    public static final int COLOR_DIVIDER = 0xFFBDBDBD;
    public static final int COLOR_DIALOG_BACKGROUND = Color.WHITE;
    /** Darkens the blurred picture behind the sign-in dialog. */
    public static final int COLOR_BLUR_FILTER = 0x66000000;

    // Sizes --------------------------------------------------------------------------------------

    public static final int smallPadding = dp(4);
    /**
     * Each value is a pixel count rounded by dp; for example dp(4) on a density of 2.625 is 10.5,
     * which rounds to 11 pixels.
     */
    public static final int marginSmall = dp(4);
    public static final int imagePadding = dp(2);
    public static final int itemPadding = dp(8);
    public static final int iconPadding = dp(8);
    public static final int rowPadding = dp(8);
    public static final int textPadding = dp(8);
    public static final int textVerticalMargin = dp(8);
    public static final int paddingVertical = dp(8);
    public static final int innerPadding = dp(12);
    public static final int defaultPadding = dp(12);
    public static final int buttonPadding = dp(12);
    public static final int outerPadding = dp(16);
    public static final int contentPadding = dp(16);
    public static final int rowPaddingLeft = dp(16);
    public static final int paddingHorizontal = dp(16);
    public static final int iconSideMargin = dp(16);
    public static final int iconTopMargin = dp(24);
    public static final int iconSize = dp(48);
    public static final int alertIconSize = dp(48);
    public static final int previewIconSize = dp(48);
    public static final int stickerSize = dp(96);
    public static final int composerInputTopMargin = dp(8);
    public static final int buttonMarginTop = dp(8);
    public static final int buttonMarginBottom = dp(8);
    public static final int questionSidePadding = dp(24);
    public static final int questionBottomPadding = dp(16);
    public static final int minViewHeight = dp(96);
    public static final int heightOffset = dp(48);

    public static final int cornerRadius = dp(6);
    public static final int buttonCornerRadius = dp(6);
    public static final int borderWidth = dp(1);
    public static final int strokeWidth = dp(2);
    public static final int badgeInset = dp(4);
    /**
     * dp returns an int, so this radius is already rounded to whole pixels when stored as a float.
     */
    public static final float badgeDotRadius = dp(1.5f);
    public static final float contentElevation = dp(2);
    public static final float stageElevation = dp(8);
    /** How far the stage travels from expanded to collapsed. */
    public static final int stageCollapseOffset = dp(200);

    public static final int avatarSize = dp(40);
    public static final int AVATAR_WIDTH = dp(40);
    public static final int avatarSizeLarge = dp(80);
    public static final int avatarMarginTop = dp(8);
    public static final int avatarMarginBottom = dp(8);
    /** Avatar widths on the level-up and achievement alerts; the badge is sized from them. */
    public static final double levelUpBadgeRatio = dp(120);
    public static final double achievementBadgeRatio = dp(96);

    /** Text sizes of the initials drawn on generated avatars. */
    public static final int avatarTextSize = sp(16);
    public static final int avatarStyle = sp(16);
    public static final int avatarBackgroundColor = sp(16);
    public static final int notificationAvatarTextSize = sp(16);
    public static final int defaultAvatarTextSize = sp(18);
    public static final int defaultAvatarColor = sp(18);
    public static final int profileAvatarTextSize = sp(32);

    /** Text sizes in sp. */
    public static final float nameTextSize = 16;
    public static final float locationTextSize = 13;
    public static final float followersTextSize = 13;
    public static final float titleTextSize = 18;
    public static final float questionTextSize = 24;
    public static final float questionFitTextSize = 24;
    public static final float optionTextSize = 18;

    public static final int ICON_PADDING = dp(16);
    public static final int MARGIN_FIELD = dp(12);
    public static final int MARGIN_DIALOG_BOTTOM = dp(24);
    public static final int PADDING_CONTENT = dp(16);
    public static final int PADDING_DIALOG = dp(24);
    public static final int PADDING_DIALOG_TOP = dp(20);
    public static final int PADDING_ICON_HORIZONTAL = dp(12);
    public static final int PADDING_ICON_VERTICAL = dp(8);
    public static final int PADDING_TITLE_BOTTOM = dp(12);
    /** Row height of the GIF search grid. */
    public static final int GIF_GRID_ROW_HEIGHT = dp(120);

    /** The floating poll emojis: their size, and where they rise above the left and right buttons. */
    public static final int DISPLAY_WIDTH = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int DISPLAY_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * A sixth of the screen width; on a 1080-pixel-wide screen this is 180 pixels.
     */
    public static final int PRIMARY_TEXT_MARGIN = METRICS.widthPixels / 6;
    /**
     * Multiplies before dividing so the integer result keeps its precision: 1080 * 2 / 3 is 720.
     */
    public static final int SECONDARY_TEXT_MARGIN = METRICS.widthPixels * 2 / 3;

    // Text styles --------------------------------------------------------------------------------

    public static final String DEFAULT_FONT_KEY = "sans-serif";
    public static final String AVATAR_TYPEFACE = "sans-serif-medium";
    private static final String MEDIUM = "sans-serif-medium";

    public static final Font titleFont = new Font(MEDIUM, 18);
    public static final Font messageFont = new Font(DEFAULT_FONT_KEY, 14);
    public static final Font mediaTimeFont = new Font(DEFAULT_FONT_KEY, 12);
    public static final Font defaultTextFont = new Font(DEFAULT_FONT_KEY, 14);
    public static final Font textPostFont = new Font(MEDIUM, 22);
    public static final Font stageTextStyle = new Font(MEDIUM, 22);
    public static final Font fontHeading2 = new Font(MEDIUM, 20);
    public static final Font fontCaption = new Font(DEFAULT_FONT_KEY, 12);
    public static final Font hashtagFont = new Font(MEDIUM, 14);
    public static final Font userNameFont = new Font(MEDIUM, 16);
    public static final Font userLocationFont = new Font(DEFAULT_FONT_KEY, 13);
    public static final Font seeAllFont = new Font(MEDIUM, 14);
    public static final Font primaryTextStyle = new Font(MEDIUM, 16);
    public static final Font secondaryTextStyle = new Font(DEFAULT_FONT_KEY, 13);
    public static final Font headerStyle = new Font(MEDIUM, 20);
    public static final Font bodyStyle = new Font(DEFAULT_FONT_KEY, 15);
    public static final Font linkStyle = new Font(MEDIUM, 15);
    public static final Font badgeLabelStyle = new Font(DEFAULT_FONT_KEY, 8);
    public static final Font badgeLevelStyle = new Font(MEDIUM, 14);

    public static final Font BUTTON_FONT = new Font(MEDIUM, 16);
    public static final Font BUTTON_TEXT_STYLE = BUTTON_FONT;
    public static final Font FONT_BUTTON = BUTTON_FONT;
    public static final Font CAPTION_TEXT_STYLE = new Font(DEFAULT_FONT_KEY, 12);
    public static final Font FONT_TITLE = new Font(MEDIUM, 18);
    public static final Font FONT_CAPTION = new Font(DEFAULT_FONT_KEY, 13);
    public static final Font FONT_INPUT = new Font(DEFAULT_FONT_KEY, 16);

    /** Text appearances of the content room rows. */
    public static final int contentTitleStyle = android.R.style.TextAppearance_Material_Title;
    public static final int contentHeaderStyle = android.R.style.TextAppearance_Material_Headline;
    public static final int contentDescriptionStyle = android.R.style.TextAppearance_Material_Body1;

    /**
     * Filled by getTypeface and guarded by that method's lock; only that method reads or writes
     * it.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    /**
     * Private and empty: the class only has static members and is never built.
     */
    private UIFactory()
    {
    }

    /**
     * applyDimension gives fractional pixels and Math.round picks the nearest whole pixel, so
     * dp(1.5f) at density 2.625 gives 3.9375, which becomes 4.
     */
    private static int dp(float value)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, METRICS));
    }

    /**
     * Same as dp but in sp, which also follows the user's font scale as it stood when the value
     * was computed.
     */
    private static int sp(float value)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, METRICS));
    }

    private static Context appContext()
    {
        // May be null before the application has stored its context; loadAssetFont and
        // getImageResourceId check for that.
        return VictoriousApp.getAppContext();
    }

    // Fonts --------------------------------------------------------------------------------------

    public static Typeface getTypeface(Font font)
    {
        // A null font gives the default typeface rather than failing; otherwise the lookup goes by
        // the font's name only.
        return font == null ? Typeface.DEFAULT : getTypeface(font.getFontName());
    }

    /**
     * The font file of that name in assets/fonts (.ttf or .otf), else the system family of that
     * name; the default typeface for no name. Each name is loaded once.
     */
    public static synchronized Typeface getTypeface(String fontName)
    {
        // Empty or null names never reach the cache or the asset lookup.
        if (StringUtils.isEmpty(fontName))
        {
            return Typeface.DEFAULT;
        }

        // The first lookup of a name loads and stores it; later calls return the same Typeface
        // object.
        Typeface typeface = TYPEFACES.get(fontName);
        if (typeface == null)
        {
            // The asset file wins over a system family of the same name, so a bundled
            // "sans-serif-medium" file would replace the platform font.
            typeface = loadAssetFont(fontName);
            if (typeface == null)
            {
                // Typeface.create does not fail on an unknown family; it falls back to a platform
                // default, so the map always receives a value.
                typeface = Typeface.create(fontName, Typeface.NORMAL);
            }
            // The result is cached even when it came from the fallback, so a name first asked for
            // before the app context existed keeps the system family afterwards.
            TYPEFACES.put(fontName, typeface);
        }
        return typeface;
    }

    private static Typeface loadAssetFont(String fontName)
    {
        // With no app context there are no assets to read, so the caller goes straight to the
        // system family.
        Context context = appContext();
        if (context == null)
        {
            return null;
        }

        // Tries the bare name first, then with .ttf, then with .otf; for "Roboto" the paths are
        // fonts/Roboto, fonts/Roboto.ttf and fonts/Roboto.otf.
        for (String suffix : new String[]{"", ".ttf", ".otf"})
        {
            try
            {
                // createFromAsset throws a RuntimeException when the asset is missing or
                // unreadable, which is why the loop catches that type.
                return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + suffix);
            }
            catch (RuntimeException e)
            {
                // Not there under this name; try the next one.
            }
        }
        // Reached only when none of the three paths loaded.
        return null;
    }

    public static void applyFont(TextView view, Font font)
    {
        // Null view or null font is silently ignored, so callers can pass optional fields.
        if (view == null || font == null)
        {
            return;
        }
        view.setTypeface(getTypeface(font));
        // A size of zero or less leaves the view's current text size untouched and only the
        // typeface changes.
        if (font.getFontSize() > 0)
        {
            Tools.setTextSize(view, font.getFontSize());
        }
    }

    public static void applyFont(TextView view, Font font, int color)
    {
        applyFont(view, font);
        // The colour is applied even when the font is null, because applyFont only returns early
        // and this check is separate.
        if (view != null)
        {
            view.setTextColor(color);
        }
    }

    /**
     * Another name for applyFont(view, font, color), like the styling methods that follow it up to
     * applyTextStyle.
     */
    public static void applyFontAndColor(TextView view, Font font, int color)
    {
        applyFont(view, font, color);
    }

    public static void setFontAndColor(TextView view, Font font, int color)
    {
        applyFont(view, font, color);
    }

    public static void styleText(TextView view, Font font, int color)
    {
        applyFont(view, font, color);
    }

    public static void styleTextView(TextView view, Font font, int color)
    {
        applyFont(view, font, color);
    }

    public static void stylizeText(TextView view, Font font, int color)
    {
        applyFont(view, font, color);
    }

    public static void stylizeTextView(TextView view, Font font, int color)
    {
        applyFont(view, font, color);
    }

    public static void stylizeButtonText(TextView button, Font font, int color)
    {
        applyFont(button, font, color);
    }

    public static void applyCaptionStyle(TextView view, Font font, int color)
    {
        applyFont(view, font, color);
    }

    public static void applyTextStyle(TextView view, Font font)
    {
        applyFont(view, font);
    }

    public static void applyTextStyle(TextView view, Font font, int color)
    {
        applyFont(view, font, color);
    }

    public static void setHeadingFont(TextView view, Font font)
    {
        applyFont(view, font);
    }

    public static void applyTextAppearance(TextView view, int styleRes)
    {
        view.setTextAppearance(view.getContext(), styleRes);
    }

    /**
     * Shrinks the text, from maxSize down to half of it, until it fits the screen width less the
     * padding, times widthFactor (the share of the width, or the number of lines, it may take).
     */
    public static void fitText(EditText edit, float maxSize, float widthFactor, int padding, Tools tools)
    {
        // Width left for the text in pixels; for a 1080-pixel screen, padding 96 and widthFactor
        // 2, that is 1968, so a two-line field may hold text up to that measured length.
        float available = (tools.width() - padding) * widthFactor;
        String text = edit.getText().toString();
        // Measures on a copy of the view's paint so the trial sizes never change how the field
        // draws.
        TextPaint paint = new TextPaint(edit.getPaint());
        float size = maxSize;
        // Tries whole sp steps downward; for maxSize 24 it measures 24, 23 and so on down to 13.
        while (size > maxSize / 2)
        {
            // measureText works in pixels, so each trial size is turned from sp to pixels first.
            paint.setTextSize(sp(size));
            if (paint.measureText(text) <= available)
            {
                break;
            }
            // If even 13 is too wide, size drops to 12 and the loop ends, so the text is set to
            // half the maximum without a final check.
            size--;
        }
        // The chosen size is applied only here, once, after the search.
        Tools.setTextSize(edit, size);
    }

    // Views --------------------------------------------------------------------------------------

    /** Tools hands out views made with the context it was built with. */
    private static Context contextOf(Tools tools)
    {
        // Builds a throwaway view only to reach the context Tools holds; each call does this
        // again.
        return tools.newView().getContext();
    }

    public static TextView createTextView(CharSequence text, Font font, int color, Tools tools)
    {
        // The new view takes the Tools context, so themes and resources come from that context.
        TextView view = new TextView(contextOf(tools));
        view.setText(text);
        applyFont(view, font, color);
        return view;
    }

    public static TextView createTextView(int textRes, Font font, int color, Tools tools)
    {
        Context context = contextOf(tools);
        // The string is resolved with the same context the view will use.
        return createTextView(context.getString(textRes), font, color, tools);
    }

    public static TextView createTextView(CharSequence text, float textSize, int color, Tools tools)
    {
        TextView view = new TextView(contextOf(tools));
        view.setText(text);
        view.setTextColor(color);
        // Takes a plain size instead of a Font, so the typeface stays the view's default.
        Tools.setTextSize(view, textSize);
        return view;
    }

    public static TextView newTextView(CharSequence text, float textSize, int color, Tools tools)
    {
        return createTextView(text, textSize, color, tools);
    }

    public static TextView newTextView(int textRes, Font font, int color, Tools tools)
    {
        return createTextView(textRes, font, color, tools);
    }

    public static TextView newLabel(CharSequence text, Font font, int color, Tools tools)
    {
        return createTextView(text, font, color, tools);
    }

    public static EditText newEditText(int hintRes, Tools tools)
    {
        // The default field style: the input font and the default text colour.
        return newInputField(hintRes, FONT_INPUT, defaultTextColor, tools);
    }

    public static EditText createEditText(int hintRes, Tools tools)
    {
        return newEditText(hintRes, tools);
    }

    public static EditText newInputField(int hintRes, Font font, int color, Tools tools)
    {
        EditText edit = new EditText(contextOf(tools));
        edit.setHint(hintRes);
        // The hint colour is set before applyFont, which only touches the main text colour.
        edit.setHintTextColor(COLOR_HINT_TEXT);
        applyFont(edit, font, color);
        return edit;
    }

    public static EditText newEdit(int hintRes, float textSize, int color, Tools tools)
    {
        EditText edit = new EditText(contextOf(tools));
        edit.setHint(hintRes);
        edit.setTextColor(color);
        edit.setHintTextColor(COLOR_HINT_TEXT);
        Tools.setTextSize(edit, textSize);
        return edit;
    }

    /**
     * The accent-coloured rounded button, a shade darker while pressed.
     */
    public static Drawable newButtonBackground()
    {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed shade must be
        // added before the catch-all.
        states.addState(new int[]{android.R.attr.state_pressed},
                createRoundedDrawable(0, cornerRadius, 0, darker(accentColor)));
        // An empty state set matches every state; added last, it serves as the normal look.
        states.addState(new int[]{}, createRoundedDrawable(0, cornerRadius, 0, accentColor));
        return states;
    }

    public static GradientDrawable createRoundedDrawable(int strokeWidth, int cornerRadius, int strokeColor, int fillColor)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(fillColor);
        // With no stroke width the stroke colour is ignored and only the fill is drawn.
        if (strokeWidth > 0)
        {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static Drawable createButtonBackground(int borderWidth, int cornerRadius, int borderColor, int backgroundColor)
    {
        return createRoundedDrawable(borderWidth, cornerRadius, borderColor, backgroundColor);
    }

    /**
     * A rounded fill with a darker edge of the stroke width, padding its content.
     */
    public static Drawable createRoundedBackground(int strokeWidth, int padding, int cornerRadius, int color)
    {
        GradientDrawable drawable = createRoundedDrawable(strokeWidth, cornerRadius, darker(color), color);
        // GradientDrawable.setPadding exists only from API 29, so on older devices the padding
        // argument has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            drawable.setPadding(padding, padding, padding, padding);
        }
        return drawable;
    }

    private static int darker(int color)
    {
        // Scales each colour channel to four fifths and keeps alpha; the accent 0xFFFB8C00 becomes
        // 0xFFC87000 (251 to 200, 140 to 112, 0 stays 0).
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }

    public static MessageView createMessageView(Activity activity, Integer iconRes, int titleRes, int messageRes)
    {
        MessageView view = new MessageView(activity);
        // The icon is optional: a null iconRes leaves the view without one, while title and
        // message are always set.
        if (iconRes != null)
        {
            view.setIcon(iconRes);
        }
        view.setTitle(titleRes);
        view.setMessage(messageRes);
        return view;
    }

    public static Drawable getTintedIcon(int iconRes, int color)
    {
        Drawable icon = ContextCompat.getDrawable(appContext(), iconRes);
        if (icon != null)
        {
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource.
            icon = icon.mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return icon;
    }

    public static Drawable getFollowIcon()
    {
        return ContextCompat.getDrawable(appContext(), R.drawable.follow_icon);
    }

    public static Drawable getFollowingIcon()
    {
        return ContextCompat.getDrawable(appContext(), R.drawable.following_icon);
    }

    /**
     * Keeps the text as it is and colours its hashtags.
     */
    public static SpannableString createSpannableText(Activity activity, TextView view)
    {
        // Copies the view's current text; the spans go on the copy and the caller decides whether
        // to set it back.
        SpannableString text = new SpannableString(view.getText());
        Matcher matcher = StringUtils.hashtagMatcher(text);
        while (matcher.find())
        {
            // One colour span per match of StringUtils.hashtagMatcher, covering exactly the
            // matched range.
            text.setSpan(new ForegroundColorSpan(accentColor), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Draws the text's links in the link colour, without underline.
     */
    public static void styleLinks(Spannable text)
    {
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class))
        {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The old span goes before the new one is placed on the same start and end, keeping
            // the link's target URL.
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL())
            {
                // Does not call the parent method, so the default link colour and underline are
                // never applied.
                @Override
                public void updateDrawState(TextPaint paint)
                {
                    paint.setColor(linkColor);
                    paint.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void setBackground(View view, Background background)
    {
        // Video backgrounds are played by VideoBackgroundHelper, not drawn here.
        if (view != null && background != null && !background.isVideoBackground())
        {
            background.stylizeViewBackground(view);
        }
    }

    public static void applyBackground(View view, Background background)
    {
        setBackground(view, background);
    }

    // Animations ---------------------------------------------------------------------------------

    public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, int duration)
    {
        // fillAfter keeps the view at the end alpha after the animation finishes instead of
        // snapping back.
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Turns the view about its centre and keeps it at the end angle.
     */
    public static Animation createRotateAnimation(float fromDegrees, float toDegrees, Interpolator interpolator, int duration)
    {
        // Pivot at half the view's own width and height, which is its centre wherever it sits in
        // its parent.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        if (interpolator != null)
        {
            animation.setInterpolator(interpolator);
        }
        return animation;
    }

    // Screens and bars ---------------------------------------------------------------------------

    /**
     * Shared look of the app's screens: the status bar takes a darker shade of the nav bar.
     */
    public static void setUpPage(BaseActivity page)
    {
        // The nav bar colour comes from the init data, so nothing changes before Model has it;
        // setStatusBarColor needs Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Model.getInstance().getInitData() != null)
        {
            page.getWindow().setStatusBarColor(darker(ComponentFacade.getNavBarBackgroundColor()));
        }
    }

    /**
     * Title text, a back arrow calling the listener, and icons in the nav bar's colour.
     */
    public static void setupToolbar(Toolbar toolbar, TextView titleView, String title, View.OnClickListener backListener)
    {
        if (titleView != null)
        {
            titleView.setText(title);
        }
        // The back arrow is set before tinting, so tintToolbar finds it as the navigation icon.
        toolbar.setNavigationIcon(R.drawable.top_bar_back_arrow);
        toolbar.setNavigationOnClickListener(backListener);
        // Without init data the toolbar keeps the untinted arrow and the title keeps its colour.
        if (Model.getInstance().getInitData() != null)
        {
            tintToolbar(toolbar, ComponentFacade.getNavBarIconTintColor());
            if (titleView != null)
            {
                titleView.setTextColor(ComponentFacade.getNavBarTextColor());
            }
        }
    }

    public static void styleToolbar(Toolbar toolbar, int elevation)
    {
        // ViewCompat only applies elevation on platform versions that support it.
        ViewCompat.setElevation(toolbar, elevation);
    }

    /**
     * Colours the navigation, overflow and menu icons.
     */
    public static void tintToolbar(Toolbar toolbar, int color)
    {
        // Icons that are null, such as a missing overflow icon, are skipped by tint.
        tint(toolbar.getNavigationIcon(), color);
        tint(toolbar.getOverflowIcon(), color);
        Menu menu = toolbar.getMenu();
        // Only the items already in the menu are tinted; items added later keep their own colour.
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            tint(item.getIcon(), color);
        }
    }

    public static void stylizeToolbar(Toolbar toolbar, int color)
    {
        tintToolbar(toolbar, color);
    }

    public static void tintToolbarIcons(Toolbar toolbar, int color)
    {
        tintToolbar(toolbar, color);
    }

    public static void setToolbarIconsColor(Toolbar toolbar, int color)
    {
        tintToolbar(toolbar, color);
    }

    /**
     * Colours a nav bar icon like the nav bar's text.
     */
    public static void applyNavBarIconTint(Drawable icon)
    {
        // Same rule as setupToolbar: the tint colour is read only once Model has init data.
        if (Model.getInstance().getInitData() != null)
        {
            tint(icon, ComponentFacade.getNavBarIconTintColor());
        }
    }

    public static void tintDrawable(Drawable icon)
    {
        applyNavBarIconTint(icon);
    }

    private static void tint(Drawable drawable, int color)
    {
        if (drawable != null)
        {
            // SRC_ATOP paints the colour over the icon's visible pixels and keeps its
            // transparency, so the shape stays and only the colour changes.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tabs fill the width on a phone and are centred on wider screens; the selected one is marked
     * in the accent colour.
     */
    public static void styleTabs(DisplayMetrics metrics, TabLayout tabLayout)
    {
        // Width in dp below 600 counts as a phone: 1080 pixels at density 2.625 is about 411 dp
        // and fills; 1600 at density 2 is 800 and centres.
        boolean phone = metrics.widthPixels / metrics.density < 600;
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(phone ? TabLayout.GRAVITY_FILL : TabLayout.GRAVITY_CENTER);
        tabLayout.setSelectedTabIndicatorColor(accentColor);
        // Unselected tabs use the message grey, the selected one the accent colour.
        tabLayout.setTabTextColors(messageTextColor, accentColor);
    }

    /**
     * The action button shows the menu item's icon on the accent colour.
     */
    public static void styleActionButton(FloatingActionButton button, com.daltaro.model.Menu.MenuItem item)
    {
        button.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        // Without an item or an icon, the button keeps whatever image it already had.
        if (item != null && item.getIcon() != null)
        {
            Drawable icon = TemplateImageHelper.getImage(item.getIcon());
            if (icon != null)
            {
                button.setImageDrawable(icon);
            }
        }
    }

    public static void setupSwipeRefresh(SwipeRefreshLayout layout)
    {
        // The refresh spinner cycles through these three colours in this order.
        layout.setColorSchemeColors(accentColor, standardColor, linkColor);
    }

    // Messages -----------------------------------------------------------------------------------

    /**
     * A dialog with the message and OK on a running activity, else a toast.
     */
    public static void showMessage(Context context, String message)
    {
        // A dialog needs a live window, so an activity that is finishing gets a toast instead.
        if (context instanceof Activity && !((Activity) context).isFinishing())
        {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        else if (context != null)
        {
            // A non-activity context, such as the application, also ends here; a null context
            // shows nothing.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showToast(Context context, String message)
    {
        // Needs a non-null context, unlike showMessage.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Activity activity, String message)
    {
        showMessage(activity, message);
    }

    public static void showAlert(Activity activity, int titleRes, int messageRes, Tools tools)
    {
        // The tools argument is not used; only the activity's state decides whether the dialog
        // shows.
        if (activity.isFinishing())
        {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks before an action: the confirm button runs the listener, cancel only closes.
     */
    public static void showConfirmationDialog(Activity activity, String confirmText, String message, String title,
                                              DialogInterface.OnClickListener listener)
    {
        // The positive button gets the caller's label and listener; the cancel button has no
        // listener, so it only dismisses.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showFollowedMessage(Context context, String name)
    {
        // The name is filled into the string resource's format argument.
        showToast(context, context.getString(R.string.followed_x, name));
    }

    public static void notifyHashtagFollowed(Context context, String hashtag)
    {
        showToast(context, context.getString(R.string.followed_hashtag_x, hashtag));
    }

    // Images -------------------------------------------------------------------------------------

    public static ImageLoader getImageLoader()
    {
        return ImageLoader.getInstance();
    }

    /**
     * The shared image loader, set up with default options if the app has not done so yet.
     */
    public static ImageLoader getImageLoader(Context context)
    {
        // ImageLoader is a process-wide singleton; init runs only on the first call that finds it
        // unset.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited())
        {
            // Uses the application context, so the shared loader never keeps a reference to the
            // calling activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    public static ImageLoader imageLoader(Context context)
    {
        return getImageLoader(context);
    }

    public static DisplayImageOptions getDisplayOptions()
    {
        // Builds a new options object on each call; RGB_565 has no alpha and uses half the memory
        // of ARGB_8888.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getImageOptions()
    {
        return getDisplayOptions();
    }

    /**
     * Avatars keep their alpha and are cleared while the next one loads.
     */
    public static DisplayImageOptions getAvatarDisplayOptions()
    {
        // ARGB_8888 keeps transparent corners; considerExifParams turns photos by their EXIF
        // orientation; resetViewBeforeLoading clears a reused view so an old avatar does not show.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public static DisplayImageOptions getAvatarImageOptions()
    {
        return getAvatarDisplayOptions();
    }

    public static DisplayImageOptions avatarDisplayOptions()
    {
        return getAvatarDisplayOptions();
    }

    public static void loadImage(ImageLoadingListener listener, String url)
    {
        // Uses the singleton without calling init, so it expects getImageLoader(Context) or the
        // app to have set the loader up first.
        ImageLoader.getInstance().loadImage(url, listener);
    }

    public static void loadBlurredImage(ImageLoadingListener listener, String url)
    {
        // The same listener type but a separate loader, which delivers the blurred picture.
        BlurLoader.getInstance().loadImage(url, listener);
    }

    /**
     * The drawable of the app named by a template image url: its file name without extension,
     * e.g. ".../ic_search.png" names R.drawable.ic_search. Null when the app has none.
     */
    public static Integer getImageResourceId(String imageUrl)
    {
        // Null for an empty url or when there is no app context to look up resources.
        Context context = appContext();
        if (StringUtils.isEmpty(imageUrl) || context == null)
        {
            return null;
        }

        // Keeps the part after the last slash, or the whole string when there is none.
        String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot, so ".icon" keeps its name and the dot becomes an underscore
        // below.
        if (dot > 0)
        {
            name = name.substring(0, dot);
        }
        // Resource names allow only lower-case letters, digits and underscores;
        // ".../ic-Search.png" becomes "ic_search".
        name = name.toLowerCase(java.util.Locale.US).replaceAll("[^a-z0-9_]", "_");
        // A url ending in a slash leaves no name, and no resource can match that.
        if (name.isEmpty())
        {
            return null;
        }

        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name; that is turned into null.
        return id == 0 ? null : id;
    }

    public static int getIconResource(String imageUrl)
    {
        Integer id = getImageResourceId(imageUrl);
        // Zero is never a valid resource id, so callers test against 0 rather than null.
        return id == null ? 0 : id;
    }

    /**
     * A template image url that is no web address: the app's own drawable of that name, else a
     * path on the backend.
     */
    public static String resolveUrl(String url)
    {
        // Empty or null input is returned unchanged.
        if (StringUtils.isEmpty(url))
        {
            return url;
        }

        // A matching drawable in the app is preferred over the network, whatever the url looks
        // like.
        Integer id = getImageResourceId(url);
        if (id != null)
        {
            return "drawable://" + id;
        }

        String base = UserSettings.getInstance().getBackend().getEndpoint();
        // Adds a slash only when missing, so "img/a.png" and "/img/a.png" both end up as one slash
        // after the endpoint.
        return base + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * The image of the set that suits the screen density.
     */
    public static String selectImageUrl(List<TemplateImage> imageSet)
    {
        // Uses the system density read at class load to pick among the set.
        return StringUtils.getImageUrlForDensity(imageSet, METRICS.density);
    }

    public static String getImageAsset(List<TemplateImage> imageSet)
    {
        return selectImageUrl(imageSet);
    }

    public static String getImageUrl(List<TemplateImage> imageSet)
    {
        return selectImageUrl(imageSet);
    }

    /**
     * Decodes the picture at about the given width, sampled down by powers of two.
     */
    public static Bitmap decodeBitmap(File file, int width, Bitmap.Config config)
    {
        // A missing file gives null without trying to decode.
        if (file == null || !file.exists())
        {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size into outWidth and returns no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // The sample grows while halving again would still leave the picture at least as wide as
        // asked.
        int sample = 1;
        // For a 4000-pixel picture and width 1080, sample 2 gives 2000 and stops because 1000 is
        // too narrow; width 0 or less keeps sample 1.
        while (width > 0 && options.outWidth / (sample * 2) >= width)
        {
            sample *= 2;
        }
        // The second pass decodes pixels with the options reused from the first pass, now carrying
        // the sample and config.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        // Returns whatever BitmapFactory gives, which is null when the file cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Decodes the picture at about the screen width.
     */
    public static Bitmap decodeBitmap(File file)
    {
        // Screen width from the system metrics and full ARGB_8888 colour with alpha.
        return decodeBitmap(file, METRICS.widthPixels, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap decodeBitmap(String path)
    {
        // A null path gives null instead of building a File.
        return path == null ? null : decodeBitmap(new File(path));
    }

    public static Bitmap loadBitmap(File file)
    {
        return decodeBitmap(file);
    }
}
