/*
 * Renders one live-chat row, either a chat message or a posted content item, as an abstract
 * RecyclerView holder that serves as the view for a ContentItemPresenter. The constructor only
 * finds views and applies the chat-feed screen's fonts and colours. The presenter, tracking and
 * user-info delegate are assigned elsewhere, and the presenter is used without a null check. The
 * initialize and setContent calls pass data, plus a ForumItemView, to the presenter; the public
 * setters here are the ForumItemView methods that fill the avatar, message, likes, reply and retry
 * controls and size the bubble with layout weights. Click handlers built here send votes, open
 * profiles, launch the pay gate or content viewer, and forward retry, delete, reply and long-click
 * events to listeners the owner registers.
 */
package com.daltaro.adapters.viewholders.livechat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.BooleanStore;
import com.daltaro.DisplayUtils;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.ContentLauncher;
import com.daltaro.activities.ProfileWrapperActivity;
import com.daltaro.adapters.forumadapter.ParentIdHolder;
import com.daltaro.adapters.forumadapter.SourceContextHolder;
import com.daltaro.vip.VipGate;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Screen;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.ContentReference;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumMedia;
import com.daltaro.model.festival.ForumUser;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.mvp.view.ForumItemView;
import com.daltaro.net.VoteContentRequest;
import com.daltaro.presenters.ContentItemPresenter;
import com.daltaro.utils.AvatarRenderer;
import com.daltaro.utils.HashtagMentionLinker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * This holder takes care of presentation and events for the following types of user events:
 * Content item (Message/Content)
 * Chat item (Message/Content)
 */
public abstract class ChatViewHolder extends RecyclerView.ViewHolder implements ForumItemView
{

    // Constants
    private static final float WEIGHT_CONTAINER_PARENT_SUM = 0.87f;
    /**
     * Half the screen width is the target width for picking a media asset when no optimistic
     * preview is used to size the bubble.
     */
    public static final float MIN_CONTENT_SCREEN_PERCENTAGE = 0.5f;

    // Views
    protected TextView messageTextView;

    // ImageViews
    private CircleImageView avatar;
    /**
     * The reply button may be missing from a row layout, so each use checks it for null.
     */
    private ImageView replyButton;
    private ImageView likesImageView;
    protected ImageView gradientView;

    // TextViews
    private TextView likesLabel;

    //Views
    protected View longClickView;
    private View weightContainer;
    /**
     * May be absent from a layout; setWeight only resizes it when present.
     */
    private View paddingContainer;
    private View likesContainer;
    /**
     * Both retry views may be absent and are null-checked at every use.
     */
    private View retryButton;
    private View retryButtonCaptionPadding;

    /**
     * Only looked up here; assigned for subclasses to use.
     */
    protected View gradientLabelContainer;

    // Integers
    private int messageLinkColor;

    // Custom classes
    private LongClickViewHolderListener longClickViewHolderListener;
    protected Tracking tracking;
    protected OtherUserInfoDelegate otherUserInfoDelegate;
    protected ContentItemPresenter chatViewHolderPresenter;
    /**
     * The retry and delete listeners are invoked from the dialog buttons without null checks and
     * must be registered before the retry button is shown.
     */
    private RetryButtonClickListener retryButtonClickListener;
    private DeleteButtonClickListener deleteButtonClickListener;

    // Constructor
    public ChatViewHolder(View view)
    {
        super(view);

        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        weightContainer = view.findViewById(R.id.weight_container);
        // The whole row, not just the bubble, receives long presses.
        longClickView = view;
        paddingContainer = view.findViewById(R.id.padding_container);
        replyButton = (ImageView) view.findViewById(R.id.reply_button);
        retryButton = view.findViewById(R.id.post_failed);
        retryButtonCaptionPadding = view.findViewById(R.id.post_failed_padding);

        messageTextView = (TextView) view.findViewById(R.id.text);

        likesContainer = view.findViewById(R.id.like_instream_container);
        likesImageView = (ImageView) view.findViewById(R.id.like_icon);
        likesLabel = (TextView) view.findViewById(R.id.number_likes);
        // Screen configuration is fetched once per holder, so style changes apply only to holders
        // created afterwards.
        Screen.ChatFeedScreen chatFeedScreen = ComponentFacade.getMainForumScreen().getChatFeed();
        UIFactory.applyFontAndColor(likesLabel, chatFeedScreen.getFontTimeStamp(), chatFeedScreen.getColorUpvoteCountText());

        messageLinkColor = chatFeedScreen.getColorMessageLink();

        int messageBubbleColor = chatFeedScreen.getColorMessageBubble();
        int messageBorderColor = chatFeedScreen.getColorMessageBorder();
        int messageTextColor = chatFeedScreen.getColorMessageText();
        // The bubble background combines the fill and border colours into one drawable.
        Drawable messageTextBackground = DisplayUtils.createBorderedDrawable(messageBubbleColor, messageBorderColor);

        messageTextView.setBackground(messageTextBackground);
        UIFactory.applyFontAndColor(messageTextView, chatFeedScreen.getFontMessage(), messageTextColor);

        // Gradient views are only found here; subclasses decide how to show them.
        gradientView = (ImageView) view.findViewById(R.id.gradient);
        gradientLabelContainer = view.findViewById(R.id.vip_label_container);
    }

