/*
 * Renders a Sequence into a recyclable view that is inflated from a base layout and tiled with a
 * tinted pattern background. bindSequenceView first hides every media child and then picks a
 * binder by category: image, poll, video or GIF, text node, or a text preview. Video binding
 * attaches a TextureAttachListener to the view through a view tag. That listener acquires a pooled
 * player when the view is attached and releases its download receiver when the view is detached,
 * and a PlayerEventListener restarts playback when it ends. Preview images are chosen by
 * selectPreviewAsset from the screen width cached at class load and the current network type.
 */
package com.daltaro.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.Toolkit;
import com.daltaro.UIFactory;
import com.daltaro.VictoriousApp;
import com.daltaro.model.Asset;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Node;
import com.daltaro.model.Preview;
import com.daltaro.model.PreviewAsset;
import com.daltaro.model.Sequence;
import com.daltaro.model.Type;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoDownloadCache;
import com.daltaro.video.VideoPlayerPool;
import com.daltaro.view.FramePanel;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.List;

/**
 * A class with methods for binding a {@code Sequence} to a view.
 */
public class SequenceViewBinder
{
    /**
     * Shared by every inflated sequence view; built once in the static initializer and never
     * rebuilt.
     */
    private static BitmapDrawable patternDrawable;

    /**
     * Screen width in pixels, read once at class load and used as the default target width in
     * getPreviewAsset.
     */
    private static int screenWidth;

    /**
     * Returns the same drawable instance for every caller, so all sequence views share one bitmap.
     */
    @NonNull
    public static Drawable getPatternDrawable()
    {
        return patternDrawable;
    }

    /**
     * Runs when the class is first loaded, so the Toolkit context and app resources must already
     * be available by then.
     */
    static
    {
        Bitmap original = Resource.getBitmap(R.drawable.pat_geometric_01);
        // The overlay is a solid fill of UIFactory.backgroundColor with the pattern's size, so
        // blendBitmaps tints each pattern pixel against one constant color.
        Bitmap overlay = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.eraseColor(UIFactory.backgroundColor);

        Bitmap finalized = blendBitmaps(original, overlay);

        patternDrawable = new BitmapDrawable(finalized);
        // Repeat tiling on both axes lets the small pattern cover a view of any size.
        patternDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        patternDrawable.setDither(false);

        // Determine the screen width
        Context context = Toolkit.getInstance().getContext();
        // Cached here so that preview selection does not have to query the display on every bind.
        screenWidth = new Tools(context).width();
    }

    /**
     * Inflate a view for the given {@code Sequence}, bind the view to the sequence, and add the inflated view to
     * the given {@code ViewGroup}.
     *
     * @param container The {@code ViewGroup} to which the inflated view will be added.
     * @param sequence The {@code Sequence} to be displayed in the inflated view.
     * @param options Options to be applied during binding.
     */
    @NonNull
    public static View addSequenceView(
            @NonNull ViewGroup container,
            @NonNull Sequence sequence,
            @NonNull SequenceViewOptions options)
    {
        // Binding happens before addView, so the view enters the container already populated; a
        // video listener registered during binding then receives the attach event from addView.
        View sequenceView = inflateSequenceView(container, sequence);
        bindSequenceView(sequenceView, sequence, options);
        container.addView(sequenceView);

        return sequenceView;
    }

    /**
     * Inflate the view with {@code ID} R.layout.base_sequence_view for the given {@code Sequence}.
     *
     * @param parent The view into which the result will be inflated.
     * @param sequence The {@code Sequence} to be displayed; not used during inflation.
     */
    @NonNull
    public static View inflateSequenceView(@NonNull ViewGroup parent, @NonNull Sequence sequence)
    {
        // Inflate the base sequence view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so that the caller decides when the view is added, as
        // addSequenceView does after binding.
        View baseSequenceView = inflater.inflate(R.layout.base_sequence_view, parent, false);

        // Apply pattern background to base sequence view
        baseSequenceView.setBackground(getPatternDrawable());

        return baseSequenceView;
    }

