/*
 * Gson-mapped refresh notice naming a section, a content id and a start time. The MAIN_STAGE and
 * VIP_STAGE constants name the section values; the class exposes only getters.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumRefresh extends Entity {

	@Retention(RetentionPolicy.SOURCE)
	public @interface RefreshType {
	}

	public static final String MAIN_STAGE = "MAIN_STAGE";
	public static final String VIP_STAGE = "VIP_STAGE";

	private static final long serialVersionUID = -1353889296029841859L;

	/**
	 * RefreshType is kept only in source, so nothing checks that section equals MAIN_STAGE or
	 * VIP_STAGE.
	 */
	private String section;

	@SerializedName("content_id")
	private String contentId;

	@SerializedName("start_time")
	private long startTime;

	public String getSection() {
		return section;
	}

	public String getContentId() {
		return contentId;
    }

    public long getStartTime() {
		return startTime;
	}

	@Override
	public String toString() {
		return "ForumRefresh{"
				+ "section='" + section + '\''
				+ ", contentId='" + contentId + '\''
				+ ", startTime=" + startTime
				+ '}';
	}
}
