/*
 * Builds the registration landing screen: a swipeable pager of prompt texts with a circle
 * indicator, one sign-up button per sign-in option supplied by the host activity, and a legal line
 * with tappable Terms of Service and Privacy Policy links. onAttach captures the host as
 * LandingScreenCallbacks, createView inflates the layout and keeps its views, and activityCreated
 * fills and styles them from the inherited screen through ComponentFacade. Every user action (a
 * sign-up button tap, either legal link) is forwarded to that callback rather than handled here.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Background;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Font;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RegistrationLandingScreenFragment extends AbstractFragment
{
    private ViewPager mPager;
    private LinearLayout mSignUpButtons;
    private CirclePageIndicator mCirclePageIndicator;
    private TextView mLegalText;
    private RelativeLayout mRoot;

    /**
     * Set in onAttach and used for the option list and every click, so it must be assigned before
     * activityCreated or any tap runs.
     */
    private LandingScreenCallbacks mCallback;

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that does not implement the interface is rejected immediately with a message
            // naming the activity, instead of failing later on the first click.
            mCallback = (LandingScreenCallbacks) activity;
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement LandingScreenCallbacks");
        }

    }

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The view fields are only assigned here, and activityCreated dereferences all of them, so
        // createView has to have run first.
        mRoot = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_landing_screen, container, false);

        mPager = (ViewPager) mRoot.findViewById(R.id.view_pager);
        mSignUpButtons = (LinearLayout) mRoot.findViewById(R.id.sign_up_buttons);
        mCirclePageIndicator = (CirclePageIndicator) mRoot.findViewById(R.id.indicator);

        mLegalText = (TextView) mRoot.findViewById(R.id.legal_text);

        return mRoot;
    }

    @Override
    protected void activityCreated(final Bundle savedInstanceState)
    {
        final List<String> prompts = ComponentFacade.getPrompts(screen);

        // If the screen prompt list wasn't set, populate it with
        // some default textual prompts
        if (prompts != null)
        {
            // A non-null but empty prompt list still takes this branch and gives a pager with zero
            // pages.
            mPager.setAdapter(new InterstitialAdapter(prompts, ComponentFacade.getColorText(screen), ComponentFacade.getFontHeading1(screen)));
        }
        else
        {
            // The resource array is used only when the screen supplies no prompt list at all;
            // colour and font still come from the screen.
            final String[] interstitials = getResources().getStringArray(R.array.modreg_landing_interstitial);
            mPager.setAdapter(new InterstitialAdapter(Arrays.asList(interstitials), ComponentFacade.getColorText(screen), ComponentFacade.getFontHeading1(screen)));
        }

        // Each helper below works on views and the callback already set up, and they do not depend
        // on one another's order.
        addSignUpButtons();
        applyBackground();
        applyTextStylings();
        applyIndicatorStylings();
        applyLinkifiedLegalText();

        // Bound last, after the pager has its adapter, so the indicator can read the page count
        // from it.
        mCirclePageIndicator.setViewPager(mPager);
    }

    private void addSignUpButtons()
    {
        // Buttons appear in list order; an empty list leaves the button container with no buttons.
        final List<String> signInOptions = mCallback.getSignInOptions();

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < signInOptions.size(); i++)
        {
            // Inflating against mSignUpButtons with attach set to false gives the button that
            // parent's layout params, and addView below attaches it exactly once.
            final FrameLayout signUpButtonRoot = (FrameLayout) inflater.inflate(R.layout.modreg_signup_button, mSignUpButtons, false);
            final TextView textView = (TextView) signUpButtonRoot.findViewById(R.id.sign_up_button_title);
            prepareSignUpButtonFor(signInOptions.get(i), signUpButtonRoot, textView);

            mSignUpButtons.addView(signUpButtonRoot);
        }
    }

    private void prepareSignUpButtonFor(final String signInOption, final FrameLayout signUpButtonRoot, final TextView textView)
    {
        // The option string travels on the view's tag so one shared listener can tell which button
        // was pressed.
        signUpButtonRoot.setTag(signInOption);
        signUpButtonRoot.setOnClickListener(signUpListener);

        // Only "email", "facebook" and "twitter" get a label and colour; any other option keeps
        // whatever text and background the button layout defines, but it still reports its tag
        // when clicked.
        switch (signInOption)
        {
            case "email":
                textView.setText(R.string.modreg_signup_with_email);
                textView.setBackgroundResource(R.color.modreg_signup_background);
                break;

            case "facebook":
                textView.setText(R.string.modreg_signup_with_facebook);
                textView.setBackgroundResource(R.color.com_facebook_blue);
                break;

            case "twitter":
                textView.setText(R.string.modreg_signup_with_twitter);
                textView.setBackgroundResource(R.color.tw__blue_default);
                break;
        }

        // A missing heading font leaves the layout's own typeface in place.
        final Font heading2Font = ComponentFacade.getFontHeading2(screen);
        if (heading2Font != null)
        {
            UIFactory.applyFont(textView, heading2Font);
        }
    }

    private void applyBackground()
    {
        final Background background = screen.getBackground();

        // Unlike the login screen, the background is handed over whole to UIFactory, with no null
        // or type check here.
        UIFactory.applyBackground(mRoot, background);
    }

    private void applyTextStylings()
    {
        final int textColorContent = ComponentFacade.getColorTextContent(screen);

        mLegalText.setTextColor(textColorContent);
        // Links use the same colour as the body text, so only the underline spans set later mark
        // them as tappable.
        mLegalText.setLinkTextColor(textColorContent);
        // The highlight colour is what a link shows while it is being pressed.
        mLegalText.setHighlightColor(ComponentFacade.getColorAccentSecondary(screen));

        final Font paragraphFont = ComponentFacade.getFontParagraph(screen);
        if (paragraphFont != null)
        {
            UIFactory.applyFont(mLegalText, paragraphFont);
        }
    }

    private void applyLinkifiedLegalText()
    {
        final String tosText = getResources().getString(R.string.link_text_tos);
        final String privacyPolicyText = getResources().getString(R.string.link_text_privacy_policy);
        // The link texts are formatted into the legal string, and their positions are then found
        // by searching for them, so the formatted string must contain each link text verbatim.
        final String legalText = getResources().getString(R.string.legal_text, tosText, privacyPolicyText);

        final SpannableString spannableString = new SpannableString(legalText);

        // indexOf finds the first occurrence; if tosText were "Terms" starting at index 20, the
        // span would cover 20 up to 25, with the end exclusive.
        final int tosStartIndex = legalText.indexOf(tosText);
        final int tosNextIndex = tosStartIndex + tosText.length();
        spannableString.setSpan(
                new ClickableSpan()
                {
                    @Override
                    public void onClick(final View widget)
                    {
                        // Only reports the tap; opening the terms is left to the host.
                        mCallback.onToSClicked();
                    }
                },
                tosStartIndex,
                tosNextIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An UnderlineSpan over the same range gives the link a visible cue, since ClickableSpan's
        // own styling is paired here with a link colour equal to the text colour.
        spannableString.setSpan(
                new UnderlineSpan(),
                tosStartIndex,
                tosNextIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Found independently of the ToS link, so the two link texts may appear in either order in
        // the legal string.
        final int privacyPolicyStartIndex = legalText.indexOf(privacyPolicyText);
        final int privacyPolicyNextIndex = privacyPolicyStartIndex + privacyPolicyText.length();
        spannableString.setSpan(
                new ClickableSpan()
                {
                    @Override
                    public void onClick(final View widget)
                    {
                        mCallback.onPrivacyPolicyClicked();
                    }
                },
                privacyPolicyStartIndex,
                privacyPolicyNextIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new UnderlineSpan(),
                privacyPolicyStartIndex,
                privacyPolicyNextIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mLegalText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route touches to ClickableSpans, so
        // neither link would respond.
        mLegalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void applyIndicatorStylings()
    {
        final int accentColor = ComponentFacade.getColorAccent(screen);
        // The fill colour marks the current page; the page colour below marks the other dots.
        mCirclePageIndicator.setFillColor(accentColor);

        final int secondaryAccentColor = ComponentFacade.getColorAccentSecondary(screen);
        mCirclePageIndicator.setPageColor(secondaryAccentColor);
    }

    /**
     * One listener instance is shared by all sign-up buttons and relies on the tag set in
     * prepareSignUpButtonFor.
     */
    private View.OnClickListener signUpListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The cast holds because prepareSignUpButtonFor is the only place this listener is
            // attached, and it always sets a String tag first.
            final String signInOption = (String) v.getTag();

            mCallback.onSignInOptionClicked(signInOption);
        }
    };

    /**
     * ViewPager adapter for populating interstitial views
     */
    private static class InterstitialAdapter extends PagerAdapter
    {
        List<String> interstitialTexts = new ArrayList<>();

        int promptColor;
        Font promptFont;

        InterstitialAdapter(final List<String> interstitialTexts, final int promptColor, final Font promptFont)
        {
            // The caller's list is kept as given, and its size is the page count.
            this.interstitialTexts = interstitialTexts;
            this.promptColor = promptColor;
            this.promptFont = promptFont;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position)
        {
            // Inflated with attach set to false and then added explicitly, because a PagerAdapter
            // must add the page to the container itself.
            final TextView interstitialView = (TextView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.modreg_landing_interstitial, container, false);
            interstitialView.setText(interstitialTexts.get(position));
            applyPromptStyling(interstitialView);
            container.addView(interstitialView);

            // The page view doubles as the key object, which is why isViewFromObject can compare
            // by identity and destroyItem can cast it straight back to a View.
            return interstitialView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            return interstitialTexts.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object)
        {
            return view == object;
        }

        private void applyPromptStyling(final TextView view)
        {
            view.setTextColor(promptColor);

            // Colour is always applied; the font only when the screen defines one.
            if (promptFont != null)
            {
                UIFactory.applyFont(view, promptFont);
            }
        }
    }


    /**
     * Contract the host activity must implement; getSignInOptions supplies the values that
     * prepareSignUpButtonFor switches on.
     */
    public interface LandingScreenCallbacks
    {
        void onPrivacyPolicyClicked();

        void onToSClicked();

        void onSignInOptionClicked(final String signInOption);

        List<String> getSignInOptions();
    }
}
