/*
 * Describes, through Jackson, how to paint a view's background, with the JSON "name" property
 * picking the subtype. Each subtype exposes its image and whether it is a video, and may apply
 * itself to a View through stylizeViewBackground. Image subtypes go through setBackgroundImage:
 * the URL is resolved by getImageUrlFromTemplate, UIFactory loads the image, and
 * ImageBackgroundLoaderListener puts the bitmap on the view if the view still exists. The solid
 * color subtype sets the color directly. The gradient subtype builds a GradientDrawable that also
 * uses the stroke and corner values held in this base class.
 */
package com.daltaro.model;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.support.BitmapLoadingListener;
import com.sileria.android.Resource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        defaultImpl = Background.class,
        property = "name")
@JsonSubTypes({
        @JsonSubTypes.Type(value = Background.ImageBackground.class, name = "image.background"),
        @JsonSubTypes.Type(value = Background.BlurredImageBackground.class, name = "blurredImage.background"),
        @JsonSubTypes.Type(value = Background.SolidColorBackground.class, name = "solidColor.background"),
        @JsonSubTypes.Type(value = Background.GradientBackground.class, name = "gradient.background"),
        @JsonSubTypes.Type(value = Background.TilePatternBackground.class, name = "tilePattern.background"),
        @JsonSubTypes.Type(value = Background.TranslucentBackground.class, name = "translucent.background"),
        @JsonSubTypes.Type(value = Background.VideoBackground.class, name = "video.background")
})
public abstract class Background extends Entity {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageProcessType {}

    // Processing modes for setBackgroundImage: NONE loads the image as it is, BLURRED loads a
    // blurred version.
    public static final int NONE = 0;
    public static final int BLURRED = 1;

    private static final long serialVersionUID = 1694415384654394328L;

    /* package-local */ transient ImageLoadingListener imageListener;

    // The stroke and corner values default to 0. Among the shown subtypes, only GradientBackground
    // reads them.
    private int strokeColor;
    private int strokeWidth;
    private int roundedCornerRadius;

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setRoundedCornerRadius(int roundedCornerRadius) {
        this.roundedCornerRadius = roundedCornerRadius;
    }

    private int getStrokeColor() {
        return strokeColor;
    }

    private int getStrokeWidth() {
        return strokeWidth;
    }

    private int getRoundedCornerRadius() {
        return roundedCornerRadius;
    }

    public abstract boolean isVideoBackground();

    public abstract TemplateImage getImage();

    public abstract void stylizeViewBackground(View view);

    public static String getImageUrlFromTemplate(TemplateImage image) {
        String imageUrl = null;

        if(image != null) {
            imageUrl = getHttpImage(image.getImageSet());

            if(imageUrl == null) {
                imageUrl = image.getImageUrl();
            }

            if(imageUrl != null && !imageUrl.startsWith("http")) {
                imageUrl = UIFactory.resolveUrl(imageUrl);
            }
        }

        return imageUrl;
    }

    // Delegates to UIFactory.selectImageUrl unless StringUtils.isEmpty reports the list as empty,
    // in which case it returns null.
    public static String getHttpImage(List<TemplateImage> images) {
        if(!StringUtils.isEmpty(images)) {
            return UIFactory.selectImageUrl(images);
        }

        return null;
    }

    @Override
    public String toString() {
        return "Background{}";
    }

    @SuppressLint("SwitchIntDef")
    /*package*/ void setBackgroundImage(View view, TemplateImage imageBackground, @ImageProcessType int imageProcessType) {
        // Each call replaces the previous listener. The field is transient, so the listener is
        // never serialized with the model.
        imageListener = new ImageBackgroundLoaderListener(view);
        String imageUrl = getImageUrlFromTemplate(imageBackground);

        // Any value other than NONE or BLURRED starts no load, although the listener has already
        // been replaced.
        switch (imageProcessType) {
            case BLURRED:
                UIFactory.loadBlurredImage(imageListener, imageUrl);
                break;
            case NONE:
                UIFactory.loadImage(imageListener, imageUrl);

                break;
        }
    }

