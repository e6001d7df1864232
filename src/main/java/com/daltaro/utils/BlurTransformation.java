package com.daltaro.utils;

import android.graphics.Bitmap;

import com.daltaro.imagefilter.DefaultBlurFilter;

/**
 * An image transformation for applying blur effects.
 */
public class BlurTransformation implements com.nostra13.universalimageloader.core.process.BitmapProcessor
{
    private final String blurKey;

    //--------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------

    /**
     * Constructor

     * @param blurKey  a key to identify the type of blur to apply.  A non-null, non-empty String.
     */
    public BlurTransformation( String blurKey )
    {
        if ( blurKey == null || blurKey.isEmpty() )
        {
            throw new NullPointerException( "Blur key cannot be null." );
        }

        this.blurKey = blurKey;
    }

    //--------------------------------------------------------------------------------------------
    // Transformation Implementation
    //--------------------------------------------------------------------------------------------

    @Override
    public Bitmap process( Bitmap source )
    {
        DefaultBlurFilter filter = new DefaultBlurFilter( blurKey );
        return filter.filter( source, null );
    }
}
