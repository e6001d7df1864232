/*
 * Runs a chat composer with text entry, inline hashtag suggestions and a media attachment flow,
 * and sends each message as a live-chat event, a forum content request, or both. User input
 * reaches it through small listener objects (text watcher, key listener, click listener). They
 * hold the fragment weakly and forward to it or to ComposerPresenter, which calls back through the
 * ChatComposerView methods implemented here. Attachment state (file, remoteUrl, remoteId,
 * mimeType, bitmap, dimensions) is filled by onActivityResult and the preview task, read by
 * sendChatMessages, and cleared by nullifyFile. Hashtag state (hashString, hashTagStartSpan,
 * isHashTagOn) is built by the text watcher and reset by turnOffHashTag. onCreateView must run
 * before any method that touches views or the presenter.
 */
package com.daltaro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.StringDef;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.FragmentTransactionHelper;
import com.daltaro.UIFactory;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.adapters.ComposerHashTagAdapter;
import com.daltaro.presenters.ComposerPresenter;
import com.daltaro.mvp.view.ChatComposerView;
import com.daltaro.model.Background;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Model;
import com.daltaro.model.Reply;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.ComposerItem;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.OptimistPostCallback;
import com.daltaro.utils.ChatSocketController;
import com.daltaro.utils.DividerDecoration;
import com.daltaro.utils.ForumCallbacks;
import com.daltaro.utils.PermissionRequester;
import com.daltaro.utils.PermissionRequester.Permission;
import com.daltaro.utils.PermissionRequester.PermissionCallback;
import com.daltaro.view.MaxHeightScrollView;
import com.daltaro.view.c.QuestionView;
import com.daltaro.video.VideoProcessor;
import com.daltaro.thirdparty.exoplayer.AspectRatioFrameLayout;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements OnTouchListener so a touch on the input field closes open plugin fragments. It
 * implements ChatComposerView so the presenter can drive the hashtag strip, send-button state and
 * Q&A view.
 */
public class ComposerFragment extends Fragment implements View.OnTouchListener, ChatComposerView
{
    /**
     * Flow values come back in the "FLOW_BUNDLE_PARAM" extra of request 9002. onActivityResult
     * dispatches on them, and onPermissionsAccepted replays them after a permission grant.
     */
    public static final String FLOW_TYPE_IMAGE = "FLOW_TYPE_IMAGE";
    public static final String FLOW_TYPE_VIDEO = "FLOW_TYPE_VIDEO";
    public static final String FLOW_TYPE_GIPHY = "FLOW_TYPE_GIPHY";
    public static final String FLOW_TYPE_STICKER = "FLOW_TYPE_STICKER";
    public static final String FLOW_TYPE_ALBUM = "FLOW_TYPE_ALBUM";

    /**
     * Plugin fragments are added into PLUGIN_CONTAINER_ID under these tags, and the same tags are
     * used to find them again when closing.
     */
    public static final String FRAGMENT_TAG_STICKERS_MAIN_FEED = "mainfeed_stickers";
    public static final String FRAGMENT_TAG_GIPHY_MAIN_FEED = "mainfeed_giphy";
    public static final int PLUGIN_CONTAINER_ID = R.id.plugin_fragment_container;

    /**
     * Source-retained StringDef, so lint can limit a annotated String to the five flow constants;
     * nothing is kept at runtime.
     */
    @Retention (RetentionPolicy.SOURCE)
    @StringDef ({ FLOW_TYPE_IMAGE, FLOW_TYPE_VIDEO, FLOW_TYPE_GIPHY, FLOW_TYPE_STICKER, FLOW_TYPE_ALBUM })
    public @interface FLOW_TYPE
    {

    }

    /**
     * Height-capped scroll view wrapping the composer; setHashTagViewsVisibility also tells it
     * whether the hashtag strip is showing.
     */
    private MaxHeightScrollView composerRootView;

    private View composerInputBorder;

    private EditText editText;

    /**
     * Shared model singleton, read for the current user's login when picking composer items and
     * building live-chat events.
     */
    private Model model = Model.getInstance();

    /**
     * True only when the attached file came from a content URI copy or from the camera flows;
     * deleteMediaFile deletes the file from disk only in that case. The library and GIF flows
     * reset it to false.
     */
    boolean canDeletePreviewMediaFile = false;

    /**
     * At most one preview task is tracked: onActivityResult cancels an unfinished one before
     * starting another, and a successful task sets this back to null.
     */
    private ShowPreviewThumbnailTask showPreviewThumbnailTask;

    private ViewClickListener viewClickListener;

    @SuppressWarnings("all")
    View sendButton;

    private TextWatcher textWatcher = new ComposerFragmentTextWatcher(this);

    /**
     * Attachment for the next send; null means a text-only message, which selects upload type 1
     * (or 5 in Q&A mode).
     */
    File file;

    private OptimistPostCallback optimistPostCallback;

    /**
     * True while a media preview is shown; it lets the send button appear with empty text and
     * enables the delete-preview prompt on backspace.
     */
    private boolean isPublishMode;

    /**
     * Gate for the send button: toggleSendButtonAlpha never makes the button clickable while this
     * is false.
     */
    private boolean isComposerEnabled;

    /**
     * Set once attachment items are configured; delKeyEventListener only offers the delete-preview
     * dialog when it is true.
     */
    private boolean isMultiLineComposer;

    /**
     * Set from the permission check of every media flow, gallery included, and forced true after a
     * granted permission result.
     */
    private boolean hasCameraPermissions = false;

    PermissionCallback permissionResultsCallback;

    private Bitmap fileBitmap;

    /**
     * Remote URL and id read from the media result extras; both are passed into the forum request
     * alongside the local file.
     */
    private String remoteUrl;

    private String remoteId;

    ComposerPresenter composerPresenter;

