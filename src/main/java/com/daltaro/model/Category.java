package com.daltaro.model;

/**
 * The category of a sequence, as the JSON names it; Sequence.getCategoryType reduces it to a
 * type code.
 */
public enum Category {
    ugc_video,
    owner_video,
    owner_video_remix,
    owner_video_repost,
    ugc_video_remix,
    ugc_video_repost,
    ugc_image_meme,
    owner_image_meme,
    owner_meme_repost,
    ugc_meme_repost,
    owner_meme_secret,
    ugc_meme_secret,
    ugc_image,
    owner_image,
    owner_image_repost,
    ugc_image_repost,
    ugc_poll,
    owner_poll,
    ugc_image_secret,
    ugc_secret_repost,
    owner_secret_repost,
    owner_image_secret,
    owner_announcement,
    ugc_text,
    owner_text,
    stream
}