    // Loads its template image as the view background without processing.
    public static class ImageBackground extends Background {

        private static final long serialVersionUID = -457702779257809361L;
        private TemplateImage image;

        @Override
        public TemplateImage getImage() {
            return image;
        }

        @Override
        public boolean isVideoBackground() {
            return false;
        }


        @Override
        public void stylizeViewBackground(View view) {
            setBackgroundImage(view, image, Background.NONE);
        }

        @Override
        public String toString() {
            return "ImageBackground{" +
                    "image=" + image +
                    '}';
        }
    }

    // Same as ImageBackground, except the image is loaded blurred.
    public static class BlurredImageBackground extends Background {

        private static final long serialVersionUID = -5462251621910847649L;
        private TemplateImage image;

        @Override
        public TemplateImage getImage() {
            return image;
        }

        @Override
        public boolean isVideoBackground() {
            return false;
        }

        @Override
        public void stylizeViewBackground(View view) {
            setBackgroundImage(view, image, Background.BLURRED);
        }

        @Override
        public String toString() {
            return "BlurredImageBackground{" +
                    "image=" + image +
                    '}';
        }
    }


    public static class SolidColorBackground extends Background {

        private static final long serialVersionUID = -3808790710747656153L;
        private Color color;

        /**
         * Requires that color was present in the JSON; otherwise the dereference fails.
         */
        public int getColor() {
            return color.getColor();
        }

        @Override
        public TemplateImage getImage() {
            return null;
        }

        @Override
        public boolean isVideoBackground() {
            return false;
        }

        @Override
        public void stylizeViewBackground(View view) {
            view.setBackgroundColor(getColor());
        }

        @Override
        public String toString() {
            return "SolidColorBackground{" +
                    "color=" + color +
                    '}';
        }
    }

    // A two-color linear gradient with the base class's stroke and corner radius applied.
    public static class GradientBackground extends Background {

        private static final long serialVersionUID = -3412111612110819861L;

        private static final String DIRECTION_HORIZONTAL = "horizontal";
        private static final String DIRECTION_VERTICAL = "vertical";

        @Retention(RetentionPolicy.SOURCE)
        public @interface GradientDirection {}

        @JsonProperty("color.start")
        private Color colorStart;
        @JsonProperty("color.end")
        private Color colorEnd;
        private String direction;

        @Override
        public TemplateImage getImage() {
            return null;
        }

        @Override
        public boolean isVideoBackground() {
            return false;
        }

        public int getStartColor() {
            return colorStart.getColor();
        }

        public int getEndColor() {
            return colorEnd.getColor();
        }

        @GradientDirection
        public String getDirection() {
            return direction;
        }

        @Override
        public void stylizeViewBackground(View view) {
            // Only the exact string "horizontal" gives LEFT_RIGHT. "vertical", null or any other
            // value gives TOP_BOTTOM.
            GradientDrawable.Orientation orientation = DIRECTION_HORIZONTAL.equals(getDirection()) ? GradientDrawable.Orientation.LEFT_RIGHT :
                            GradientDrawable.Orientation.TOP_BOTTOM;

            GradientDrawable gradientDrawable = new GradientDrawable(orientation,
                                                                     new int[]{getStartColor(),
                                                                             getEndColor()});

            // Uses the values from the base setters. With the defaults of 0, there is no stroke
            // and no rounding.
            gradientDrawable.setStroke(super.getStrokeWidth(), super.getStrokeColor());
            gradientDrawable.setCornerRadius(super.getRoundedCornerRadius());

            view.setBackground(gradientDrawable);
        }

        @Override
        public String toString() {
            return "GradientBackground{" +
                    "colorStart=" + colorStart +
                    ", colorEnd=" + colorEnd +
                    ", direction='" + direction + '\'' +
                    '}';
        }
    }

    // Holds a color, an image, and flags for tilt parallax and shimmer animation.
    public static class TilePatternBackground extends Background {