    /**
     * The presenter receives the interface passed in, which need not be this holder.
     */
    @Override
    public void initializeForumContent(ForumItemView contentItemInterface,
                                           ViewedContent viewedContent,
                                           ForumContentRetry forumContentRetry)
    {
        chatViewHolderPresenter.bindContent(contentItemInterface, viewedContent, forumContentRetry);
    }

    @Override
    public void initializeForumChat(ForumItemView chatItemInterface, ForumChat forumChat)
    {
        chatViewHolderPresenter.bindChat(chatItemInterface, forumChat);
    }

    @Override
    public void setRetryButtonClickListener(RetryButtonClickListener retryButtonClickListener)
    {
        this.retryButtonClickListener = retryButtonClickListener;
    }

    @Override
    public void setDeleteButtonClickListener(DeleteButtonClickListener deleteButtonClickListener)
    {
        this.deleteButtonClickListener = deleteButtonClickListener;
    }

    @Override
    public Tracking getTracking()
    {
        return tracking;
    }

    public OtherUserInfoDelegate getOtherUserInfoDelegate()
    {
        return otherUserInfoDelegate;
    }

    /**
     * Final so subclasses keep this chat-only path, which uses the default asset and a drawable
     * placeholder, unlike setAvatar's generated glyph. The user is read without a null check here.
     */
    @Override
    public final void setAvatarAndWeight(ForumChat forumChat)
    {
        ForumUser user = forumChat.getUser();
        Asset defaultAsset = DisplayUtils.getDefaultAsset(FestivalComponentFacade.getAssets(user));
        // A null asset leaves the URL null, which the empty check below turns into the placeholder
        // image.
        String avatarUrl = null;
        if(defaultAsset != null)
        {
            avatarUrl = defaultAsset.getImageUrl();
        }

        if(!StringUtils.isEmpty(avatarUrl) && (forumChat.isOwnContent() || !StringUtils.isValidUrl(avatarUrl)))
        {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatarUrl, avatar);
        }
        else
        {
            avatar.setImageResource(R.drawable.e_toolbar_profile);
        }

        setAvatarClickListener(avatar, user.toFestivalUser());

        ForumMedia image = forumChat.getMedia();
        // Without media the ratio helper receives -1, -1 instead of real dimensions.
        float weight = (image != null) ?
                ForumMedia.getPercentageForRatio(image.getAspectRatioWidth(), image.getAspectRatioHeight()) :
                ForumMedia.getPercentageForRatio(-1, -1);