    private ForumCallbacks.ForumChatListener composerSendMessageListener;

    private String mimeType;

    private View composerPreviewContainer;

    private AspectRatioFrameLayout composerPreviewFL;

    private ImageView previewPlayIcon;

    private ImageView previewThumbnail;

    private View composerUploadMenu;

    /**
     * Wraps the child fragment manager; it adds and removes the GIF and sticker plugins and
     * commits pending work in onResume.
     */
    FragmentTransactionHelper fragmentTransactionManager;

    private String roomId;

    /**
     * Pixel size of the decoded preview bitmap before it is scaled down for display; 0 when no
     * attachment is set.
     */
    private int fileHeight;

    private int fileWidth;

    private RecyclerView hashtagRecyclerView;

    ComposerHashTagAdapter hashTagAdapter;

    /**
     * Offset in the EditText where the current '#' was typed; hashTagSelected deletes and inserts
     * starting here.
     */
    private int hashTagStartSpan;

    boolean isHashTagOn;

    /**
     * True only inside hashTagSelected, so the text watcher ignores the edits that method makes.
     */
    private boolean isHashTagSelected;

    private View hashtagDivider1;

    PermissionRequester permissionsHandler;

    private View hashtagDivider2;

    /**
     * The '#' plus every character typed after it while hashtag mode is on; its length is the span
     * that hashTagSelected replaces.
     */
    private StringBuilder hashString = new StringBuilder();

    /**
     * Last chosen flow, kept so onPermissionsAccepted can restart it once the permission is
     * granted.
     */
    private String currentFlowType;

    private boolean isLiveChat;

    private NetworkResources networkResources;

    /**
     * Q&A data set by startQAView and cleared by resetQAData. A non-null qaUploadListener switches
     * sendChatMessages to Q&A upload types 4 and 5 and to the forum path even in live chat.
     */
    private String questionMessage;

    private String questionUserId;

    private ComposerPresenter.QaSessionListener qaUploadListener;

    private View questionView;

    private QuestionView questionViewHolder;

    @Override
    public void onResume()
    {
        // Commits transactions the helper holds as pending once the fragment is resumed; the
        // helper only exists after onCreateView.
        super.onResume();
        fragmentTransactionManager.commitPending();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_composer, container, false);
        // Presenter and listeners are created before the views are looked up, because the views,
        // the hashtag adapter and the send button are wired to them below.
        composerPresenter = new ComposerPresenter(this);
        viewClickListener = new ViewClickListener(this);
        permissionResultsCallback = new PermissionsResultCallbackHandler(this);

        fragmentTransactionManager = new FragmentTransactionHelper(getChildFragmentManager());

        composerRootView = (MaxHeightScrollView) view.findViewById(R.id.composer_root_scrollview);
        composerInputBorder = view.findViewById(R.id.composer_input_border);

        editText = (EditText) view.findViewById(R.id.composer_input_et);
        editText.addTextChangedListener(textWatcher);
        EditTextKeyListener keyListener = new EditTextKeyListener(this);
        editText.setOnKeyListener(keyListener);

        editText.setOnTouchListener(this);

        sendButton = view.findViewById(R.id.composer_send_button);
        sendButton.setOnClickListener(viewClickListener);
        // Mirrors the current enabled flag; isComposerEnabled starts false, so the button stays
        // unclickable until enableComposer or setComposerScreen runs.
        sendButton.setClickable(isComposerEnabled);

        composerUploadMenu = composerRootView.findViewById(R.id.composer_post_menu_button);

        composerPreviewContainer = composerRootView.findViewById(R.id.composer_preview_container);
        composerPreviewFL = (AspectRatioFrameLayout) composerRootView.findViewById(R.id.composer_preview_fl);
        previewPlayIcon = (ImageView) composerRootView.findViewById(R.id.composer_preview_play_icon);
        previewThumbnail = (ImageView) composerRootView.findViewById(R.id.composer_preview_thumbnail);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // The adapter starts with no data; the strip is filled later through setHashTagList.
        hashTagAdapter = new ComposerHashTagAdapter(null);
        hashTagAdapter.setHashTagSelectedListener(composerPresenter.getHashtagListener());

        hashtagDivider1 = view.findViewById(R.id.composer_hashtag_divider1);
        hashtagDivider2 = view.findViewById(R.id.composer_hashtag_divider2);

        questionView = view.findViewById(R.id.composer_question_view);
        questionView.setOnClickListener(viewClickListener);