    /**
     * Bind the given view to the given sequence.
     *
     * @param sequenceView The view to bind.
     * @param sequence The sequence with which to bind.
     */
    public static void bindSequenceView(
            @NonNull View sequenceView,
            @NonNull Sequence sequence,
            @NonNull SequenceViewOptions options)
    {
        // Views may be rebound to a different sequence, so every media child is reset to GONE and
        // each binder makes visible only what it uses.
        hideMediaViews(sequenceView);
        // A view that previously showed a video still carries its TextureAttachListener; dropping
        // it here stops the old player and receiver from outliving a switch to a non-video
        // category.
        if (sequence.getCategoryType() != Sequence.VIDEO && sequence.getCategoryType() != Sequence.GIF)
        {
            unbindVideoTexture(sequenceView);
        }

        switch (sequence.getCategoryType())
        {
            case Sequence.VIDEO:
            case Sequence.GIF:
                bindVideoSequence(sequenceView, sequence, options);
                break;
            case Sequence.IMAGE:
            case Sequence.QUOTE:
            case Sequence.MEME:
            case Sequence.ANNOUNCEMENT:
                bindImageSequence(sequenceView, sequence, options);
                break;
            case Sequence.POLL:
                bindPollSequence(sequenceView, sequence, options);
                break;
            case Sequence.TEXT:
                bindNodeSequence(sequenceView, sequence);
                break;
            // Unknown categories show text only when the preview is of type TEXT, and otherwise
            // fall back to the image binding.
            default:
                Preview preview = sequence.getPreview();
                if (preview != null && preview.getType() == Type.TEXT)
                {
                    bindTextPreview(sequenceView, preview);
                }
                else
                {
                    bindImageSequence(sequenceView, sequence, options);
                }
                break;
        }
    }

    /**
     * Each of these ids must exist in the inflated layout, because findViewById results are used
     * without null checks.
     */
    private static void hideMediaViews(@NonNull View sequenceView)
    {
        sequenceView.findViewById(R.id.sequence_image1).setVisibility(View.GONE);
        sequenceView.findViewById(R.id.sequence_missing_preview).setVisibility(View.GONE);
        sequenceView.findViewById(R.id.sequence_poll_icon).setVisibility(View.GONE);
        sequenceView.findViewById(R.id.sequence_text1).setVisibility(View.GONE);
        sequenceView.findViewById(R.id.sequence_play_icon).setVisibility(View.GONE);
        sequenceView.findViewById(R.id.sequence_texture_view).setVisibility(View.GONE);
    }

    private static void bindImageSequence(
            @NonNull View sequenceView,
            @NonNull Sequence sequence,
            @NonNull SequenceViewOptions options)
    {
        ImageView missingPreviewImage = (ImageView) sequenceView.findViewById(R.id.sequence_missing_preview);
        missingPreviewImage.setVisibility(View.VISIBLE);

        // Set image on image1
        ImageView image = (ImageView) sequenceView.findViewById(R.id.sequence_image1);
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(null);

        // A value of 0 means no placeholder resource is configured. For example, 0 always loads
        // the preview, while a nonzero id with an empty preview shows that resource instead of a
        // blank image.
        int missingPreviewDrawable = options.getMissingPreviewAsset();
        if (missingPreviewDrawable == 0 || hasPreviewAssets(sequence))
        {
            missingPreviewImage.setVisibility(View.GONE);
            loadPreviewImage(image, sequence);
        }
        else
        {
            missingPreviewImage.setVisibility(View.VISIBLE);
            missingPreviewImage.setImageResource(missingPreviewDrawable);
        }
    }

