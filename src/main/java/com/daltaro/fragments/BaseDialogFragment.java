package com.daltaro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.creator.wassabiproductions.R;
import com.daltaro.UIFactory;
import com.daltaro.model.Model;
import com.sileria.android.Tools;
import com.sileria.util.Side;

/**
 * Base DialogFragment providing common Victorious methods/resources.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity activity;
    protected Tools mTools;
    private Side template;
    /**
     * Captured once at construction.
     */
    private Model model = Model.getInstance();

    /**
     * Creates a BaseDialogFragment that is centered.
     */
    public BaseDialogFragment() {
        // The no-argument constructor is the one the platform uses when recreating the fragment,
        // so a recreated dialog is always CENTER.
        init(Side.CENTER);
    }

    /**
     * Creates a BaseDialogFragment that is positioned on the given Side.
     *
     * @param t Side on which the dialog should be positioned. {@link Side}
     */
    @SuppressLint("ValidFragment")
    public BaseDialogFragment(Side t) {
        init(t);
    }

    private void init(Side t) {
        template = t;
        // Subclasses may replace this style in create().
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without init data, activity and mTools stay null, create() is skipped and onCreateView
        // returns no view.
        if (model != null && model.getInitData() != null) {
            activity = getActivity();
            mTools = new Tools(activity);
            create(savedInstanceState);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        if (model != null && model.getInitData() != null) {
            // Applied here and again in onViewCreated, both before DialogFragment sets the dialog
            // content. requestWindowFeature must come before that point.
            initDialogLayout(getDialog());
            root = createView(inflater, container, savedInstanceState);
        }

        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialogLayout(getDialog());
    }

    /**
     * Adjusts the visual display for this dialog.
     */
    protected void initDialogLayout(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        // The keyboard overlays the dialog without resizing or panning it.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowManager.LayoutParams wlmp = win.getAttributes();
        wlmp.width = LayoutParams.WRAP_CONTENT;
        wlmp.height = LayoutParams.WRAP_CONTENT;
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations. DIM_BEHIND
        // dims the activity by dimAmount.
        wlmp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlmp.dimAmount = 0.5f;  // 0.0F - no dim, 1.0F full dim

        // Adjust the dialog properties based on the template
        switch (template) {
            case CENTER:
                wlmp.gravity = Gravity.CENTER;
                wlmp.width = LayoutParams.MATCH_PARENT;
                wlmp.height = LayoutParams.MATCH_PARENT;
                win.setBackgroundDrawable(new ColorDrawable(UIFactory.COLOR_DIALOG_BACKGROUND));
                break;
            case BOTTOM:
                wlmp.gravity = Gravity.BOTTOM;
                wlmp.width = LayoutParams.MATCH_PARENT;
                wlmp.height = LayoutParams.WRAP_CONTENT;
                win.setBackgroundDrawable(new ColorDrawable(UIFactory.COLOR_DIALOG_BACKGROUND));
                break;
            // Other sides keep the WRAP_CONTENT size set above, with the default gravity and
            // background.
            default:
                // Use current LayoutParams
                break;
        }
        win.setAttributes(wlmp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Final so the init-data check cannot be bypassed. Subclasses override activityCreated()
        // instead.
        super.onActivityCreated(savedInstanceState);

        if (model != null && model.getInitData() != null) {
            activityCreated(savedInstanceState);
        }
    }

    /**
     * Used to signal the onCreate Bundle.
     *
     * @param savedInstanceState passed from onCreate
     */
    protected void create(Bundle savedInstanceState) {
        // Default - do not implement
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Used to signal the onActivityCreated Bundle.
     *
     * @param savedInstanceState passed from onActivityCreated
     */
    protected void activityCreated(Bundle savedInstanceState) {
    }

}
