package com.daltaro.utils;

/**
 * Image loader whose display options blur every image; Toolkit configures it with BlurProcessor.
 */
public class BlurLoader extends com.nostra13.universalimageloader.core.ImageLoader
{
    private BlurLoader()
    {
    }

    public static BlurLoader getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder
    {
        private static final BlurLoader INSTANCE = new BlurLoader();
    }
}