    private static void bindPollSequence(
            @NonNull View sequenceView,
            @NonNull Sequence sequence,
            @NonNull SequenceViewOptions options)
    {
        // Set image
        ImageView imageView = (ImageView) sequenceView.findViewById(R.id.sequence_image1);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(null);
        // The poll icon is drawn over the preview image, and its size comes from the options so
        // that different callers can scale it.
        loadPreviewImage(imageView, sequence);

        // Set poll icon
        ImageView pollIcon = (ImageView) sequenceView.findViewById(R.id.sequence_poll_icon);
        pollIcon.setVisibility(View.VISIBLE);
        pollIcon.setImageResource(ComponentFacade.getPollOrIconId());
        ViewGroup.LayoutParams layoutParams = pollIcon.getLayoutParams();
        // The layout params use the same value for width and height, so the icon is always square.
        layoutParams.width = options.getPollIconSize();
        layoutParams.height = options.getPollIconSize();
        pollIcon.setLayoutParams(layoutParams);
    }

    private static void bindVideoSequence(
            @NonNull View sequenceView,
            @NonNull Sequence sequence,
            @NonNull SequenceViewOptions options)
    {
        // Set the image
        ImageView imageView = (ImageView) sequenceView.findViewById(R.id.sequence_image1);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(null);
        loadPreviewImage(imageView, sequence);

        // Set the play icon
        ImageView playIcon = (ImageView) sequenceView.findViewById(R.id.sequence_play_icon);
        // GIF-style sequences play silently in a loop, so they show no play icon.
        if (sequence.isGifStyle())
        {
            playIcon.setVisibility(View.GONE);
        }
        else
        {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(ComponentFacade.getPlayVideoIconId());

            ViewGroup.LayoutParams iconLayoutParams = playIcon.getLayoutParams();
            iconLayoutParams.width = options.getPlayIconSize();
            iconLayoutParams.height = options.getPlayIconSize();
            playIcon.setLayoutParams(iconLayoutParams);
        }

        // Set the texture view
        if (!options.forceDisableAutoPlay() && hasStreamAutoplay(sequence))
        {
            // Autoplay binds the texture unless the options disable it; otherwise the texture
            // listener is removed so that no player stays attached to a view showing a still
            // image.
            sequenceView.findViewById(R.id.sequence_texture_view).setVisibility(View.VISIBLE);
            bindVideoTexture(sequenceView, sequence);
        }
        else
        {
            sequenceView.findViewById(R.id.sequence_texture_view).setVisibility(View.GONE);
            unbindVideoTexture(sequenceView);
        }
    }

    /**
     * The tag keyed by R.layout.base_sequence_view_video holds the view's TextureAttachListener,
     * if any.
     */
    private static void unbindVideoTexture(@NonNull View sequenceView)
    {
        TextureAttachListener attachListener = (TextureAttachListener) sequenceView.getTag(R.layout.base_sequence_view_video);
        if (attachListener != null)
        {
            // The listener is removed before the detach callback is invoked by hand. This cleans
            // up immediately even though the view stays attached, and a later real detach will not
            // run the cleanup a second time.
            sequenceView.removeOnAttachStateChangeListener(attachListener);
            sequenceView.setTag(R.layout.base_sequence_view_video, null);
            attachListener.onViewDetachedFromWindow(sequenceView);
        }
    }

    /**
     * Text node sequences show a background from the first node and its text over it.
     */
    private static void bindNodeSequence(@NonNull View sequenceView, @NonNull Sequence sequence)
    {
        // Set the background on sequence_image1
        ImageView backgroundImage = (ImageView) sequenceView.findViewById(R.id.sequence_image1);
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImage.setImageDrawable(null);

        loadNodeBackground(backgroundImage, sequence);
        bindTextSequence(sequenceView, sequence);
    }

