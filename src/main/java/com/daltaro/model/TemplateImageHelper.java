package com.daltaro.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.creator.wassabiproductions.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.UIFactory;
import com.daltaro.VictoriousApp;
import com.daltaro.StringUtils;
import com.daltaro.support.BitmapLoadingListener;

import java.lang.ref.WeakReference;

/**
 * An instance holds either a remote asset key or a local resource id. The image set takes
 * precedence over the image URL.
 */
public class TemplateImageHelper {

    private String dynamicAsset;
    private Integer imageId;

    public TemplateImageHelper(TemplateImage templateImage){
        extractImageData(templateImage);
    }

    /**
     * Gets remote asset drawable for the given template image. If the remote asset fails, this will return the default
     * from local static assets using the given default asset id.
     * @param templateImage Template image to get a drawable to display
     * @param defaultAssetId Local drawable id to fall back to
     * @return returns drawable to display
     */
    public static Drawable getRemoteImage(TemplateImage templateImage, int defaultAssetId){
        Drawable drawable;

        // If there is is a remote server asset id, use it, otherwise use the local asset
        String remoteImageId = getRemoteAsset(templateImage);
        // Both a null and an empty remote id fall back to the local asset.
        if (!StringUtils.isEmpty(remoteImageId)) {
            drawable = loadImageForResult(remoteImageId, defaultAssetId);
        }
        else {
            drawable = getLocalImage(defaultAssetId);
        }

        return drawable;
    }

    /**
     * Gets the remote asset of the template image, using the local image matching its image url as fallback.
     * Returns the local image if there is no remote asset or no matching local image.
     *
     * @param templateImage Template image to get a drawable to display
     * @return returns drawable
     */
    public static Drawable getImage(TemplateImage templateImage) {

        // The remote asset is used only when the image URL also maps to a local resource, which
        // serves as its fallback. Otherwise the result is the local image for the URL, which may
        // be null.
        String assetId = getRemoteAsset(templateImage);
        String imgUrl = templateImage.getImageUrl();

        // If there is is a remote server asset id, use it, otherwise use the local asset
        if (!StringUtils.isEmpty(assetId)) {
            final Integer localImageId = UIFactory.getImageResourceId(imgUrl);
            if (localImageId != null) {
                return loadImageForResult(assetId, localImageId);
            }
        }

        return getLocalImage(imgUrl);
    }

    /**
     * Gets the local asset given an image url as referenced in the backend template
     * @param imgUrl - as retrieved from backend template
     * @return returns the local drawable or null if not found
     */
    public static Drawable getLocalImage(String imgUrl){
        Integer id = UIFactory.getImageResourceId(imgUrl);
        // This returns null when the URL has no local resource mapping.
        return id != null ? VictoriousApp.getAppContext().getResources().getDrawable(id) : null;
    }

    /**
     * Sets the image on the menuItem given
     * Downloads the image set passed in the constructor
     * Default fallback to local static will occur if fails
     */
    public void setImage(MenuItem item, int id) {

        // If neither field was set, the item is left unchanged.
        if (dynamicAsset != null) {
            loadImage(dynamicAsset, item, id);
        }
        else if (imageId != null) {
            item.setIcon(imageId);
        }
    }

    /**
     * Sets the image on the imageView given
     * Downloads the image set passed in the constructor
     * Default fallback to local static will occur if fails
     */
    public void setImage(ImageView imageView, int id) {

        if (dynamicAsset != null) {
            loadImage(dynamicAsset, imageView, id);
        }
        else if (imageId != null) {
            imageView.setImageDrawable(getLocalImage());
        }
    }

    /**
     * Gets the Local Static Image for the parsed image id
     * No fallback
     * @return returns local image drawable
     */
    public Drawable getLocalImage(){
        // imageId is an Integer, so unboxing throws NullPointerException when it was never set.
        // That happens when an image set was present or the URL had no local mapping.
        return VictoriousApp.getAppContext().getResources().getDrawable(imageId);
    }