        hashtagRecyclerView = (RecyclerView) view.findViewById(R.id.composer_hashtag_rv);
        hashtagRecyclerView.setLayoutManager(layoutManager);
        hashtagRecyclerView.setAdapter(hashTagAdapter);
        // Separates hashtag items with the divider drawable and a spacing taken from a dimension
        // resource.
        hashtagRecyclerView.addItemDecoration(new DividerDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.composer_hashtag_container_divider, null), getResources().getDimensionPixelSize(R.dimen.dp_five)));
        // The strip stays hidden until a non-empty hashtag list arrives.
        setHashTagViewsVisibility(View.GONE);

        return view;
    }

    public void setControllerEventsListener(ChatSocketController.ControllerEventListener eventListener)
    {
        // Passes straight to the presenter, so this must be called after onCreateView.
        composerPresenter.setControllerEventsListener(eventListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the presenter when the fragment is destroyed; the listeners only hold the
        // fragment weakly.
        composerPresenter.release();
    }

    @Override
    public void setHashTagList(List<Hashtag> hashtags)
    {
        // A null or empty list hides the strip; the divider under the input is shown only in
        // publish mode.
        setHashTagViewsVisibility(AppUtils.isEmpty(hashtags) ? View.GONE : View.VISIBLE);
        showComposerEditTextDivider(isPublishMode);
        hashTagAdapter.setData(hashtags);
    }

    @Override
    public void clearHashTagList()
    {
        hashTagAdapter.setData(null);
        setHashTagViewsVisibility(View.GONE);
    }

    @Override
    public void enableComposer()
    {
        // Clickable is set true first, but toggleSendButtonAlpha recomputes it: with empty text
        // and no preview the button ends up GONE and unclickable anyway.
        isComposerEnabled = true;
        sendButton.setClickable(true);
        toggleSendButtonAlpha();
    }

    @Override
    public void disableComposer()
    {
        isComposerEnabled = false;
        sendButton.setClickable(false);
        toggleSendButtonAlpha();
    }

    @Override
    public void onReplyClick(Reply reply)
    {
        // Replaces the whole input with the at_x string for the reply's username, moves the caret
        // to its end and raises the keyboard.
        String prefilledText = getString(R.string.at_x, reply.getUsername());
        editText.setText(prefilledText);
        editText.setSelection(prefilledText.length());
        AppUtils.showKeyboard(getActivity(), editText);
    }

    @Override
    public void setRoomId(String roomId)
    {
        this.roomId = roomId;
    }

    @Override
    public void startQAView(Screen.ForumScreen vipScreen, final String userId, String userName, String questionMessage, ComposerPresenter.QaSessionListener qaSessionListener)
    {
        // Binds a QuestionView holder to questionView with open and close animations. The Q&A
        // fields stored below mark the next send as a Q&A upload.
        questionViewHolder = new QuestionView(vipScreen.getVipLiveEvent(), questionView, R.anim.open_upwards, R.anim.close_downwards);
        questionViewHolder.init();
        questionViewHolder.setContent(userName, questionMessage);
        qaUploadListener = qaSessionListener;
        this.questionMessage = questionMessage;
        questionUserId = userId;
    }

    @Override
    public void hideQuestionView()
    {
        // Needs startQAView to have run first, since the holder is only created there.
        questionViewHolder.clear();
    }

    @Override
    public void resetQAData()
    {
        qaUploadListener = null;
        questionMessage = null;
        questionUserId = null;
    }

    @Override
    public void hashTagSelected(Hashtag hashtag)
    {
        // Example: text "hi #fo" with hashTagStartSpan 3 and hashString "#fo" (length 3). The
        // method deletes [3,6) and inserts "#food " at 3, giving "hi #food ". The flag keeps the
        // text watcher from treating these edits as typing.
        isHashTagSelected = true;

        String hashTagText = "#" + hashtag.getTag() + " ";
        int deleteRange = hashString.length();

        // With an empty hashString nothing is removed and the tag is only inserted at the start
        // span.
        if(deleteRange > 0)
        {
            editText.getText().delete(hashTagStartSpan, deleteRange + hashTagStartSpan);
        }

        editText.getText().insert(hashTagStartSpan, hashTagText);
        // Resets hashtag mode and hides the strip now that a tag has been chosen.
        turnOffHashTag();
        isHashTagSelected = false;
    }

    /**
     * Closes the composer plugins when the user touches the EditText.
     *
     * @param view The view we are touching.
     * @param event The event we're handling.
     * @return <code>true</code> if the listener has consumed the event, <code>false</code> otherwise.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch(view.getId())
        {
            case R.id.composer_input_et:
                tryCloseComposerPlugins();
                break;
        }

        // Returning false leaves the touch to the EditText, so focus and caret placement still
        // happen.
        return false;
    }

    public void setComposerScreen(Screen.ComposerScreen composerScreen, NetworkResources resources, boolean isLiveChat)
    {
        this.networkResources = resources;
        this.isLiveChat = isLiveChat;
        // Live chat is not enabled here; in that case the send button waits for an enableComposer
        // call.
        if(!isLiveChat)
        {
            enableComposer();
        }

        if(composerScreen != null)
        {
            List<ComposerItem> composerItems = composerScreen.getUserItems();

            UserLogin user = model.getUserLogin();
            // A null access level keeps the user items chosen above.
            if(user.getAccessLevel() != null)
            {
                // Compares case-insensitively: an access level of "api_owner" in any casing
                // selects the creator items.
                if("API_OWNER".toLowerCase().equals(user.getAccessLevel().toLowerCase()))
                {
                    composerItems = composerScreen.getCreatorItems();
                }
                else
                {
                    composerItems = composerScreen.getUserItems();
                }
            }

            // An empty item list hides the attach button and leaves the attachment click handlers
            // unset.
            if(composerItems.size() > 0)
            {
                setComposerWithAttachments(composerItems);
                setAttachButtonVisibility(View.VISIBLE);
            }
            else
            {
                setAttachButtonVisibility(View.GONE);
            }

            // Styling needs the hashtag adapter and views from onCreateView.
            stylizeComposer(composerScreen);
        }
    }

    public void setComposerSendMessageListener(ForumCallbacks.ForumChatListener composerSendMessageListener)
    {
        this.composerSendMessageListener = composerSendMessageListener;
    }

    public ForumCallbacks.ForumStageListener getComposerListener()
    {
        return composerPresenter.getComposerListener();
    }

    @Override
    public void sendChatMessages()
    {
        // Hashtag mode is closed and the input cleared before sending, so the watcher sees text
        // without '#'.
        turnOffHashTag();
        String message = editText.getText().toString().trim();
        editText.getText().clear();
        // Plain live chat sends a live-chat event; in Q&A mode this path is skipped.
        if(isLiveChat && qaUploadListener == null)
        {
            UserLogin userLogin = model.getUserLogin();

            new LiveChatEventFactory()
            .setFile(file)
            .setMessage(message)
            .setUserLogin(userLogin)
            .setComposerSendMessageListener(composerSendMessageListener)
            .setRemoteUrl(remoteUrl)
            .setMimeType(mimeType)
            .sendLiveChatEvent(getActivity());
        }

        // Example: live chat with no Q&A and a file attached sends both the live-chat event above
        // and this forum request with upload type 0. Without a file only the live event is sent.
        if(!isLiveChat || file != null || qaUploadListener != null)
        {
            // send message and nullify file object
            ForumContentRequestFactory factory = new ForumContentRequestFactory()
            .setRoomId(roomId)
            .setOptimistPostCallback(optimistPostCallback)
            .setHeight(fileHeight)
            .setWidth(fileWidth)
            .setFileBitmap(fileBitmap)
            .setFile(file)
            .setMessage(message)
            .setRemoteId(remoteId)
            .setRemoteURL(remoteUrl)
            .setNetworkResources(networkResources);

            if(qaUploadListener == null)
            {
                // Type 1 is text only and 0 carries a file; the Q&A branch below uses 5 and 4 in
                // the same way.
                factory.setUploadType(file == null ? 1 : 0);
            }
            else
            {
                factory.setQACallback(qaUploadListener)
                .setQuestionUserId(questionUserId)
                .setQuestionMessage(questionMessage)
                .setUploadType(file == null ? 5 : 4);
            }

            factory.sendForumContentEvent(getActivity());
            // Clears the attachment fields so the next message does not resend the file.
            nullifyFile();
        }
    }

    private void nullifyFile()
    {
        // Resets file, dimensions (back to 0), bitmap and remote URL together.
        file = null;
        fileHeight = 0;
        fileWidth = 0;
        fileBitmap = null;
        remoteUrl = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9300 is the media result from WorkspaceActivity; the "data" extra carries a Uri.
        // With RESULT_OK both data and its extras are assumed present.
        if(requestCode == 9300 && resultCode == Activity.RESULT_OK)
        {
            Uri uri = (Uri) data.getExtras().get("data");
            if(uri != null)
            {
                // A content URI is resolved to a file through AppUtils and marked deletable; any
                // other scheme reads the file from the intent.
                if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
                {
                    file = AppUtils.getFileFromUri(getActivity(), uri);
                    canDeletePreviewMediaFile = true;
                }
                else
                {
                    file = AppUtils.getFileFromIntent(data);
                }
                // The MIME type defaults to "image" when the extra is absent; it decides below
                // whether the preview is treated as video.
                mimeType = data.getExtras().getString("mimeType", "image");
                remoteUrl = data.getExtras().getString("remoteURL");
                remoteId = data.getExtras().getString("remoteId");

                // No preview is built when the file could not be resolved or does not exist; the
                // attachment fields still hold the values read above.
                if(file != null && file.exists())
                {
                    // Cancels a running preview task so an older pick cannot overwrite the newer
                    // preview. A cancelled AsyncTask does not reach onPostExecute.
                    if(showPreviewThumbnailTask != null && showPreviewThumbnailTask.getStatus() != AsyncTask.Status.FINISHED)
                    {
                        showPreviewThumbnailTask.cancel(true);
                        showPreviewThumbnailTask = null;
                    }
                    showPreviewThumbnailTask = new ShowPreviewThumbnailTask(this, remoteUrl, file, mimeType);
                    showPreviewThumbnailTask.execute();
                }
            }
        }
        else if(requestCode == 9002 && resultCode == Activity.RESULT_OK)
        {
            String flowType = data.getExtras().getString("FLOW_BUNDLE_PARAM");
            if(!AppUtils.isEmpty(flowType))
            {
                // Stored before dispatch so a permission grant can replay the same flow.
                currentFlowType = flowType;
                switch(flowType)
                {
                case FLOW_TYPE_GIPHY:
                    ComposerPresenter.sendGifTrackingPing(roomId);
                    openGiphyFragment();
                    break;
                case FLOW_TYPE_STICKER:
                    ComposerPresenter.sendStickerTrackingPing(roomId);
                    openStickerFragment();
                    break;
                case FLOW_TYPE_ALBUM:
                    ComposerPresenter.sendLibraryTrackingPing(roomId);
                    openLibrary();
                    break;
                case FLOW_TYPE_IMAGE:
                    ComposerPresenter.sendNativeCameraTrackingPing(roomId);
                    createImage();
                    break;
                case FLOW_TYPE_VIDEO:
                    ComposerPresenter.sendNativeCameraTrackingPing(roomId);
                    createVideo();
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    boolean checkGalleryPermission()
    {
        // Returns false when no requester exists. A true result lets the caller launch at once;
        // otherwise the flow waits for onRequestPermissionsResult.
        return permissionsHandler != null ? permissionsHandler.requestPermissions(this) : false;
    }

    void openLibrary()
    {
        // A new requester per call means onRequestPermissionsResult handles whichever permission
        // was asked for last.
        permissionsHandler = new PermissionRequester(Permission.GALLERY, permissionResultsCallback);
        hasCameraPermissions = checkGalleryPermission();
        if(hasCameraPermissions)
        {
            ComposerPresenter.sendLibraryViewPings(roomId);
            WorkspaceActivity.startForResult(this, 9300, WorkspaceActivity.MediaType.GALLERY_NATIVE);
            // Gallery picks are not deletable unless onActivityResult finds a content URI.
            canDeletePreviewMediaFile = false;
        }
    }

    /**
     * Open sticker fragment.
     */
    private void openStickerFragment()
    {
        // Passes the optimist callback only if one was set, then adds the tray into the plugin
        // container with the room id as an argument.
        StickerTrayFragment fragment = new StickerTrayFragment();
        if(optimistPostCallback != null)
        {
            fragment.getStickerTrayPresenter().setOptimistPostCallback(optimistPostCallback);
        }
        fragment.setComposerView(this);

        startFragment(PLUGIN_CONTAINER_ID, roomId, FRAGMENT_TAG_STICKERS_MAIN_FEED, fragment);
    }

    /**
     * Open gif fragment.
     */
    void openGiphyFragment()
    {
        // Sends the view ping before building the fragment; the presenter receives this fragment
        // as its composer view.
        ComposerPresenter.sendGifViewPings(roomId);
        GifSearchFragment fragment = new GifSearchFragment();
        if(optimistPostCallback != null)
        {
            fragment.getGifSearchPresenter().setOptimistPostCallback(optimistPostCallback);
        }
        fragment.getGifSearchPresenter().setComposerView(this);

        startFragment(PLUGIN_CONTAINER_ID, roomId, FRAGMENT_TAG_GIPHY_MAIN_FEED, fragment);
        canDeletePreviewMediaFile = false;
    }

    private boolean tryCloseGiphyFragment()
    {
        // Returns false when no GIF plugin is attached under its tag.
        return tryCloseFragment(getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_GIPHY_MAIN_FEED));
    }

    private boolean tryCloseStickerFragment()
    {
        return tryCloseFragment(getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STICKERS_MAIN_FEED));
    }

    public boolean tryCloseQAPlugin()
    {
        // Delegates to the presenter, which decides whether a Q&A session is active.
        return composerPresenter.resetQaIfActive();
    }

    private boolean tryCloseFragment(Fragment fragment)
    {
        // True only when the fragment was found and removal was handed to the helper.
        boolean fragmentClosed = false;
        if(fragment != null)
        {
            fragmentTransactionManager.removeFragment(fragment);
            fragmentClosed = true;
        }
        return fragmentClosed;
    }

    private void startFragment(int resId, String roomId, String tag, Fragment fragment)
    {
        // The plugin reads its room from the "ROOM_ID" argument.
        Bundle args = new Bundle();
        args.putString("ROOM_ID", roomId);
        fragment.setArguments(args);
        fragmentTransactionManager.addFragment(resId, fragment, tag);
    }

    void createImage()
    {
        // Requests the camera permission and goes through the same check as the gallery. The
        // capture result comes back as request 9300.
        permissionsHandler = new PermissionRequester(Permission.CAMERA, permissionResultsCallback);
        hasCameraPermissions = checkGalleryPermission();
        if(hasCameraPermissions)
        {
            WorkspaceActivity.startForResult(this, 9300, WorkspaceActivity.MediaType.CREATE_IMAGE_NATIVE);
            ComposerPresenter.sendNativeCameraViewPings("image", roomId);
            // Captured media belongs to this flow, so deleting the preview may also delete the
            // file.
            canDeletePreviewMediaFile = true;
        }
    }

    void createVideo()
    {
        // Same flow as createImage but launches video capture; the result also returns as request
        // 9300.
        permissionsHandler = new PermissionRequester(Permission.CAMERA, permissionResultsCallback);
        hasCameraPermissions = checkGalleryPermission();
        if(hasCameraPermissions)
        {
            WorkspaceActivity.startForResult(this, 9300, WorkspaceActivity.MediaType.CREATE_VIDEO_NATIVE);
            ComposerPresenter.sendNativeCameraViewPings("video", roomId);
            canDeletePreviewMediaFile = true;
        }
    }

    public void delKeyEventListener()
    {
        // Called from EditTextKeyListener on DEL key up; only a caret at position 0 acts.
        int cursorPos = editText.getSelectionStart();

        // Asks to remove the preview only when attachments are enabled and a preview is shown.
        if(isMultiLineComposer && cursorPos == 0 && isPublishMode)
        {
            showPreviewDeleteConfirmDialog();
        }
        // Independent of the check above: both can run on the same key press.
        if(cursorPos == 0 && isHashTagOn)
        {
            turnOffHashTag();
        }
    }

    @Override
    public boolean tryCloseComposerPlugins()
    {
        // Uses non-short-circuit | so the sticker plugin is still closed when the GIF plugin was
        // found first.
        return tryCloseGiphyFragment() | tryCloseStickerFragment();
    }

    @Override
    public void showToastMessage(int messageId)
    {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    public void setMaxScrollViewHeight(int marginTop, int marginBottom, int newMaxHeight)
    {
        // Forwards the margins and the new cap to the scroll view; call it only after
        // onCreateView.
        composerRootView.updateMaxHeight(marginTop, marginBottom, newMaxHeight);
    }

    @Override
    public void setPublishMode(boolean isPublishMode)
    {
        this.isPublishMode = isPublishMode;
        // The container is null before onCreateView, so only the flag is stored then.
        if(composerPreviewContainer != null)
        {
            composerPreviewContainer.setVisibility(isPublishMode ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams composerParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
            // The top margin is dropped while the preview sits above the input. The cast assumes
            // the EditText sits in a RelativeLayout.
            composerParams.setMargins(0, isPublishMode ? 0 : UIFactory.composerInputTopMargin, 0, 0);
            editText.setLayoutParams(composerParams);
            toggleSendButtonAlpha();
            // Only shows the divider; leaving publish mode does not hide it here.
            if(isPublishMode)
            {
                showComposerEditTextDivider(true);
            }
        }
    }

    private void showComposerEditTextDivider(boolean showDivider)
    {
        int visiblity = showDivider ? View.VISIBLE : View.GONE;
        composerInputBorder.setVisibility(visiblity);
    }

    void deleteMediaFile()
    {
        // Deletes from disk only files this fragment marked deletable; the fields are cleared and
        // the preview hidden in every case.
        if(file != null && file.exists() && canDeletePreviewMediaFile)
        {
            file.delete();
        }
        nullifyFile();
        setPublishMode(false);
    }

    void checkEmptyEnterPress()
    {
        String text = editText.getText().toString();
        // When the text is exactly one newline it is cleared, so Enter on an empty composer leaves
        // nothing. The clear fires the watcher again, but the text is then empty and the check
        // stops.
        if(text.length() == 1 && text.equals("\n"))
        {
            editText.getText().clear();
        }
    }

    /**
     * Updates the send button's clickability and visibility from the current composer state.
     */
    void toggleSendButtonAlpha()
    {
        // Example: composer enabled, empty text, no preview gives status false, so the button is
        // GONE. Typing one character gives true and makes it VISIBLE and clickable.
        boolean status = false;
        if(editText.getText().length() > 0 || isPublishMode)
        {
            if(isComposerEnabled)
            {
                status = true;
            }
        }
        sendButton.setClickable(status);

        if(status)
        {
            setSendButtonVisibility(View.VISIBLE);
        }
        else
        {
            setSendButtonVisibility(View.GONE);
        }
    }

    /**
     * Holds the fragment weakly, but reads isHashTagSelected from the enclosing instance directly.
     */
    public class ComposerFragmentTextWatcher implements TextWatcher
    {
        private WeakReference<ComposerFragment> composerFragmentRef;

        private ComposerFragmentTextWatcher(ComposerFragment fragment)
        {
            composerFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            //  Not used
        }

        @SuppressWarnings("RedundantIfStatement")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            ComposerFragment composerFragment = composerFragmentRef.get();
            // Edits made by hashTagSelected are skipped so they are not counted as typed
            // characters.
            if(composerFragment != null && !isHashTagSelected)
            {
                // Any text without '#' ends hashtag mode, for example after the whole tag is
                // erased.
                if(!s.toString().contains("#"))
                {
                    composerFragment.turnOffHashTag();
                }
                else
                {
                    int size = composerFragment.hashString.length();
                    //user inserts to position in EditText
                    if(count > before)
                    {
                        // Only the last inserted character is examined, so a pasted run of text
                        // counts as its final character.
                        String hashTagSymbol = String.valueOf(s.charAt(start + count - 1));
                        // Example: typing '#' with no active tag turns the mode on, records the
                        // start offset and loads trending tags. Typing 'f' next makes hashString
                        // "#f" and searches it, and a space ends the mode.
                        if(hashTagSymbol.equals("#") && size == 0)
                        {
                            composerFragment.isHashTagOn = true;
                            composerFragment.hashTagStartSpan = start;
                            composerFragment.hashString.append(hashTagSymbol);
                            composerFragment.composerPresenter.loadTrendingHashtags();
                        }
                        else if(hashTagSymbol.equals(" ") && composerFragment.isHashTagOn)
                        {
                            composerFragment.turnOffHashTag();
                        }
                        else if(size > 0 && composerFragment.isHashTagOn)
                        {
                            composerFragment.hashString.append(hashTagSymbol);
                            composerFragment.composerPresenter.searchHashtags(composerFragment.hashString.toString());
                        }
                    }
                    else if(before > count)
                    {
                        if(size > 0)
                        {

                            composerFragment.hashString.deleteCharAt(size - 1);
                            int newSize = composerFragment.hashString.length();

                            if(newSize > 1)
                            {
                                composerFragment.composerPresenter.searchHashtags(composerFragment.hashString.toString());
                            }
                            else if(newSize == 1)
                            {
                                composerFragment.composerPresenter.loadTrendingHashtags();
                            }
                            else
                            {
                                composerFragment.turnOffHashTag();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            ComposerFragment composerFragment = composerFragmentRef.get();
            if(composerFragment != null)
            {
                // Recomputes the send button after every edit, then strips a lone newline.
                composerFragment.toggleSendButtonAlpha();
                composerFragment.checkEmptyEnterPress();
            }
        }
    }

    void turnOffHashTag()
    {
        // Resets all hashtag state, empties and hides the strip, and always shows the input
        // divider.
        hashTagStartSpan = 0;
        isHashTagOn = false;
        hashString.setLength(0);
        hashTagAdapter.setData(null);
        setHashTagViewsVisibility(View.GONE);
        showComposerEditTextDivider(true);
    }

    void stylizeComposer(Screen.ComposerScreen cs)
    {
        // The adapter receives the screen so hashtag items can take its styling.
        hashTagAdapter.setComposerScreen(cs);

        Background background = cs.getBackground();
        if(background instanceof Background.GradientBackground)
        {
            // Only a gradient background is applied, using its end colour; any other background
            // leaves the root view unchanged.
            composerRootView.setBackgroundColor(((Background.GradientBackground) background).getEndColor());
        }

        editText.setBackgroundColor(cs.getColorInputTextArea());

        composerPreviewContainer.setBackgroundColor(cs.getColorInputTextArea());

        UIFactory.styleText(editText, cs.getFontText(), cs.getColorText());

        editText.setHint(cs.getInputTextPrompt());

        editText.setHintTextColor(cs.getColorTextPlaceholder());

        // The limit feeds a single length filter below, which replaces any filters already set on
        // the EditText.
        int maxLength = cs.getMaximumTextLength();

        // If character limit == 0, set it to infinity (MAX integer value)
        maxLength = maxLength == 0 ? Integer.MAX_VALUE : maxLength;

        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new InputFilter.LengthFilter(maxLength);

        editText.setFilters(inputFilters);
    }

    /**
     * Hides or shows attach file button.
     *
     * @param visibility The visibility of the button can be View.VISIBLE, View.INVISIBLE, or View.GONE. Anything else will be ignored.
     */
    void setAttachButtonVisibility(int visibility)
    {
        if(composerUploadMenu != null)
        {
            switch(visibility)
            {
                case View.VISIBLE:
                case View.INVISIBLE:
                case View.GONE:
                    composerUploadMenu.setVisibility(visibility);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides or shows send comment button.
     *
     * @param visibility The visibility of the button can be View.VISIBLE, View.INVISIBLE, or View.GONE. Anything else will be ignored.
     */
    void setSendButtonVisibility(int visibility)
    {
        if(sendButton != null)
        {
            switch(visibility)
            {
                case View.VISIBLE:
                case View.INVISIBLE:
                case View.GONE:
                    sendButton.setVisibility(visibility);
                    break;
                default:
                    break;
            }
        }
    }

    void setComposerWithAttachments(List<ComposerItem> composerScreen)
    {
        // Marks the composer as attachment-capable and routes thumbnail clicks to the presenter,
        // which gets the view id.
        isMultiLineComposer = true;
        previewThumbnail.setOnClickListener(viewClickListener);

        composerUploadMenu.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("CommitTransaction")
            @Override
            public void onClick(View view)
            {
                ComposerPresenter.sendPlusButtonTrackingPing(roomId);
                ComposerFlowSelectionDialog flowFragment = new ComposerFlowSelectionDialog();
                // Request code 9002 with this fragment as target sends the chosen flow back to
                // onActivityResult.
                flowFragment.setTargetFragment(ComposerFragment.this, 9002);
                flowFragment.show(getFragmentManager().beginTransaction(), "ComposerFlowSelectionDialog");

                // Opening the flow dialog also closes any GIF or sticker plugin.
                tryCloseComposerPlugins();
            }
        });
    }

    @Override
    public void showPreviewDeleteConfirmDialog()
    {
        // Delete runs deleteMediaFile through PreviewDeleteConfirmClick; cancel only closes the
        // dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getResources().getString(R.string.composer_preview_delete_dialog_message));
        alertDialog.setPositiveButton(getResources().getString(R.string.delete), new PreviewDeleteConfirmClick(this));
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new PreviewDeleteCancelClick());
        alertDialog.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // permissionsHandler must be set, which only the media flows do, before a result can be
        // handled here.
        if(permissionsHandler.handleResult(this, requestCode, grantResults))
        {
            hasCameraPermissions = true;
            onPermissionsAccepted();
        }
    }

    private void onPermissionsAccepted()
    {
        // Only the three flows that need a permission are replayed; GIF and sticker flows fall
        // through. The flow is cleared so the replay happens once.
        if(!AppUtils.isEmpty(currentFlowType))
        {
            switch(currentFlowType)
            {
                case ComposerFragment.FLOW_TYPE_VIDEO:
                    createVideo();
                    break;
                case ComposerFragment.FLOW_TYPE_IMAGE:
                    createImage();
                    break;
                case ComposerFragment.FLOW_TYPE_ALBUM:
                    openLibrary();
                    break;
                default:
                    break;
            }
            currentFlowType = null;
        }
    }

    /**
     * Forwards the clicked view id to the presenter. The weak reference keeps a listener held by
     * views from keeping the fragment alive.
     */
    private static class ViewClickListener implements View.OnClickListener
    {
        private WeakReference<ComposerFragment> composerFragmentRef;

        private ViewClickListener(ComposerFragment fragment)
        {
            this.composerFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v)
        {
            ComposerFragment composerFragment = composerFragmentRef.get();
            if(composerFragment != null)
            {
                composerFragment.composerPresenter.onViewClicked(v.getId());
            }
        }
    }

    private static class EditTextKeyListener implements View.OnKeyListener
    {
        private WeakReference<ComposerFragment> composerFragmentRef;

        private EditTextKeyListener(ComposerFragment fragment)
        {
            this.composerFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            ComposerFragment composerFragment = composerFragmentRef.get();
            if(composerFragment != null)
            {
                // Consumes only DEL key up; key down returns false, so the EditText still deletes
                // the character itself.
                if(event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP)
                {
                    composerFragment.delKeyEventListener();
                    return true;
                }
            }
            return false;
        }
    }

    private static class PreviewDeleteCancelClick implements DialogInterface.OnClickListener
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Cancel closes the dialog and keeps the preview.
            dialog.cancel();
        }
    }

    static class PreviewDeleteConfirmClick implements DialogInterface.OnClickListener
    {
        private WeakReference<ComposerFragment> composerFragmentRef;

        public PreviewDeleteConfirmClick(ComposerFragment fragment)
        {
            this.composerFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Deletes the media and dismisses the dialog only while the fragment still exists.
            ComposerFragment composerFragment = composerFragmentRef.get();
            if(composerFragment != null)
            {
                composerFragment.deleteMediaFile();
                dialog.cancel();
            }
        }
    }

    private static class PermissionsResultCallbackHandler implements PermissionCallback
    {
        private WeakReference<ComposerFragment> weakReference;

        private PermissionsResultCallbackHandler(ComposerFragment fragment)
        {
            weakReference = new WeakReference<>(fragment);
        }

        /**
         * Shows a dialog that cannot be cancelled, with a retry that re-requests through
         * permissionsHandler and a cancel that only dismisses.
         */
        @Override public void onDenied()
        {
            ComposerFragment composerFragment = weakReference.get();
            if(composerFragment != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(composerFragment.getActivity());
                builder.setTitle(R.string.permission_denied);
                builder.setMessage(R.string.permissions_editImage_denied_dialog);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new PermissionDialogClickListener(composerFragment, true));
                builder.setNegativeButton(android.R.string.cancel, new PermissionDialogClickListener(composerFragment, false));
                builder.show();
            }
        }

        /**
         * With "never ask again" there is no retry; the single OK button only closes the dialog.
         */
        @Override public void onNeverAskAgain()
        {
            ComposerFragment composerFragment = weakReference.get();
            if(composerFragment != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(composerFragment.getActivity());
                builder.setTitle(R.string.permission_denied);
                builder.setMessage(R.string.permissions_gallery_never_ask_dialog);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new PermissionDialogClickListener(composerFragment, false));
                builder.show();
            }
        }
    }

    private static class PermissionDialogClickListener implements DialogInterface.OnClickListener
    {
        private WeakReference<ComposerFragment> weakReference;
        /**
         * True for the retry button; false buttons only dismiss the dialog.
         */
        private boolean shouldCheckPermission;

        public PermissionDialogClickListener(ComposerFragment fragment, boolean shouldCheckPermission)
        {
            weakReference = new WeakReference<>(fragment);
            this.shouldCheckPermission = shouldCheckPermission;
        }

        @Override public void onClick(DialogInterface dialog, int which)
        {
            ComposerFragment composerFragment = weakReference.get();
            if(composerFragment != null)
            {
                if(shouldCheckPermission)
                {
                    // Asks again through the last requester built by a media flow; a grant then
                    // reaches onRequestPermissionsResult.
                    composerFragment.permissionsHandler.requestPermissions(composerFragment);
                }
            }
            dialog.dismiss();
        }
    }

    /**
     * Decodes the preview off the main thread, then updates the fragment on the main thread.
     * Dimensions found during decoding are stored in fields for onPostExecute.
     */
    static class ShowPreviewThumbnailTask extends AsyncTask<Void, Void, Bitmap>
    {
        private WeakReference<ComposerFragment> mComposerFragment;

        private String fileType;

        private File file;

        private String remoteUrl;

        private int width;

        private int height;

        private int widthRatio;

        private int heightRatio;

        private boolean showPlayIcon;

        private float aspectRatio;

        private boolean decodeFailed;

        public ShowPreviewThumbnailTask(ComposerFragment composerFragment, String remoteUrl, File file, String fileType)
        {
            this.remoteUrl = remoteUrl;
            this.file = file;
            this.fileType = fileType;
            mComposerFragment = new WeakReference<>(composerFragment);
        }

        private void setBitmapParams(int width, int height, int widthRatio, int heightRatio)
        {
            this.width = width;
            this.height = height;
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
        }

        @Override protected Bitmap doInBackground(Void... voids)
        {
            Bitmap previewThumbnail = null;
            try
            {
                // A MIME type containing "gif" or "video" gets a frame thumbnail and the play
                // icon; everything else is decoded as an image.
                if(fileType.contains("gif") || fileType.contains("video"))
                {
                    // Uses ThumbnailUtils when AppUtils reports it usable, otherwise extracts the
                    // frame through VideoProcessor.
                    if(AppUtils.hasVideoThumbnailUtils())
                    {
                        previewThumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    }
                    else
                    {
                        previewThumbnail = VideoProcessor.getInstance().extractThumbnail(file);
                    }

                    showPlayIcon = true;
                }
                else
                {
                    previewThumbnail = UIFactory.decodeBitmap(file);
                    showPlayIcon = false;
                }

                if(previewThumbnail != null)
                {
                    int width = previewThumbnail.getWidth();
                    int height = previewThumbnail.getHeight();
                    // Reduces the size to its simplest ratio, for example 1920x1080 with a divisor
                    // of 120 gives 16:9.
                    int ratioCD = AppUtils.getGreatestCommonDivisor(width, height);

                    int widthRatio = width / ratioCD;
                    int heightRatio = height / ratioCD;

                    // The original bitmap size is stored before any scaling, so fileWidth and
                    // fileHeight report the decoded size.
                    setBitmapParams(width, height, widthRatio, heightRatio);
                    int[] pixelSize = DisplayUtils.getPixelSizeForRatio(widthRatio, heightRatio);

                    // A -1 in either slot keeps the bitmap at its decoded size instead of cropping
                    // it to the display size.
                    if(pixelSize[0] != -1 && pixelSize[1] != -1)
                    {
                        previewThumbnail = ThumbnailUtils.extractThumbnail(previewThumbnail, pixelSize[0], pixelSize[1]);
                    }
                    return previewThumbnail;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // A failure is flagged so onPostExecute can drop the attachment; a plain null
                // result without an exception leaves the fields as they are.
                decodeFailed = true;
            }

            return null;
        }

        @Override protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);

            ComposerFragment composerFragment = mComposerFragment.get();
            // Nothing is applied when the fragment has been collected.
            if(bitmap != null && composerFragment != null)
            {
                composerFragment.setPublishMode(true);
                composerFragment.composerPreviewFL.setAspectRatio((float) DisplayUtils.getReducedAspectRatio(width, height));
                composerFragment.previewThumbnail.setImageBitmap(bitmap);
                float aspectRatio = DisplayUtils.getAspectFactor(widthRatio, heightRatio);
                // Width 0 with the aspect factor as weight lets the LinearLayout parent size the
                // preview by its ratio.
                composerFragment.composerPreviewFL.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, aspectRatio));
                composerFragment.showPreviewThumbnailTask = null;

                composerFragment.previewPlayIcon.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);

                // The fragment's file fields get their final values only here, after the preview
                // succeeded.
                composerFragment.fileHeight = height;
                composerFragment.fileWidth = width;
                composerFragment.fileBitmap = bitmap;
                composerFragment.remoteUrl = remoteUrl;
            }
            else if(decodeFailed && composerFragment != null && composerFragment.file == file)
            {
                composerFragment.nullifyFile();
            }
        }
    }

    private void setHashTagViewsVisibility(int visibility)
    {
        hashtagDivider1.setVisibility(visibility);
        hashtagDivider2.setVisibility(visibility);
        hashtagRecyclerView.setVisibility(visibility);
        // Tells the scroll view whether the strip is showing, together with the two dividers and
        // the list.
        composerRootView.setHashTagsViewEnabled(visibility == View.VISIBLE);
    }

    public void setOptimistPostCallback(OptimistPostCallback optimistPostCallback)
    {
        // Applied when a sticker or GIF plugin is opened and on every forum request, so it must be
        // set before those happen.
        this.optimistPostCallback = optimistPostCallback;
    }
}
