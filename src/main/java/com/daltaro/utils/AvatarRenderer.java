/*
 * Draws a circular avatar bitmap that shows a person's initials. createAvatar gets one or two
 * letters from initialsOf and uses pickColor to choose a fill color from the default_avatar_colors
 * array by hashing the name. It then paints a filled circle in that color and draws the lowercase
 * initials centered on it in black. Each call builds its own Paint, Canvas and bitmap, so calls
 * share no state.
 */
package com.daltaro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;

/**
 * Renders initials-based avatar bitmaps.
 */
public class AvatarRenderer
{
    public static Bitmap createAvatar( Context context, String name, int pointSize, int size )
    {
        Resources resources = context.getResources();

        // Setup some objects...
        Paint paint = new Paint();
        Rect bounds = new Rect();
        Canvas canvas = new Canvas();

        // Paint setup...
        paint.setTypeface( UIFactory.getTypeface( UIFactory.AVATAR_TYPEFACE ) );
        paint.setColor( Color.BLACK );
        paint.setTextAlign( Paint.Align.CENTER );
        paint.setAntiAlias( true );

        // The precolored circles...
        int pickedColor;
        // RGB_565 has no alpha channel, so the corners outside the circle are opaque, not
        // transparent.
        Bitmap image = Bitmap.createBitmap( size, size, Bitmap.Config.RGB_565 );

        // Just in case...
        if ( StringUtils.isEmpty( name ) )
        {
            name = "untitled";
        }

        // Get the user's initials
        String txt = initialsOf( name );

        canvas.setBitmap( image );

        TypedArray colors = resources.obtainTypedArray( R.array.default_avatar_colors );
        // The same name always maps to the same color. pickColor recycles the TypedArray, so
        // colors must not be read after this call.
        pickedColor = pickColor( name, colors );
        paint.setColor( pickedColor );

        canvas.drawCircle( size / 2, size / 2, size / 2, paint );

        paint.setColor( Color.BLACK );
        paint.setTextSize( pointSize );
        // Only the first character is measured, and half its height is added to the center y
        // below. For example, size 100 and a 40-pixel glyph put the baseline at 70.
        paint.getTextBounds( txt, 0, 1, bounds );

        canvas.drawText( txt.toLowerCase(), 0, txt.length(), size / 2, size / 2
                + ( bounds.bottom - bounds.top ) / 2, paint );

        return image;
    }

    static String initialsOf( String txt )
    {
        String trimmed = txt.trim();
        // Runs of whitespace split the words, so "Ada  Lovelace" gives "Ada" and "Lovelace", and
        // then "AL". Blank input becomes "untitled" and gives "u".
        String[] words = ( trimmed.isEmpty() ? "untitled" : trimmed ).split( "\\s+" );
        String initials = String.valueOf( words[0].charAt( 0 ) );
        String last = words[words.length - 1];

        // The comparison is on whole words, so "Bob Lee Bob" gives only "B" while "Ann Lee" gives
        // "AL".
        if ( !last.equals( words[0] ) )
        {
            initials += last.charAt( 0 );
        }

        return initials;
    }

    static int pickColor( String name, TypedArray colors )
    {
        // The index is the absolute hash modulo the array length; with 8 colors, a hash of -13
        // picks index 5. WHITE is returned when that entry is undefined.
        int hash = Math.abs( name.hashCode() ) % colors.length();

        try
        {
            return colors.getColor( hash, Color.WHITE );
        }
        finally
        {
            // The array is recycled even when getColor throws, so the caller's TypedArray is spent
            // once this returns.
            colors.recycle();
        }
    }
}
