/*
 * Holds the playable part of a content item: its type, a remix flag and two asset lists mapped
 * from the JSON keys video_assets and remote_assets. The getFirst helpers give callers the first
 * entry of either list, or null when it is missing or empty.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.StringUtils;
import com.daltaro.model.Entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Video extends Entity {

	private static final long serialVersionUID = 7512030105012264477L;

	/**
	 * ASSETS_REMOTE doubles as the JSON key of remoteAssets, and ASSETS_VIDEO has the same text as
	 * the key on videoAssets.
	 */
	public static final String ASSETS_REMOTE = "remote_assets";
	public static final String ASSETS_VIDEO = "video_assets";

	String type;

	@JsonProperty("is_remix")
	boolean isRemix;

	@JsonProperty("video_assets")
	private List<VideoAsset> videoAssets;

	@JsonProperty(ASSETS_REMOTE)
	List<RemoteAsset> remoteAssets;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public boolean isRemix() {
		return isRemix;
	}

	public void setRemix(boolean isRemix) {
		this.isRemix = isRemix;
	}

	public List<VideoAsset> getVideoAssets() {
		return videoAssets;
	}

	public void setVideoAssets(List<VideoAsset> videoAssets) {
		this.videoAssets = videoAssets;
	}

	public List<RemoteAsset> getRemoteAssets() {
		return remoteAssets;
	}

	/**
	 * A null list and an empty list both give null, so callers need only one check.
	 */
	public RemoteAsset getFirstRemoteAsset() {
		return remoteAssets == null || remoteAssets.isEmpty() ? null : remoteAssets.get(0);
	}

	public VideoAsset getFirstVideoAsset() {
		return StringUtils.isEmpty(videoAssets) ? null : videoAssets.get(0);
	}

	public void setRemoteAssets(List<RemoteAsset> remoteAssets) {
		this.remoteAssets = remoteAssets;
	}

	@Override
	public String toString() {
		return "Video{" +
				"type='" + type + '\'' +
				", isRemix=" + isRemix +
				", videoAssets=" + videoAssets +
				", remoteAssets=" + remoteAssets +
				'}';
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface VideoAssetType {
	}
}
