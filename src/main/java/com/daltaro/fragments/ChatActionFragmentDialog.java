/*
 * A dialog shown on long-press of a chat item that offers two actions and hands the user's pick
 * back to a target fragment. The target gets `onActivityResult` with request code 9003 and
 * RESULT_OK, and the action type and the `ViewedContent` are put on the host activity's own
 * intent. Callers must build it through `setupChatActionDialogFragment` and then call
 * `setDialogData` before the dialog's activity is created. Without that data the dialog dismisses
 * itself. The data is held in plain fields rather than arguments, so a dialog rebuilt by the
 * system also arrives with null data and closes.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.creator.wassabiproductions.R;
import com.daltaro.BooleanStore;
import com.daltaro.model.Model;
import com.daltaro.model.festival.Actions;
import com.daltaro.model.festival.ViewedContent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ChatActionFragmentDialog extends DialogFragment {
    public static final String TAG = "ChatActionFragmentDialog";
    /**
     * Source-only marker for the three action ints; it is dropped at compile time and does not
     * limit which values can be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LongClickAction {}
    /**
     * These values travel under `LONG_CLICK_ACTION_TYPE`; row 1 sends DELETE or REPORT depending
     * on `isOwnContent`.
     */
    public static final int LONG_CLICK_ACTION_BUMP = 0;
    public static final int LONG_CLICK_ACTION_REPORT = 1;
    public static final int LONG_CLICK_ACTION_DELETE = 2;
    public static final String LONG_CLICK_ACTION_TYPE = "long_click_action_type";
    public static final String LONG_CLICK_ACTION_VIEWED_CONTENT = "long_click_action_viewed_content";
    ListView listView;
    List<String> listItems;
    /**
     * Set in `setupList` and read again on click, so the label that was shown and the action that
     * is sent always agree.
     */
    boolean isOwnContent;
    private Actions actions;
    private ViewedContent viewedContent;

    public static ChatActionFragmentDialog setupChatActionDialogFragment(
            Fragment targetFragment) {

        ChatActionFragmentDialog dialog = new ChatActionFragmentDialog();
        // `getTargetRequestCode` returns 9003 in `setResult`, which lets the target tell this
        // dialog's result apart from others.
        dialog.setTargetFragment(targetFragment, 9003);
        return dialog;
    }

    public void setDialogData(Actions actions, ViewedContent viewedContent) {
        this.actions = actions;
        this.viewedContent = viewedContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_composer_flow_selector, null, false);
        listView = (ListView) view.findViewById(R.id.composer_flow_selector_lv);
        // The title feature has to be requested before the dialog's content is set, and
        // `DialogFragment` sets that content after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        // Guards against a dialog created or restored without `setDialogData`: it closes instead
        // of building a list from null data.
        if (viewedContent == null || actions == null) {
            dismiss();
            return;
        }
        setupList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, listItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListItemClickListener());
    }

    private void setResult(@LongClickAction int actionType) {
        // Reuses the activity's intent rather than a new one, so these extras stay on it after the
        // result is delivered.
        Intent intent = getActivity().getIntent();
        intent.putExtra(LONG_CLICK_ACTION_TYPE, actionType);
        intent.putExtra(LONG_CLICK_ACTION_VIEWED_CONTENT, viewedContent);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    void setupList() {
        listItems = new ArrayList<>();
        boolean viewerUpvoted = viewedContent.getViewerEngagements().isLiking();
        // The liked state shown comes from `BooleanStore` keyed by content id, with the server's
        // `isLiking` value also passed in. The row label follows this value, not the raw server
        // flag.
        boolean bumpedFlag = BooleanStore.getInstance().getBoolean(viewedContent.getContent().getId(), viewerUpvoted);
        String authorId = viewedContent.getAuthor().getId();
        String userId = Model.getInstance().getUserLogin().getId();
        isOwnContent = userId.equals(authorId);

        // Row order is a contract with the click listener: index 0 is the upvote toggle and index
        // 1 is delete or report.
        listItems.add(bumpedFlag ? actions.getUnupvoteText() : actions.getUpvoteText());
        listItems.add(isOwnContent ? actions.getDeleteText() : actions.getFlagText());
    }

    private class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 always sends BUMP, whether its label read upvote or unupvote, so the receiver
            // decides which way to toggle.
            switch (position) {
                case 0:
                    setResult(LONG_CLICK_ACTION_BUMP);
                    break;
                case 1:
                    @LongClickAction int type =
                            isOwnContent ? LONG_CLICK_ACTION_DELETE : LONG_CLICK_ACTION_REPORT;
                    setResult(type);
                    break;
            }
            // Closes the dialog after every click.
            ChatActionFragmentDialog.this.dismiss();
        }
    }
}
