/*
 * Models one content item deserialized from JSON, with a content category, permission bits,
 * counts, users, nodes and nested stream items. Its main logic, getCategoryType, turns the
 * Category enum, the isGifStyle flag and streamContentType into one of the int type codes, and
 * getAction maps that code to a Screen2 target. updateSequence refreshes an existing instance in
 * place from a newer copy, while liked and unliked keep the liked flag and the like count in
 * SequenceCounts changing together. The id, name and streamId fields come from AbstractSequence
 * and are read here directly.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.Screen2;
import com.daltaro.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

@Deprecated
public class Sequence extends AbstractSequence {
    private static final long serialVersionUID = 8299576722662040005L;

    /**
     * Int type codes produced by getCategoryType and tested in getAction; they must stay distinct
     * because callers switch on them.
     */
    public static final int VIDEO = 0;
    public static final int GIF = 1;
    public static final int IMAGE = 2;
    public static final int POLL = 3;
    public static final int QUOTE = 4;
    public static final int MEME = 5;
    public static final int STREAM = 6;
    public static final int ANNOUNCEMENT = 7;
    public static final int TEXT = 8;
    public static final int UNKNOWN = 10;
    public static final int ITEM_TYPE_FOOTER = 11;
    public static final int HEADER = 12;

    /**
     * getCategoryType returns none of the shelf codes here, nor ITEM_TYPE_FOOTER or HEADER.
     */
    public static final int SHELF_MARQUEE = 13;
    public static final int SHELF_TRENDING_HASHTAG = 14;
    public static final int SHELF_TRENDING_USER = 15;
    public static final int SHELF_TRENDING_TOPIC = 16;
    public static final int SHELF_FEATURED_COLLECTION = 17;

    /**
     * Bit flags for the permissions int: each is a distinct power of two, so several combine with
     * | and are tested with &. For example 0x0C holds PERMISSION_VOTE_COUNTS and
     * PERMISSION_COMMENTS together.
     */
    public static final int PERMISSION_DELETE =         0x00000001;
    public static final int PERMISSION_REMIX =          0x00000002;
    public static final int PERMISSION_VOTE_COUNTS =    0x00000004;
    public static final int PERMISSION_COMMENTS =       0x00000008;
    public static final int PERMISSION_REPOSTS =        0x00000010;
    public static final int PERMISSION_COMMENT_EDIT =   0x00000020;
    public static final int PERMISSION_COMMENT_DELETE = 0x00000040;
    public static final int PERMISSION_SEQUENCE_FLAG =  0x00000080;
    public static final int PERMISSION_GIF =            0x00000100;
    public static final int PERMISSION_MEME =           0x00000200;
    public static final int PERMISSION_QUOTE =          0x00000400;
    public static final int PERMISSION_COMMENT_ADD_GIF =  0x00000800;

    @JsonProperty("ad_break")
    private AdBreak adBreak;

    private Category category;

    /**
     * Boxed so that a missing count stays null; getCount turns that null into 0.
     */
    private Integer count;

    @JsonProperty("created_by")
    private String createdBy;

    private String description;

    @JsonProperty("display_order")
    private int displayOrder;

    @JsonProperty("entry_label")
    private String entryLabel;

    @JsonProperty("expires_at")
    private Date expiresAt;

    @JsonProperty("has_reposted")
    private boolean hasReposted;

    @JsonProperty("is_featured")
    private boolean isFeatured;

    @JsonProperty("is_gif_style")
    private boolean isGifStyle;

    /**
     * Whether the current user likes this item, read from am_liking and then changed locally by
     * liked and unliked.
     */
    @JsonProperty("am_liking")
    private boolean liked;

    @JsonProperty("name_embedded_in_content")
    private boolean nameEmbeddedInContent;

    private List<Node> nodes;

    @JsonProperty("parent_user")
    private com.daltaro.model.festival.User parentUser;

    @JsonProperty("parent_user_id")
    private String parentUserId;

    /**
     * Bit set of PERMISSION_ flags; 0 when the key is absent.
     */
    private int permissions;

    private Preview preview;

    @JsonProperty("released_at")
    private Date releasedAt;

    @JsonProperty("sequence_counts")
    private SequenceCounts sequenceCounts;

    private String status;

    @JsonProperty("stream_content_type")
    private StreamContentType streamContentType;

    /**
     * Nested items of this same class, so a stream can hold further sequences, each parsed with
     * the same mapping.
     */
    @JsonProperty("stream_items")
    private List<Sequence> streamItems;

    private Tracking tracking;

    @JsonProperty("trending_topic_name")
    private String trendingTopicName;

    @JsonProperty("ugc_post_allowed")
    private boolean ugcPostAllowed;

    private com.daltaro.model.festival.User user;

    @JsonProperty("is_remix")
    private boolean isRemix;

    @JsonProperty("is_repost")
    private boolean isRepost;

    /**
     * Source-only marker for int values meant to be one of the type codes above; it makes no
     * runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SequenceType { }

    /**
     * Copies the other sequence into this one field by field, so an object already held elsewhere
     * shows the new data without being replaced. Lists and objects such as nodes and preview are
     * shared by reference, not copied. liked, isGifStyle, trendingTopicName and ugcPostAllowed are
     * not copied and keep their current values. A null argument throws NullPointerException.
     */
    public void updateSequence(Sequence sequence) {
        adBreak = sequence.adBreak;
        category = sequence.category;
        count = sequence.count;
        createdBy = sequence.createdBy;
        description = sequence.description;
        displayOrder = sequence.displayOrder;
        entryLabel = sequence.entryLabel;
        expiresAt = sequence.expiresAt;
        hasReposted = sequence.hasReposted;
        id = sequence.id;
        isFeatured = sequence.isFeatured;
        isRemix = sequence.isRemix;
        isRepost = sequence.isRepost;
        name = sequence.name;
        nameEmbeddedInContent = sequence.nameEmbeddedInContent;
        nodes = sequence.nodes;
        permissions = sequence.permissions;
        preview = sequence.preview;
        releasedAt = sequence.releasedAt;
        sequenceCounts = sequence.sequenceCounts;
        status = sequence.status;
        streamContentType = sequence.streamContentType;
        streamItems = sequence.streamItems;
        tracking = sequence.tracking;

        // The three user fields are overwritten only when the newer copy has them, so an update
        // carrying no user keeps the user already attached.
        if (sequence.parentUser != null) {
            parentUser = sequence.parentUser;
        }

        if (sequence.parentUserId != null) {
            parentUserId = sequence.parentUserId;
        }

        if (sequence.user != null) {
            user = sequence.user;
        }
    }

    public AdBreak getAdBreak() {
        return adBreak;
    }

    public int getCount() {
        // Null-guarded unboxing: a missing count gives 0, and a count of 5 gives 5.
        return count == null ? 0 : count;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrendingTopicName() {
        return trendingTopicName;
    }

    public void setTrendingTopicName(String trendingTopicName) {
        this.trendingTopicName = trendingTopicName;
    }

    public String getDescription() {
        return description;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    /**
     * Static so that it can test any permission int, not only this object's: 0x0C & 0x08 is 0x08,
     * giving true, while 0x04 & 0x08 is 0, giving false.
     */
    public static boolean hasCommentPermissions(int permissions) {
        return ((permissions & PERMISSION_COMMENTS) != 0);
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    public String getStatus() {
        return status;
    }

    public Category getCategory() {
        return category;
    }

    public boolean getNameEmbeddedInContent() {
        return nameEmbeddedInContent;
    }

    public boolean isRemix()
    {
        return isRemix;
    }

    public boolean isRepost()
    {
        return isRepost;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public boolean hasReposted() {
        return hasReposted;
    }

    public void setHasReposted(boolean hasReposted) {
        this.hasReposted = hasReposted;
    }

    public Date getReleasedAt() {
        return releasedAt;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public SequenceCounts getSequenceCounts() {
        return sequenceCounts;
    }

    public void setSequenceCounts(SequenceCounts sequenceCounts) {
        this.sequenceCounts = sequenceCounts;
    }

    public String getParentUserId() {
        return parentUserId;
    }

    public com.daltaro.model.festival.User getUser() {
        return user;
    }

    public void setUser(com.daltaro.model.festival.User user) {
        this.user = user;
    }

    public com.daltaro.model.festival.User getParentUser() {
        return parentUser;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public StreamContentType getStreamContentType() {
        return streamContentType;
    }

    public List<Sequence> getStreamItems() {
        return streamItems;
    }

    public boolean isUgcPostAllowed() {
        return ugcPostAllowed;
    }

    public String getEntryLabel() {
        return entryLabel;
    }

    /**
     * Returns Screen2.ANNOUNCEMENT_VIEW only when getCategoryType gives ANNOUNCEMENT, which only
     * the owner_announcement category produces; every other type gives null, so callers must
     * handle null.
     */
    @Deprecated
    public Screen2 getAction() {
        Screen2 action = null;

        switch (getCategoryType()) {
            case Sequence.ANNOUNCEMENT:
                action = Screen2.ANNOUNCEMENT_VIEW;
                break;
            default:
                break;
        }

        return action;
    }

    /**
     * Starts from STREAM and narrows by category: each listed video, meme, image, poll, secret,
     * announcement, text or stream category maps to one code, and any other category gives
     * UNKNOWN. Without a category the result stays STREAM when streamContentType is set and
     * becomes UNKNOWN when it is null. Example: ugc_video with isGifStyle true gives GIF (1), and
     * with false gives VIDEO (0).
     */
    public int getCategoryType() {
        int categoryType = STREAM;

        if (category != null) {
            switch (category) {
                case ugc_video:
                case owner_video:
                case owner_video_remix:
                case owner_video_repost:
                case ugc_video_remix:
                case ugc_video_repost:
                    categoryType = isGifStyle() ? GIF : VIDEO;
                    break;

                case ugc_image_meme:
                case owner_image_meme:
                case owner_meme_repost:
                case ugc_meme_repost:
                case owner_meme_secret:
                case ugc_meme_secret:
                    categoryType = MEME;
                    break;

                case ugc_image:
                case owner_image:
                case owner_image_repost:
                case ugc_image_repost:
                    categoryType = IMAGE;
                    break;

                case ugc_poll:
                case owner_poll:
                    categoryType = POLL;
                    break;

                // The image and repost secret categories map to QUOTE, while the meme secret
                // categories above map to MEME.
                case ugc_image_secret:
                case ugc_secret_repost:
                case owner_secret_repost:
                case owner_image_secret:
                    categoryType = QUOTE;
                    break;

                case owner_announcement:
                    categoryType = ANNOUNCEMENT;
                    break;

                case ugc_text:
                case owner_text:
                    categoryType = TEXT;
                    break;

                case stream:
                    categoryType = STREAM;
                    break;

                default:
                    categoryType = UNKNOWN;
                    break;
            }

        } else {
            if (streamContentType == null) {
                categoryType = UNKNOWN;
            }
        }

        return categoryType;
    }

    /**
     * Looks only at the first asset: an empty list, as judged by StringUtils.isEmpty, or a null
     * first element gives false. Otherwise the result is true only when that asset uses remote
     * playback and its remote source equals "youtube"; the && skips getRemoteSource when remote
     * playback is off.
     */
    private boolean isYouTubeVideoPage(List<Asset> list) {
        if (StringUtils.isEmpty(list) || list.get(0) == null) {
            return false;
        }

        Asset firstAsset = list.get(0);

        boolean isYouTubeRemotePlayActivated = firstAsset.isRemotePlayback() && firstAsset.getRemoteSource().equals("youtube");

        return isYouTubeRemotePlayActivated;
    }

    @Override
    public String toString() {
        return "Sequence{" +
                "count=" + count +
                ", id='" + id + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", name='" + name + '\'' +
                ", trendingTopicName ='" + trendingTopicName + '\'' +
                ", description='" + description + '\'' +
                ", permissions=" + permissions +
                ", preview=" + preview +
                ", status='" + status + '\'' +
                ", category=" + category +
                ", nameEmbeddedInContent=" + nameEmbeddedInContent +
                ", isRemix=" + isRemix +
                ", isRepost=" + isRepost +
                ", hasReposted=" + hasReposted +
                ", isFeatured=" + isFeatured +
                ", releasedAt=" + releasedAt +
                ", displayOrder=" + displayOrder +
                ", expiresAt=" + expiresAt +
                ", sequenceCounts=" + sequenceCounts +
                ", parentUserId='" + parentUserId + '\'' +
                ", user=" + user +
                ", parentUser=" + parentUser +
                ", tracking=" + tracking +
                ", nodes=" + nodes +
                ", streamContentType=" + streamContentType +
                ", adBreak=" + adBreak +
                ", streamItems=" + streamItems +
                ", streamId=" + streamId +
                ", ugcPostAllowed=" + ugcPostAllowed +
                ", entryLabel=" + entryLabel +
                ", isGifStyle=" + isGifStyle +
                '}';
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * The guard makes a repeated call do nothing, so incrementLikeCount runs once per change from
     * not liked to liked; sequenceCounts must be non-null when that change happens.
     */
    public void liked() {
        if (!liked) {
            liked = true;
            sequenceCounts.incrementLikeCount();
        }
    }

    /**
     * Mirrors liked: decrementLikeCount runs only on a change from liked to not liked, and a
     * repeated call does nothing.
     */
    public void unliked() {
        if (liked) {
            liked = false;
            sequenceCounts.decrementLikeCount();
        }
    }

    public boolean isGifStyle() {
        return isGifStyle;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
