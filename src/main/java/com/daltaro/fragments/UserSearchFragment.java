/*
 * Builds a user search screen in code: a toolbar, a single-line search field, a user list and an
 * empty-state message. Text edits feed a Handler delay that calls search 300 ms after the last
 * change, and the keyboard's search action calls it at once. UserSearchApiCallback applies a
 * result list or an error to the screen, clears the task field and attaches the empty view. A
 * tapped row closes the fragment and passes the user to the listener set with setUserListener.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.UserAdapter;
import com.daltaro.support.ApiException;
import com.daltaro.support.ResultCallback;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.festival.User;
import com.daltaro.utils.Cancelable;
import com.daltaro.view.MessageView;
import com.sileria.android.Tools;

import java.util.List;

@Deprecated
public class UserSearchFragment extends AbstractFragment implements AdapterView.OnItemClickListener {
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment.
     */
    Handler mHandler;
    Runnable mSearchRunnable;
    private ListView mListView;
    private EditText mEditor;
    private UserAdapter mUserAdapter;
    private MessageView mEmptyView;
    private ResultCallback<User> listener;
    /**
     * The request in flight, if any. cancelPendingRequests and both callback paths set it back to
     * null.
     */
    private Cancelable task;

    public UserSearchFragment() {
        setAutoHideActionBar(true);
        mHandler = new Handler();
        mSearchRunnable = new Runnable() {
            @Override
            public void run() {
                UserSearchFragment.this.search();
            }
        };
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        RelativeLayout root = new RelativeLayout(activity);
        // Opaque white, since the layout is built in code and gets no background from a layout
        // file.
        root.setBackgroundColor(0xFFFFFFFF);

        Toolbar header = createHeader(inflater, root);
        root.addView(header, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Integer.valueOf(RelativeLayout.ALIGN_PARENT_TOP), null));

        mEditor = createSearchField(activity);
        root.addView(mEditor, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Integer.valueOf(RelativeLayout.BELOW), header));

        mEmptyView = UIFactory.createMessageView(activity,
                ComponentFacade.getUserIconId(), R.string.msg_no_users, R.string.msg_no_users_details);
        // Spans from below the header to the bottom, under the search field as well, but stays
        // hidden until the list adopts it as its empty view.
        root.addView(mEmptyView, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Integer.valueOf(RelativeLayout.BELOW), header, Integer.valueOf(RelativeLayout.ALIGN_PARENT_BOTTOM), null));
        mEmptyView.setVisibility(View.GONE);


        mUserAdapter = new UserAdapter(activity, null, "messageable_users");
        mListView = new ListView(activity);
        mListView.setId(android.R.id.list);
        mListView.setAdapter(mUserAdapter);
        mListView.setOnItemClickListener(this);
        // The BELOW and ALIGN_PARENT_BOTTOM rules together fix the list's height between the
        // editor and the bottom, despite WRAP_CONTENT.
        root.addView(mListView, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Integer.valueOf(RelativeLayout.BELOW), mEditor, Integer.valueOf(RelativeLayout.ALIGN_PARENT_BOTTOM), null));
        return root;
    }

    private Toolbar createHeader(LayoutInflater inflater, ViewGroup root) {
        Toolbar toolbar = (Toolbar)inflater.inflate(R.layout.toolbar, root, false);
        TextView titleView = (TextView) toolbar.findViewById(R.id.topbar_title);
        String title = getResources().getString(R.string.compose);
        UIFactory.setupToolbar(toolbar, titleView, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the pop, while the editor is still attached.
                StringUtils.hideKeyboard(getActivity(), mEditor);
                getFragmentManager().popBackStackImmediate();
            }
        });
        return toolbar;
    }

    private EditText createSearchField(Context context) {
        EditText editor = new EditText(context);
        editor.setId(R.id.editor);
        editor.setSingleLine();
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restart the delayed search on every change
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mSearchRunnable, 300);
            }
        });
        editor.setHint(R.string.search_user_hint);
        editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        return editor;
    }

    public void search() {
        String searchString = mEditor.getText().toString().trim();
        // The text is trimmed, so whitespace-only input counts as empty and leaves a running
        // request alone. Any non-blank text cancels it.
        if (searchString.length() >= 1) {
            cancelPendingRequests();
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment. Each callback method receives the
     * fragment as a parameter instead.
     */
    private static class UserSearchApiCallback extends RequestCallback<List<User>, UserSearchFragment> {
        public UserSearchApiCallback(UserSearchFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccessCalled(List<User> users, UserSearchFragment fragment) {
            fragment.task = null;
            fragment.mUserAdapter.setData(users);

            // The empty view is attached only once a response arrives, so an adapter that starts
            // empty does not show the no-users message before any search has finished.
            if (fragment.mListView.getEmptyView() == null) {
                fragment.mListView.setEmptyView(fragment.mEmptyView);
            }
        }

        @Override
        public void onFailureCalled(ApiException exception, UserSearchFragment fragment) {
            fragment.task = null;
            StringUtils.showError(exception);

            // A failure also attaches the empty view, so the no-users message can appear whenever
            // the adapter holds no users.
            if (fragment.mListView.getEmptyView() == null) {
                fragment.mListView.setEmptyView(fragment.mEmptyView);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener a tap does nothing, and the screen stays open.
        if (listener != null) {
            StringUtils.hideKeyboard(getActivity(), mEditor);
            getFragmentManager().popBackStackImmediate();
            // The user is read from the adapter after popBackStackImmediate has run synchronously,
            // so the listener hears of the choice once the fragment is already off the back stack.
            listener.onResult(mUserAdapter.get(position));
        }
    }

    private void cancelPendingRequests() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void setUserListener(ResultCallback<User> listener) {
        this.listener = listener;
    }
}