    /**
     * Gets the Local Static Image for the given image id
     * No fallback
     * @return returns local image drawable
     */
    public static Drawable getLocalImage(int imageId){
        return VictoriousApp.getAppContext().getResources().getDrawable(imageId);
    }

    /**
     * Loads the given asset into the menu item or image view
     * Default fallback to local static will occur if fails
     */
    private static void loadImage(String assetId, Object obj, final int id) {

        // A weak reference keeps a pending load from holding the view or menu item. If the target
        // is collected first, the result is dropped.
        final WeakReference<Object> objRef = new WeakReference<Object>(obj);

        ImageLoader.getInstance().loadImage(assetId,
            new BitmapLoadingListener() {

                @Override
                public void loadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Drawable imgDrawable = new BitmapDrawable(VictoriousApp.getAppContext().getResources(), loadedImage);

                    Object obj = objRef.get();
                    if (obj != null) {
                        // Any target that is not a MenuItem is cast to ImageView.
                        if (obj instanceof MenuItem) {
                            ((MenuItem) obj).setIcon(imgDrawable);
                        } else {
                            ((ImageView) obj).setImageDrawable(imgDrawable);
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Object obj = objRef.get();
                    if (obj != null) {
                        setDefaultImage(obj, id);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Object obj = objRef.get();
                    if (obj != null) {
                        setDefaultImage(obj, id);
                    }
                }
            });
    }

    /**
     * Loads the given asset and returns the drawable set by the listener by the time the load call returns,
     * or the default image if no drawable was set by then
     */
    public static Drawable loadImageForResult(final String assetId, final int defaultImageId) {

        // The one-element array lets the anonymous listener write a result, since a captured local
        // must be final. The listener's value comes back only if a callback ran before the load call
        // returned; otherwise the default image is returned.
        final Drawable[] result = new Drawable[1];
        result[0] = null;

        ImageLoader.getInstance().loadImage(assetId, new BitmapLoadingListener() {
            @Override
            public void loadingComplete(String imageUri, View view, Bitmap loadedImage) {
                result[0] = new BitmapDrawable(VictoriousApp.getAppContext().getResources(), loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                result[0] = getLocalImage(defaultImageId);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                result[0] = getLocalImage(defaultImageId);
            }
        });

        return result[0] != null ? result[0] : getLocalImage(defaultImageId);
    }

    private void extractImageData(TemplateImage templateImage){

        // If both the image set and the URL are null, neither field is set.
        if (templateImage.getImageSet() != null) {
            dynamicAsset = UIFactory.getImageAsset(templateImage.getImageSet());
        }
        else if (templateImage.getImageUrl() != null){
            imageId = UIFactory.getImageResourceId(templateImage.getImageUrl());
        }
    }

    private static String getRemoteAsset(TemplateImage templateImage) {
        if (templateImage.getImageSet() != null) {
            return UIFactory.getImageAsset(templateImage.getImageSet());
        }

        return null;
    }

    /**
     * Sets default image from static drawable
     * @param obj menu item / image view to set on
     * @param id default id menu item / image view to get drawable from
     */
    private static void setDefaultImage(Object obj, int id) {

        // This maps a toolbar view or menu id to its fallback drawable. Ids not listed leave the
        // target unchanged.
        int imageId = 0;
        switch(id) {
            case R.id.tb_profile:
                imageId = R.drawable.d_toolbar_profile;
                break;
            case R.id.tb_search:
                imageId = R.drawable.d_search_small_icon;
                break;
            case R.id.tb_channels:
                imageId = R.drawable.d_toolbar_channels;
                break;
            case R.id.tb_inbox:
                imageId = R.drawable.d_toolbar_inbox;
                break;
            case R.id.tb_compose:
                imageId = R.drawable.d_compose_message_icon;
                break;
        }

        // For an ImageView the fallback is set as the background, not as the image drawable.
        if (imageId != 0) {
            if (obj instanceof MenuItem) {
                ((MenuItem) obj).setIcon(imageId);
            } else {
                ((ImageView) obj).setBackgroundResource(imageId);
            }
        }
    }
}
