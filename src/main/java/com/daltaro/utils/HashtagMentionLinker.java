/*
 * linkify copies a TextView's text into a SpannableString, covers each hashtag and each mention
 * found in mentionMap with a LinkSpan, writes it back and installs the shared LinkTouchMethod.
 * While a finger holds a span it is drawn faded; on release LinkMovementMethod clicks it, and
 * LinkClickListener passes the URL to DeepLinkHandler only when isAppLink accepts it.
 */
package com.daltaro.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HashtagMentionLinker links hashtags and mentions in text. It also colors these elements
 * with the given color.
 */
public class HashtagMentionLinker
{
    /**
     * Also matches a bare @ with nothing after it, and an @ in the middle of a word such as an
     * email address.
     */
    private static final Pattern mentionPattern = Pattern.compile("@[A-Za-z0-9_]*");
    /**
     * The # must be at the start or follow whitespace, and that whitespace is part of the match.
     */
    private static final Pattern hashtagPattern = Pattern.compile("(\\s|\\A)#(\\w+)");

    public static void linkify(TextView callerView, Map<String,String> mentionMap, int textColor)
    {
        Context context = callerView.getContext();
        CharSequence text = callerView.getText();
        SpannableString spannableString = new SpannableString(text);
        linkHashtags(context, text, spannableString, textColor);
        linkMentions(context, text, spannableString, mentionMap, textColor);
        callerView.setText(spannableString);
        callerView.setMovementMethod(LinkTouchMethod.getInstance());
    }

    private static void linkHashtags(Context context, CharSequence text, Spannable spannable, int textColor)
    {
        Matcher matcher = hashtagPattern.matcher(text);

        while(matcher.find())
        {
            // Example: in "hi #fun" the match is " #fun" from 2 to 7; removing # and trimming
            // gives fun, and the span also covers the leading space.
            String hashtag = matcher.group().replace("#", "").trim();
            String link = String.format("vthisapp://hashtag/%s", hashtag);
            setLinkSpan(context, spannable, matcher.start(), matcher.end(), link, textColor);
        }
    }

    private static void linkMentions(Context context, CharSequence text, Spannable spannable, Map<String,String> mentionMap, int textColor)
    {
        Matcher matcher = mentionPattern.matcher(text);

        while(matcher.find())
        {
            // The key is the name without @, so a map keyed "team" links "@team"; names missing
            // from the map stay plain text.
            String mentionKey = matcher.group().replace("@", "");
            if (mentionMap.containsKey(mentionKey))
            {
                setLinkSpan(context, spannable, matcher.start(), matcher.end(), mentionMap.get(mentionKey), textColor);
            }
        }
    }

    private static void setLinkSpan(Context context, Spannable spannable, int start, int end, String linkUrl, int textColor)
    {
        LinkClickListener linkClickListener = new LinkClickListener(linkUrl, context);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
        spannable.setSpan(new LinkSpan(linkClickListener, textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static class LinkClickListener implements View.OnClickListener
    {
        private final String url;
        private final Context context;

        private LinkClickListener(String url, Context context)
        {
            this.url = url;
            this.context = context;
        }

        @Override
        public void onClick(View widget)
        {
            // Any other URL is ignored on tap.
            if(DeepLinkHandler.isAppLink(url))
            {
                new DeepLinkHandler(context).handleLink(url);
            }
        }
    }

    static class LinkSpan extends ClickableSpan
    {
        private View.OnClickListener clickListener;
        private boolean pressed;
        private int selectionColor;

        private LinkSpan(View.OnClickListener clickListener, int color)
        {
            this.clickListener = clickListener;
            this.selectionColor = color;
        }

        public void setPressed(boolean pressed)
        {
            this.pressed = pressed;
        }

        @Override
        public void onClick(View widget)
        {
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint textPaint)
        {
            // super's link colour and underline are replaced by the given colour and no underline.
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(selectionColor);

            if(pressed)
            {
                // 0x3f of 255 draws the pressed link at about a quarter opacity.
                textPaint.setAlpha(0x3f);
            }
        }
    }

    /**
     * Movement method that highlights a link span while it is pressed.
     */
    static class LinkTouchMethod extends LinkMovementMethod
    {
        /**
         * One lazily created instance, without locking, serves every TextView linkify touches, so
         * pressedSpan is shared by all of them.
         */
        private static LinkTouchMethod instance;
        private LinkSpan pressedSpan;

        public static LinkTouchMethod getInstance()
        {
            if (instance == null)
            {
                instance = new LinkTouchMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                pressedSpan = findLinkSpan(widget, buffer, event);
                if (pressedSpan != null)
                {
                    pressedSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                LinkSpan touchSpan = findLinkSpan(widget, buffer, event);
                // Leaving the pressed span cancels the press; returning to it does not restore it,
                // since pressedSpan is then null.
                if (pressedSpan != null && touchSpan != pressedSpan)
                {
                    pressedSpan.setPressed(false);
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                }
            }
            else
            {
                // UP, CANCEL and other actions end the press; only a press still held reaches
                // super, whose ACTION_UP handling clicks the span.
                if (pressedSpan != null)
                {
                    pressedSpan.setPressed(false);
                    super.onTouchEvent(widget, buffer, event);
                }
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
            // Returns false for every event, so the caller treats the touch as not consumed.
            return false;
        }

        LinkSpan findLinkSpan(TextView widget, Spanned buffer, MotionEvent event)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: e.g. touch x 120 with left padding
            // 20 and scrollX 0 gives 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length query also returns spans starting or ending at off, so the character
            // just after a link still hits it.
            LinkSpan[] possibleSpans = buffer.getSpans(off, off, LinkSpan.class);
            return possibleSpans.length > 0 ? possibleSpans[0] : null;
        }
    }
}