        setWeight(weight);
        // Elevation is applied after setWeight replaces the container's layout params.
        ViewCompat.setElevation(weightContainer, UIFactory.contentElevation);
    }

    /**
     * A new listener is set on each bind so the dialog acts on the item currently shown by this
     * recycled row.
     */
    @Override
    public void setPostRetryButton(final ViewedContent viewedContent)
    {
        if(null != retryButton)
        {
            retryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showRetryAlertDialog(view.getContext(), viewedContent);
                }
            });
            retryButton.setVisibility(View.VISIBLE);

            if(null != retryButtonCaptionPadding)
            {
                // INVISIBLE rather than GONE, so the padding still takes its space while the retry
                // button shows.
                retryButtonCaptionPadding.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Offers retry, delete or cancel. The dialog is not cancelable, so back or outside taps cannot
     * dismiss it; only cancel closes it without action.
     */
    private void showRetryAlertDialog(Context context, final ViewedContent viewedContent)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.post_error));
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                retryButtonClickListener.onRetryButtonClicked(viewedContent);
            }
        });
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteButtonClickListener.onDeleteButtonClicked(viewedContent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void hideRetryButton()
    {
        if(null != retryButton)
        {
            retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideRetryButtonCaptionPadding()
    {
        if(null != retryButtonCaptionPadding)
        {
            // GONE removes the padding's space entirely, unlike the INVISIBLE state set with the
            // retry button.
            retryButtonCaptionPadding.setVisibility(View.GONE);
        }
    }

    /**
     * The listener holds the presenter weakly, so a tap after the presenter is collected does
     * nothing.
     */
    @Override
    public void setReplyButtonOnClickListener(ViewedContent viewedContent)
    {
        if (null != replyButton)
        {
            replyButton.setOnClickListener(new ContentReplyClickListener(viewedContent, chatViewHolderPresenter));
        }
    }

    @Override
    public void setReplyButtonOnClickListener(ForumChat forumChat)
    {
        if (null != replyButton)
        {
            replyButton.setOnClickListener(new ChatReplyClickListener(forumChat, chatViewHolderPresenter));
        }
    }

    @Override
    public void showReplyButton()
    {
        if(null != replyButton)
        {
            replyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToast(int strResource)
    {
        Toast.makeText(itemView.getContext(), strResource, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parent id and source context come from static holders, read at the moment the gate is
     * launched.
     */
    @Override
    public void launchPayGate(ContentReference contentReference)
    {
        VipGate.launchVipPayGate(itemView.getContext(), 1, contentReference, ParentIdHolder.get(), SourceContextHolder.get());
    }

    @Override
    public void startCinemaActivity(ViewedContent viewedContent, String parentId, String sourceContext)
    {
        ContentLauncher.launch(getContext(), viewedContent, parentId, sourceContext);
    }

    @Override
    public void hideReplyButton()
    {
        if(null != replyButton)
        {
            replyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Empty by default; subclasses may override to release resources when the row detaches.
     */
    @Override
    public void onViewDetached(Activity activity) {}

    /*******************************************************
                    COMPONENT SETTERS
     *******************************************************/

    @Override
    public final void setAvatar(ForumChat chat)
    {
        ForumUser user = chat.getUser();
        if(null == user)
        {
            return;
        }

        // The same width both selects the closest asset and sizes the generated glyph bitmap.
        int width = UIFactory.avatarSize;
        Asset asset = DisplayUtils.selectAssetForWidth(width, FestivalComponentFacade.getAssets(user));
        String userAvatarUrl = null;
        if (asset != null)
        {
            userAvatarUrl = asset.getImageUrl();
        }
        if(!StringUtils.isEmpty(userAvatarUrl) && (chat.isOwnContent() || !StringUtils.isValidUrl(userAvatarUrl)))
        {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userAvatarUrl, avatar);
        }
        else
        {
            // No usable image, so a generated avatar is shown instead
            Bitmap glyphBitmap = AvatarRenderer.createAvatar(getContext(), user.getName(), UIFactory.avatarBackgroundColor, width);
            avatar.setImageBitmap(glyphBitmap);
        }

        setAvatarClickListener(avatar, user.toFestivalUser());
    }

    /**
     * Same flow as the chat version, but the content's User is used directly instead of being
     * converted.
     */
    @Override
    public final void setAvatar(ViewedContent viewedContent)
    {
        User user = viewedContent.getAuthor();
        if(null == user)
        {
            return;
        }

        int width = UIFactory.avatarSize;
        Asset asset = DisplayUtils.selectAssetForWidth(width, FestivalComponentFacade.getAssets(user));
        String userAvatarUrl = null;
        if (asset != null)
        {
            userAvatarUrl = asset.getImageUrl();
        }

        if(!StringUtils.isEmpty(userAvatarUrl) && (viewedContent.isOwnContent() || !StringUtils.isValidUrl(userAvatarUrl)))
        {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userAvatarUrl, avatar);
        }
        else
        {
            // No usable image, so a generated avatar is shown instead
            Bitmap glyphBitmap = AvatarRenderer.createAvatar(getContext(), user.getName(), UIFactory.avatarBackgroundColor, width);
            avatar.setImageBitmap(glyphBitmap);
        }

        setAvatarClickListener(avatar, user);
    }

    /**
     * VIP status is shown only through the avatar's border colour.
     */
    @Override
    public void markUserVip()
    {
        avatar.setBorderColor(ContextCompat.getColor(avatar.getContext(), R.color.creator_green));
    }

    @Override
    public void markUserNonVip()
    {
        avatar.setBorderColor(ContextCompat.getColor(avatar.getContext(), R.color.pto_black));
    }

    /**
     * A selected heart implies at least one like, so a count of 0 is displayed as 1.
     */
    @Override
    public void enableLikesHeartSelected(int totalLikes, String contentId, String roomId)
    {
        likesContainer.setVisibility(View.VISIBLE);

        // The flag passed here is only a fallback; the click handler reads the stored state first.
        likesContainer.setOnClickListener(new VoteClickListener(
                        chatViewHolderPresenter.getToggleListener(), contentId, roomId, true));
        likesImageView.setImageResource(R.drawable.heart_selected);

        int likes = Math.max(totalLikes, 1);
        likesLabel.setText(StringUtils.formatCount(likes));
    }

    /**
     * A count of 0 or below shows an empty label instead of a number.
     */
    @Override
    public void enableLikesHeartDeselected(int totalLikes, String contentId, String roomId)
    {
        likesContainer.setVisibility(View.VISIBLE);

        likesContainer.setOnClickListener(new VoteClickListener(
                        chatViewHolderPresenter.getToggleListener(), contentId, roomId, false));
        likesImageView.setImageResource(R.drawable.heart_deselected);

        String likesText = (totalLikes > 0) ? StringUtils.formatCount(totalLikes) : "";
        likesLabel.setText(likesText);
    }

    @Override
    public void disableLikes()
    {
        // INVISIBLE keeps the likes area's space so the row layout does not shift.
        likesContainer.setVisibility(View.INVISIBLE);
    }

    /*******************************************************
                    COMPONENT SETTERS IMPLEMENTATION
     *******************************************************/

    @Override
    public void disableLongClick()
    {
        // Clearing the listener keeps a recycled row from reusing an earlier item's long-press
        // handler.
        longClickView.setOnLongClickListener(null);
    }

    @Override
    public void enableLongClick(final ViewedContent viewedContent)
    {
        longClickView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                longClickViewHolderListener.onBubbleLongClicked(viewedContent);
                // Returning true consumes the press so no normal click follows it.
                return true;
            }
        });
    }

    /**
     * Calculate weight based on the media attached to the content.
     *
     * @param viewedContent The content containing the media.
     */
    @Override
    public void setWeight(ViewedContent viewedContent)
    {
        float weight = 0.67f;

        Content content = viewedContent.getContent();
        String type = content.getType();
        int[] ratio;

        switch(type)
        {
            case "video":
            case "gif":
            case "image":
                Preview preview = FestivalComponentFacade.getPreview(content);
                // An optimistic preview supplies its own width and height, so no asset lookup is
                // needed.
                if(null != preview && isOptimisticPreviewType(content))
                {
                    Integer optimisticWidth = preview.getOptimisticWidth();
                    Integer optimisticHeight = preview.getOptimisticHeight();
                    ratio = DisplayUtils.getNearestAspectRatio(optimisticWidth, optimisticHeight);
                }
                else
                {
                    // Otherwise the asset closest to half the screen width sets the ratio; with no
                    // asset the bubble is treated as square, 1:1.
                    Asset asset = DisplayUtils.selectAssetForWidth(
                            DisplayUtils.percentOfScreenWidth(MIN_CONTENT_SCREEN_PERCENTAGE),
                            FestivalComponentFacade.getAssets(viewedContent));
                    if (null == asset)
                    {
                        ratio = new int[] {1,1};
                    }
                    else
                    {
                        ratio = DisplayUtils.getNearestAspectRatio(asset.getWidth(), asset.getHeight());
                    }
                }

                // The factor for the nearest standard ratio becomes the content container's
                // weight.
                weight = DisplayUtils.getAspectFactor(ratio[0], ratio[1]);
                break;
            case "poll":
                // Do nothing.
                break;
            case "text":
                // Do nothing.
                break;
            case "link":
                // Do nothing;
                break;
        }

        setWeight(weight);
        ViewCompat.setElevation(weightContainer, UIFactory.contentElevation);
    }

    @Override
    public void setContent(ViewedContent viewedContent)
    {
        // This holder is passed as the view that receives the bound message.
        chatViewHolderPresenter.bindMessage(this, viewedContent);
    }

    @Override
    public void setMessage(String string)
    {
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(string);
    }

    @Override
    public void createLinks(Map<String, String> hashTagsMap)
    {
        // Hashtag and mention spans are added to the text already set, in the colour read at
        // construction.
        HashtagMentionLinker.linkify(messageTextView, hashTagsMap, messageLinkColor);
    }

    @Override
    public void clearMessage()
    {
        // Both hidden and emptied, so a recycled row shows no previous message.
        messageTextView.setVisibility(View.GONE);
        messageTextView.setText("");
    }

    /*******************************************************
                    HELPER METHODS
     *******************************************************/

    private boolean isOptimisticPreviewType(Content content)
    {
        // Compared ignoring case; a null preview type gives false.
        String previewType = FestivalComponentFacade.getPreviewType(content);
        return "optimistic".equalsIgnoreCase(previewType);
    }

    /**
     * Adds listener to view which opens the user's profile on click
     *
     * @param view view that receives the click listener
     */
    private void setAvatarClickListener(ImageView view, final User user)
    {
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startProfileActivity((Activity) getContext(), user);
            }
        });
    }

    /**
     * Set weight (size) of container content
     *
     * @param weight percentage of container width
     */
    private void setWeight(float weight)
    {

        if(null != paddingContainer)
        {
            paddingContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    WEIGHT_CONTAINER_PARENT_SUM - weight));
        }

        weightContainer.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                weight));

        // Invalidation redraws the container after its layout params are replaced.
        weightContainer.invalidate();
    }

    /*******************************************************
                    LISTENERS AND HELPER CLASSES
     *******************************************************/

    /**
     * Interface for long click listener for bubbles
     */
    public interface LongClickViewHolderListener
    {
        void onBubbleLongClicked(ViewedContent viewedContent);
    }

    public void setLongClickViewHolderListener(LongClickViewHolderListener longClickViewHolderListener)
    {
        this.longClickViewHolderListener = longClickViewHolderListener;
    }

    /**
     * Interface for when the reply button is click
     */
    public interface ReplyButtonClickListener
    {
        void onReplyButtonClicked(ViewedContent viewedContent);
        void onReplyButtonClicked(ForumChat forumChat);
    }

    public interface RetryButtonClickListener
    {
        void onRetryButtonClicked(ViewedContent viewedContent);
    }

    public interface DeleteButtonClickListener
    {
        void onDeleteButtonClicked(ViewedContent viewedContent);
    }

    /**
     * Sends the opposite of the user's current like state. That state is read from BooleanStore by
     * content id, falling back to the flag captured when the heart was drawn; the presenter's
     * toggle listener is then told the new value.
     */
    private static class VoteClickListener implements View.OnClickListener
    {
        private final ContentItemPresenter.ToggleListener voteCallback;
        private final String contentId;
        private final String roomId;
        private boolean isCurrentlyLiking;

        private VoteClickListener(ContentItemPresenter.ToggleListener callback, String contentId, String roomId,
                                  boolean isCurrentlyLiking)
        {
            this.voteCallback = callback;
            this.contentId = contentId;
            this.roomId = roomId;
            this.isCurrentlyLiking = isCurrentlyLiking;
        }

        @Override
        public void onClick(View v)
        {
            // The value we're going to send to the server is the opposite of the current state of the user
            boolean shouldLike = !BooleanStore.getInstance().getBoolean(contentId, isCurrentlyLiking);
            // The source context is read at click time, not when the listener was built.
            String contextSource = SourceContextHolder.get();
            VoteContentRequest.sendVoteContentRequest(contentId, contextSource, roomId, shouldLike);
            voteCallback.notifyLike(contentId, shouldLike);
        }
    }

    /**
     * Holds the presenter through a WeakReference so a listener on a view does not keep the
     * presenter reachable.
     */
    private static class ChatReplyClickListener implements View.OnClickListener
    {
        private WeakReference<ContentItemPresenter> presenterRef;
        private ForumChat forumChat;

        private ChatReplyClickListener(ForumChat forumChat, ContentItemPresenter presenter)
        {
            this.presenterRef = new WeakReference<>(presenter);
            this.forumChat = forumChat;
        }

        @Override
        public void onClick(View v)
        {
            ContentItemPresenter presenter = presenterRef.get();
            if(null != presenter)
            {
                presenter.onReplyButtonClicked(forumChat);
            }
        }
    }

    private static class ContentReplyClickListener implements View.OnClickListener
    {
        private WeakReference<ContentItemPresenter> presenterRef;
        private ViewedContent viewedContent;

        private ContentReplyClickListener(ViewedContent viewedContent, ContentItemPresenter presenter)
        {
            this.presenterRef = new WeakReference<>(presenter);
            this.viewedContent = viewedContent;
        }

        @Override
        public void onClick(View v)
        {
            ContentItemPresenter presenter = presenterRef.get();
            if(null != presenter)
            {
                presenter.onReplyButtonClicked(viewedContent);
            }
        }
    }

    public Context getContext()
    {
        // The context is taken from the row view, so it matches the context the layout was
        // inflated with.
        return itemView.getContext();
    }

    private void startProfileActivity(Activity context, User user)
    {
        // Every profile opened from an avatar passes the "side_nav" label and a true flag,
        // whatever screen the row is on.
        ProfileWrapperActivity.startProfileWrapperActivity(user, "side_nav", context, true);
    }

}