        private static final long serialVersionUID = -7067185126836564192L;
        private Color color;
        private TemplateImage image;
        private boolean tiltParallax;
        private boolean shimmerAnimationActive;

        public int getColor() {
            return color.getColor();
        }

        @Override
        public TemplateImage getImage() {
            return image;
        }

        @Override
        public boolean isVideoBackground() {
            return false;
        }

        public boolean isTiltParallax() {
            return tiltParallax;
        }

        public boolean isShimmerAnimationActive() {
            return shimmerAnimationActive;
        }

        @Override
        public void stylizeViewBackground(View view) {
            throw new UnsupportedOperationException("Method stylizeViewBackground(view) in TilePatternBackground has not yet been implemented.");
        }

        @Override
        public String toString() {
            return "TilePatterBackground{" +
                    "color=" + color +
                    ", image=" + image +
                    ", tiltParallax=" + tiltParallax +
                    ", shimmerAnimationActive=" + shimmerAnimationActive +
                    '}';
        }
    }

    public static class TranslucentBackground extends Background {

        private static final long serialVersionUID = 4715976275495397865L;

        private BlurStyle blurStyle;

        public BlurStyle getBlurStyle() {
            return blurStyle;
        }

        @Override
        public TemplateImage getImage() {
            return null;
        }

        @Override
        public boolean isVideoBackground() {
            return false;
        }

        @Override
        public void stylizeViewBackground(View view) {
            throw new UnsupportedOperationException("Method stylizeViewBackground(view) in TranslucentBackground has not yet been implemented.");
        }

        @Override
        public String toString() {
            return "TranslucentBackground{" +
                    "blurStyle=" + blurStyle +
                    '}';
        }

        /**
         * A constant is listed without a comment when it has no JSON string of its own.
         */
        public enum BlurStyle {
            EXTRA_LIGHT, // "extraLight"
            LIGHT,       // "light"
            DARK,        // "dark"
            UNKNOWN;

            @JsonCreator
            public static BlurStyle forValue(String value) {
                if(value == null || value.isEmpty()) {
                    return UNKNOWN;
                }

                switch (value) {
                    case "extraLight":
                        return EXTRA_LIGHT;
                    case "light":
                        return LIGHT;
                    case "dark":
                        return DARK;
                    default:
                        return UNKNOWN;
                }
            }
        }
    }

    // The only shown subtype whose isVideoBackground returns true. It carries a sequence URL and a
    // list of video assets instead of an image.
    public static class VideoBackground extends Background {

        private static final long serialVersionUID = -6368693498706799564L;

        @JsonProperty("sequenceURL")
        private String sequenceURL;

        @JsonProperty("video_assets")
        private List<VideoAsset> videoAssetUrl;

        public String getSequenceURL() {
            return sequenceURL;
        }

        @Override
        public TemplateImage getImage() {
            return null;
        }

        @Override
        public boolean isVideoBackground() {
            return true;
        }

        public List<VideoAsset> getVideoAssetUrl() {
            return videoAssetUrl;
        }

        @Override
        public void stylizeViewBackground(View view) {
            throw new UnsupportedOperationException("Method stylizeViewBackground(view) in VideoBackground has not yet been implemented.");
        }

        @Override
        public String toString() {
            return "VideoBackground{" +
                    "videoAssetUrl='" + videoAssetUrl + '\'' +
                    '}';
        }
    }

    // Holds the target view weakly, so a pending image load does not keep the view alive. On
    // success it reads its own reference, not the view argument, and wraps the bitmap with the
    // application resources. A failure leaves the existing background unchanged.
    static class ImageBackgroundLoaderListener extends BitmapLoadingListener {

        private final WeakReference<View> viewRef;

        private ImageBackgroundLoaderListener(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void loadingComplete(String imageUri, View view, Bitmap loadedImage) {
            View weakView = viewRef.get();

            if(weakView != null) {
                weakView.setBackground(new BitmapDrawable(Resource.getResources(), loadedImage));
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {/* nothing */ }
    }

}
