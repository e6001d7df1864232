/*
 * Runs a search screen with a People tab and a Tags tab, each backed by its own RecyclerView and
 * adapter. Every text change, and every resume, passes the current text to performSearch. When the
 * text is non-empty, performSearch hands it to both search callbacks. Success casts the result
 * list, puts it into that tab's adapter and clears the stored request. Failure shows the error and
 * clears the stored request.
 */
package com.daltaro.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.adapters.SearchHashtagAdapter;
import com.daltaro.adapters.SearchUserAdapter;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Hashtag;
import com.daltaro.model.festival.User;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.daltaro.utils.Cancelable;
import com.daltaro.view.VicEditText;

import java.util.List;

@Deprecated
public class SearchActivity extends BaseActivity
{

    private ImageView searchIcon;

    private VicEditText searchEditText;

    private TabLayout tabLayout;

    private RecyclerView peopleRecyclerView;

    private RecyclerView hashtagRecyclerView;

    private SearchUserAdapter userAdapter;

    private SearchHashtagAdapter hashtagAdapter;

    private LinearLayoutManager userLayoutManager;

    private LinearLayoutManager hashtagLayoutManager;

    /**
     * Created at the start of createPage, because performSearch, reached from the text watcher and
     * onResume, dereferences both callbacks.
     */
    private HashtagSearchCallback hashtagCallback;

    private UserSearchCallback userCallback;

    @Override
    protected void createPage(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_search);

        // Each callback is created once and reused for every query, so each keeps its own pending
        // request between searches.
        hashtagCallback = new HashtagSearchCallback(this);
        userCallback = new UserSearchCallback(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_indicator);
        peopleRecyclerView = (RecyclerView) findViewById(R.id.activity_search_people_recyclerview);
        hashtagRecyclerView = (RecyclerView) findViewById(R.id.activity_search_hashtag_recyclerview);
        searchIcon = (ImageView) findViewById(R.id.activity_search_icon);
        searchEditText = (VicEditText) findViewById(R.id.activity_search_edittext);
        // Receives the IME search action; see editorActionListener for what it does.
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.setTextColor(ComponentFacade.getSelectorTextColor());
        searchEditText.setHintTextColor(ComponentFacade.getSelectorTextColor());
        // Must match the transition name the launching screen gives its shared element for the
        // enter animation to connect.
        ViewCompat.setTransitionName(findViewById(R.id.appbar_layout), "search_enter_anim");

        toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        toolbar.setBackgroundColor(ComponentFacade.getNavBarBackgroundColor());
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                onBackPressed();
            }
        });

        // The back arrow and the search icon both take the nav-bar icon tint, so they match.
        UIFactory.applyNavBarIconTint(toolbar.getNavigationIcon());

        int colorFilter = ComponentFacade.getNavBarIconTintColor();
        searchIcon.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);

        // The order matters: position 0 is People and 1 is Tags, matching the cases in
        // tabSelectedListener.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.people));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tags));

        ((ViewGroup) tabLayout.getChildAt(0)).setId(R.id.tab_container);

        tabLayout = (TabLayout) findViewById(R.id.tab_indicator);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        UIFactory.styleTabs(metrics, tabLayout);
        // Attached after the tabs are added, so selecting the first tab during setup does not fire
        // it; the starting visibility of the two lists comes from the layout.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        searchEditText.addTextChangedListener(textWatcher);

        userLayoutManager = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);
        // Both adapters start with null data and are filled only by the search callbacks.
        userAdapter = new SearchUserAdapter(null, SearchActivity.this, "discover.search");
        peopleRecyclerView.setLayoutManager(userLayoutManager);
        peopleRecyclerView.setAdapter(userAdapter);

        hashtagLayoutManager = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);
        hashtagAdapter = new SearchHashtagAdapter(null, SearchActivity.this);
        hashtagRecyclerView.setLayoutManager(hashtagLayoutManager);
        hashtagRecyclerView.setAdapter(hashtagAdapter);
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            // INVISIBLE rather than GONE keeps the hidden list laid out. Any position other than 0
            // or 1 changes nothing.
            switch (tab.getPosition())
            {
                case 0:
                    peopleRecyclerView.setVisibility(View.VISIBLE);
                    hashtagRecyclerView.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    peopleRecyclerView.setVisibility(View.INVISIBLE);
                    hashtagRecyclerView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    };

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // Fires on every edit with the whole text. Clearing the box does no search, so the last
        // results stay on screen.
        @Override
        public void afterTextChanged(Editable s)
        {
            String search = s.toString();
            performSearch(search);
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // The search key only hides the keyboard. Returning false leaves the event unconsumed,
            // so the default editor handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                StringUtils.hideKeyboard(SearchActivity.this, searchEditText);
            }
            return false;
        }
    };

    /**
     * The Callback for searching a user.
     */
    private static class UserSearchCallback extends SearchCallback
    {

        public UserSearchCallback(SearchActivity activity)
        {
            super(activity);
        }

        public void search(String query)
        {
            cancelRequest();
        }

        /**
         * The data is cast to a List of User without a check; a second argument that is not a
         * SearchActivity throws ClassCastException.
         */
        @Override
        public void onSuccessCalled(final Object data, final Object activity)
        {
            showUsers((List<User>)data, (SearchActivity) activity);
        }

        public void showUsers(List<User> users, SearchActivity activity)
        {
            // Replaces the list shown in the People tab, then drops the request so that a later
            // cancelRequest does nothing.
            activity.userAdapter.setData(users);

            request = null;
        }

    }

    /**
     * Callback for hash tag searching.
     */
    private static class HashtagSearchCallback extends SearchCallback
    {

        public HashtagSearchCallback(SearchActivity activity)
        {
            super(activity);
        }

        public void search(String query)
        {
            cancelRequest();
        }

        /**
         * Same as the user callback, but the data is cast to a List of Hashtag for the Tags tab.
         */
        @Override
        public void onSuccessCalled(final Object data, final Object activity)
        {
            showHashtags((List<Hashtag>)data, (SearchActivity) activity);
        }

        public void showHashtags(List<Hashtag> hashtags, SearchActivity activity)
        {
            activity.hashtagAdapter.setData(hashtags);

            request = null;
        }

    }

    /**
     * Parent class of the search callback.
     */
    private abstract static class SearchCallback<T> extends RequestCallback
    {

        /**
         * The request for each search, stored per instance.
         */
        protected Cancelable request;

        public SearchCallback(SearchActivity activity)
        {
            super(activity);
        }

        /**
         * Shows the error to the user and forgets the request, leaving the adapter's current
         * results in place.
         */
        public void handleError(ApiException error, SearchActivity activity)
        {
            StringUtils.showError(error);

            request = null;
        }

        /**
         * Cancels at most once: the request is nulled after cancel, so repeated calls and calls
         * with no pending request do nothing.
         */
        final void cancelRequest()
        {
            if (request != null)
            {
                request.cancel();
                request = null;
            }
        }

        /**
         * Converts the generic failure into handleError with the activity cast back to
         * SearchActivity.
         */
        @Override
        public void onFailureCalled(final ApiException error, final Object activity)
        {
            handleError(error, (SearchActivity) activity);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-runs the search for whatever text is already in the box. On the first resume the box
        // is empty, so nothing happens.
        performSearch(searchEditText.getText().toString());
    }

    private void performSearch(String search)
    {
        // Only the length is checked, so a query of spaces still reaches both callbacks; each one
        // handles the same query independently.
        if (search.length() > 0)
        {
            hashtagCallback.search(search);
            userCallback.search(search);
        }
    }

}