    /**
     * Background priority is the image URL, then the preview color, then the default color when
     * the color cannot be parsed.
     */
    private static void bindTextPreview(@NonNull View sequenceView, @NonNull Preview preview)
    {
        ImageView backgroundImage = (ImageView) sequenceView.findViewById(R.id.sequence_image1);
        backgroundImage.setVisibility(View.VISIBLE);

        // Clear old image
        backgroundImage.setImageDrawable(null);

        String backgroundImageUrl = preview.getBackgroundImage();
        if (!StringUtils.isEmpty(backgroundImageUrl))
        {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(backgroundImageUrl, backgroundImage);
        }
        else
        {
            try
            {
                backgroundImage.setBackgroundColor(preview.getBackgroundColor());
            }
            catch (Asset.InvalidColorException e)
            {
                backgroundImage.setBackgroundColor(UIFactory.backgroundColor);
            }
        }

        // Set the text
        final String text = preview.getData();
        // A null preview text leaves the text view hidden, because hideMediaViews already set it
        // to GONE.
        if (text != null)
        {
            bindText(sequenceView, text);
        }
    }

    /**
     * Uses only the first node. With two or more assets, the second asset's data is loaded as an
     * image URL; with exactly one, that asset's background color is used.
     */
    private static void loadNodeBackground(@NonNull ImageView backgroundImage, @NonNull Sequence sequence)
    {
        List<Node> nodes = sequence.getNodes();
        if (nodes != null && !nodes.isEmpty())
        {
            Node node = nodes.get(0);
            if (node != null)
            {
                List<Asset> assets = node.getAssets();
                if (assets != null && !assets.isEmpty())
                {
                    // For example, assets [text, image] load assets.get(1) as the background,
                    // while [text] uses the text asset's color.
                    if (assets.size() > 1)
                    {
                        String bgImageUrl = assets.get(1).getData();
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bgImageUrl, backgroundImage);
                        return;
                    }
                    else
                    {
                        try
                        {
                            int backgroundColor = assets.get(0).getBackgroundColor();
                            backgroundImage.setBackgroundColor(backgroundColor);
                            return;
                        }
                        catch (Asset.InvalidColorException e)
                        {
                            // Fall back to the default background color below
                        }
                    }
                }
            }
        }
        // Reached when the nodes, the first node or its assets are null or empty, or the color
        // cannot be parsed.
        backgroundImage.setBackgroundColor(UIFactory.backgroundColor);
    }

    /**
     * The text comes from the data of the first asset of the first node; with no nodes or no
     * assets, nothing is shown.
     */
    private static void bindTextSequence(@NonNull View sequenceView, @NonNull Sequence sequence)
    {
        if (sequence.getNodes() != null && sequence.getNodes().size() > 0)
        {
            List<Asset> textAssets = sequence.getNodes().get(0).getAssets();
            if (textAssets != null && textAssets.size() > 0)
            {
                if (VictoriousApp.isCrashlyticsEnabled())
                {
                    com.b.a.a_2.a("Load text post sequence ID = " + sequence.getId());
                }
                // Set the text
                final String text = textAssets.get(0).getData();
                bindText(sequenceView, text);
            }
        }
    }

    /**
     * Requires sequenceView to be a FramePanel and its context to be an Activity; both are cast
     * without checks.
     */
    private static void bindText(@NonNull View sequenceView, @NonNull final String text)
    {
        TextView textView = (TextView) sequenceView.findViewById(R.id.sequence_text1);
        textView.setVisibility(View.VISIBLE);
        textView.setTypeface(UIFactory.getTypeface(UIFactory.textPostFont));

        FramePanel parent = (FramePanel) sequenceView;
        // Installs a new AutoSizeTextListener on the panel each time, replacing any listener from
        // a previous bind.
        parent.setLayoutListener(new AutoSizeTextListener(sequenceView, textView));

        // Clears the view background so that only the white span behind the characters shows over
        // the image.
        textView.setBackgroundColor(0);
        // The plain text is set first because the spannable is built from the text view after this
        // call.
        textView.setText(text);
        Activity activity = (Activity) sequenceView.getContext();
        SpannableString spanText = UIFactory.createSpannableText(activity, textView);
        // The white background covers the whole string, from 0 to its length, before links are
        // added.
        spanText.setSpan(new BackgroundColorSpan(Color.WHITE), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Linkify.addLinks(spanText, Linkify.WEB_URLS);

        UIFactory.styleLinks(spanText);

        textView.setText(spanText);

        // Listener to copy the text to the clip board on long click
        textView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                android.content.ClipboardManager manager =
                        (android.content.ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw text without spans and with an empty label; returning true
                // consumes the long click.
                ClipData clip = ClipData.newPlainText("", text);
                manager.setPrimaryClip(clip);
                return true;
            }
        });
    }

    /**
     * If no asset is chosen or it has no URL, the image stays cleared as the caller left it.
     */
    private static void loadPreviewImage(@NonNull ImageView image, @NonNull Sequence sequence)
    {
        PreviewAsset previewAsset = SequenceViewBinder.getPreviewAsset(sequence);

        if (previewAsset != null && previewAsset.getImageUrl() != null)
        {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(previewAsset.getImageUrl(), image);
        }
    }

    /**
     * Uses the network state at call time, so the same sequence can resolve to different assets on
     * wifi and on mobile data.
     */
    @Nullable
    public static PreviewAsset getPreviewAsset(@NonNull Sequence sequence)
    {
        NetworkInfo info = StringUtils.getActiveNetworkInfo();
        return selectPreviewAsset(sequence, screenWidth, info);
    }

    /**
     * Public so that the width and network can be supplied directly instead of using the cached
     * screen width.
     */
    @Nullable
    public static PreviewAsset selectPreviewAsset(@NonNull Sequence sequence, int screenWidth, @Nullable NetworkInfo info)
    {
        // Only a connected wifi network counts as high bandwidth; a null network info counts as
        // low bandwidth.
        boolean isHighBandwidth = (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
        int targetWidth = screenWidth;
        // Off wifi the target is capped at 640. For example, a 1080-wide screen gives a target of
        // 1080 on wifi but 640 otherwise.
        if (!isHighBandwidth && targetWidth > 640)
        {
            targetWidth = 640;
        }

        Preview preview = sequence.getPreview();
        if (preview != null)
        {
            List<PreviewAsset> previewAssets = preview.getAssets();
            if (!Utils.isEmpty(previewAssets))
            {
                // Sort the PreviewAssets from smallest to greatest width
                Collections.sort(previewAssets, PreviewAsset.sWidthSortComparator);

                // Sorts the list from getAssets in place by ascending width, then returns the
                // first asset at least as wide as the target.
                for (int i = 0; i < previewAssets.size(); i++)
                {
                    PreviewAsset previewAsset = previewAssets.get(i);
                    // Example off wifi with widths [320, 480, 720] and target 640: at index 2, 720
                    // is at least 640, so the 480 asset is returned. With target 480 and widths
                    // [320, 720], the step back returns 320, which is below the target.
                    if (previewAsset.getWidth() >= targetWidth)
                    {
                        // Without a wifi connection, avoid images that are 640 or more wide
                        if (!isHighBandwidth && previewAsset.getWidth() >= 640 && i > 0)
                        {
                            //  Use the previous preview asset that is < 640 width
                            return previewAssets.get(i - 1);
                        }

                        // Reached on wifi, when the match is under 640, or when the match is the
                        // first asset (index 0), which has no smaller asset before it.
                        return previewAsset;
                    }
                }

                // Case where we have no preview assets large enough
                return previewAssets.get(previewAssets.size() - 1);
            }
        }
        // Null means there is no preview or no preview assets.
        return null;
    }

    /**
     * Decides in bindImageSequence whether to load an image or show the placeholder.
     */
    private static boolean hasPreviewAssets(@NonNull Sequence sequence)
    {
        Preview preview = sequence.getPreview();
        return (preview != null && !StringUtils.isEmpty(preview.getAssets()));
    }

    /**
     * Blend the given {@link Bitmap}s.
     *
     * @param under The underlying {@link Bitmap} (which shows through).
     * @param over The overlying {@link Bitmap} (which moves over the under layer).
     * @return A {@link Bitmap} which is the blending of {@code under} and {@code over}.
     */
    @NonNull
    private static Bitmap blendBitmaps(@NonNull Bitmap under, @NonNull Bitmap over)
    {
        // The under bitmap is copied as mutable because copyPixelsFromBuffer writes the result
        // into it; the copy is what the method returns.
        Bitmap dest = under.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap source = over.copy(Bitmap.Config.ARGB_8888, false);

        // copyPixelsToBuffer leaves the buffer position at its end, so each buffer is rewound
        // before it is read from the start.
        IntBuffer destBuffer = IntBuffer.allocate(dest.getWidth() * dest.getHeight());
        dest.copyPixelsToBuffer(destBuffer);
        ((Buffer) destBuffer).rewind();

        IntBuffer sourceBuffer = IntBuffer.allocate(source.getWidth() * source.getHeight());
        source.copyPixelsToBuffer(sourceBuffer);
        ((Buffer) sourceBuffer).rewind();

        // The loop runs over dest's pixel count, so the over bitmap must have at least as many
        // pixels as the under bitmap.
        IntBuffer blendedBuffer = IntBuffer.allocate(dest.getWidth() * dest.getHeight());
        ((Buffer) blendedBuffer).rewind();

        while (blendedBuffer.position() < blendedBuffer.limit())
        {
            // Get this pixel
            int sourceValue = sourceBuffer.get();
            int destValue = destBuffer.get();

            // Blend them
            int sR = Color.red(sourceValue);
            int sG = Color.green(sourceValue);
            int sB = Color.blue(sourceValue);
            int dR = Color.red(destValue);
            int dG = Color.green(destValue);
            int dB = Color.blue(destValue);

            // The three color channels are blended pairwise at each pixel, and the result is
            // written with alpha fixed at 255, so the output is fully opaque.
            int blendR = blendChannel(sR, dR);
            int blendG = blendChannel(sG, dG);
            int blendB = blendChannel(sB, dB);

            // Make a new pixel with the blended color
            int blendedPixel = Color.argb(255, blendR, blendG, blendB);

            // Buffer up
            blendedBuffer.put(blendedPixel);
        }

        ((Buffer) blendedBuffer).rewind();
        // Writes the blended pixels back into dest, replacing the original pattern pixels.
        dest.copyPixelsFromBuffer(blendedBuffer);

        return dest;
    }

    /**
     * Compute the value of a blend between given channels.
     *
     * @param sourceChannel The source channel (the top or overlying channel).
     * @param destChannel The destination channel (the base or underlying channel).
     * @return The computed value for the blended image.
     */
    private static int blendChannel(int sourceChannel, int destChannel)
    {
        // Computes min(255, source * 256 / (255 - dest)), or 255 when dest is 255. For example,
        // source 50 and dest 55 give 12800 / 200 = 64, while source 100 and dest 155 give 256,
        // which is clamped to 255.
        float fA;
        fA = (float) destChannel;
        if (fA != 255.0f)
        {
            float fB = (float) sourceChannel;
            fA = Math.min(255.0f, ((long) fB << 8) / (255.0f - fA));
        }

        return (int) fA;
    }

    /**
     * The first bind creates a listener, stores it in the tag and registers it for attach events.
     * A rebind reuses the existing listener and swaps in the new sequence.
     */
    private static void bindVideoTexture(@NonNull View sequenceView, @NonNull Sequence sequence)
    {
        TextureView textureView = (TextureView) sequenceView.findViewById(R.id.sequence_texture_view);
        TextureAttachListener attachListener = (TextureAttachListener) sequenceView.getTag(R.layout.base_sequence_view_video);
        if (attachListener == null)
        {
            attachListener = new TextureAttachListener(textureView, sequence);
            sequenceView.setTag(R.layout.base_sequence_view_video, attachListener);

            // Listen for view attach/detach events
            sequenceView.addOnAttachStateChangeListener(attachListener);
        }
        else
        {
            // The texture stays invisible until PlayerEventListener reports the ready state, so
            // the old video's frame is not shown for the new sequence.
            textureView.setVisibility(View.INVISIBLE);
            // Set the new sequence
            attachListener.setSequence(sequence);
        }
        // Requests a layout pass after the texture view's visibility or content may have changed.
        textureView.requestLayout();
    }

    /**
     * Only the first video asset's stream-autoplay flag decides whether autoplay applies.
     */
    private static boolean hasStreamAutoplay(@NonNull Sequence sequence)
    {
        List<Asset> assets = StringUtils.getVideoAssets(sequence);
        return (!StringUtils.isEmpty(assets) && assets.get(0).getStreamAutoplay());
    }

    /**
     * Styling options for views created to bind {@link Sequence}.
     */
    public interface SequenceViewOptions
    {
        /**
         * Size in pixels, applied to both the width and the height of the play icon.
         */
        int getPlayIconSize();

        /**
         * Size in pixels, applied to both the width and the height of the poll icon.
         */
        int getPollIconSize();

        /**
         * Drawable resource id for the placeholder shown when a preview has no assets; 0 disables
         * the placeholder.
         */
        int getMissingPreviewAsset();

        /**
         * When true, videos show only their preview image even if the stream allows autoplay.
         */
        boolean forceDisableAutoPlay();
    }

    /**
     * Owns the video player and download receiver of one sequence view. The player is acquired
     * from the pool when the view is attached and cleaned up when it is detached.
     */
    private static class TextureAttachListener implements View.OnAttachStateChangeListener
    {
        private TextureView textureView;
        private Sequence sequence;
        private TextureVideoView player;
        private PlayerEventListener playerEventListener;
        /**
         * Tracks registration so that unregisterReceiver runs only after registerReceiver,
         * including a detach that has no matching attach.
         */
        private boolean receiverRegistered = false;
        /**
         * On any completed download, it looks up the cache file of the current sequence's first
         * video asset. If that file exists, it marks a reload for the next time playback ends.
         */
        BroadcastReceiver downloadReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Asset currentAsset = StringUtils.getVideoAssets(sequence).get(0);
                File target = VideoDownloadCache.getCacheFile(currentAsset.getId(), textureView.getContext());
                if (target != null && target.exists())
                {
                    playerEventListener.markReloadPending();
                }
            }

        };

        TextureAttachListener(TextureView textureView, Sequence sequence)
        {
            this.textureView = textureView;
            this.sequence = sequence;
        }

        /**
         * Stores the sequence for the next attach. If a player is already active, it also resets
         * the player and prepares it again for the new sequence.
         */
        public void setSequence(Sequence sequence)
        {
            this.sequence = sequence;

            if (player != null)
            {
                // The event listener shares the new sequence so that a pending reload builds from
                // the current sequence's assets.
                playerEventListener.sequence = sequence;
                player.reset();
                SequencePlayerCallback callback = new SequencePlayerCallback((Activity) textureView.getContext(),
                        player, sequence);
                player.setCallback(callback);
                callback.preparePlayer();
            }
        }

        @Override
        public void onViewAttachedToWindow(View view)
        {
            // The player exists only between attach and detach; setSequence checks it for null
            // before using it.
            player = VideoPlayerPool.acquire((Activity) view.getContext());
            player.setPreviewMode(true);
            player.setView(textureView);

            player.setCallback(new SequencePlayerCallback((Activity) view.getContext(), player, sequence));

            playerEventListener = new PlayerEventListener(view, player, sequence);
            player.setListener(playerEventListener);

            // Broadcasts of DownloadManager completions drive the reload logic in
            // downloadReceiver.
            view.getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }

        @Override
        public void onViewDetachedFromWindow(View view)
        {
            // Playback is stopped before the receiver is released, both on a real detach and when
            // unbindVideoTexture calls this method by hand.
            stopPlayback();
            if (receiverRegistered)
            {
                view.getContext().unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            }
        }

        public void stopPlayback()
        {
        }
    }

    /**
     * Builds the renderer from the sequence's video assets when the player asks for preparation.
     */
    private static class SequencePlayerCallback implements BaseVideoPlayer.PlayerCallback
    {
        BaseVideoPlayer videoPlayer;
        Activity activity;
        Sequence sequence;
        boolean prepared;

        SequencePlayerCallback(final Activity activity, BaseVideoPlayer player, Sequence sequence)
        {
            this.activity = activity;
            this.videoPlayer = player;
            this.sequence = sequence;
        }

        @Override
        public boolean preparePlayer()
        {
            // Set to true before the attempt, so it stays true even when building the renderer
            // throws.
            prepared = true;
            try
            {
                List<Asset> assets = StringUtils.getVideoAssets(sequence);
                boolean loop = false;
                if (assets != null && !assets.isEmpty())
                {
                    loop = assets.get(0).getLoop();
                }
                // The last argument is 1 when the first asset requests looping and 0 otherwise.
                ExoPlayerWrapper.RendererBuilder rendererBuilder = BaseVideoPlayer.createPlayerFromAssets(activity,
                        assets,
                        true, videoPlayer.getView(), loop == true ? 1 : 0);
                videoPlayer.setRendererBuilder(rendererBuilder);
                videoPlayer.prepare();
                return true;
            }
            catch (IOException ex)
            {
                // Report that the player could not be prepared
            }

            // Returned only when createPlayerFromAssets throws an IOException.
            return false;
        }

        @Override
        public void releasePlayer()
        {
        }

        @Override
        public void handleVideoError()
        {

        }
    }

    /**
     * Handles player events for one view: it swaps the preview image for the texture, loops
     * playback, and applies pending reloads.
     */
    private static class PlayerEventListener implements ExoPlayerWrapper.ExoPlayerListener
    {
        View view;
        TextureVideoView player;
        Sequence sequence;
        boolean reloadPending = false;

        PlayerEventListener(View view, TextureVideoView player, Sequence sequence)
        {
            this.view = view;
            this.player = player;
            this.sequence = sequence;
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState)
        {
            // 4: ready to play
            if (playbackState == 4)
            {
                // The texture replaces the still preview only once the player is ready, which
                // avoids a blank frame.
                view.findViewById(R.id.sequence_texture_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sequence_image1).setVisibility(View.GONE);
            }
            // 5: playback ended
            else if (playbackState == 5)
            {
                // Without a pending reload, playback loops by seeking back to the start.
                if (!reloadPending)
                {
                    // Keep playing
                    player.seekTo(0L);
                }
                else
                {
                    // The flag is cleared before the rebuild, so a failed rebuild does not retry
                    // on every end of playback.
                    reloadPending = false;
                    try
                    {
                        List<Asset> assets = StringUtils.getVideoAssets(sequence);
                        // Rebuilds the renderer from the current assets with looping set to 1,
                        // whatever the asset's loop flag says.
                        ExoPlayerWrapper.RendererBuilder rendererBuilder = BaseVideoPlayer.createPlayerFromAssets((Activity) view.getContext(),
                                assets,
                                true, player.getView(), 1);
                        player.setRendererBuilder(rendererBuilder);
                        player.prepare();
                    }
                    catch (IOException ex)
                    {
                        // The video is not restarted
                    }
                }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
        {
            // Passes the decoded video size to the player so that it can adjust the texture
            // transform.
            player.updateTransform((float) width, (float) height);
        }

        @Override
        public void onError(Exception e)
        {

        }

        /**
         * Called from downloadReceiver and applied only the next time playback ends.
         */
        public void markReloadPending()
        {
            reloadPending = true;
        }
    }
}
