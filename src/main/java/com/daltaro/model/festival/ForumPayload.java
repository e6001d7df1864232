/*
 * One message in a forum stream, mapped by Gson: a type string, optional parts (chat, refresh,
 * clear-stage, creator answer, muted user id, error), the server time and a chat user count. The
 * DATA_TYPE constants name the type values and parallel those parts. Nothing here checks that type
 * agrees with the part that is filled.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumPayload extends Entity {

	public static final String DATA_TYPE_ANSWER = "CREATOR_ANSWER";
	public static final String DATA_TYPE_CHAT = "CHAT";
	public static final String DATA_TYPE_CLEAR = "CLEAR_STAGE";
	public static final String DATA_TYPE_ERROR = "ERROR";
	public static final String DATA_TYPE_REFRESH = "REFRESH";
	public static final String DATA_TYPE_MUTE = "MUTE";

	@Retention(RetentionPolicy.SOURCE)
	public @interface DataType {
	}

	private static final long serialVersionUID = -7334425815876218699L;

	private ForumChat chat;

	private String type;

	@SerializedName("server_time")
	private long serverTime;

	private ForumRefresh refresh;

	@SerializedName("clear_stage")
	private ForumClear clearStage;

	@SerializedName("creator_answer")
	private ForumAnswer creatorAnswer;

	@SerializedName("mute_user_id")
	private String muteUserId;

	private ForumError error;

	/**
	 * Read from "chat_users"; as a primitive it is 0 when the key is absent.
	 */
	@SerializedName("chat_users")
	private int chatUsersCount;

	public ForumChat getChat() {
		return chat;
	}

	public void setChat(final ForumChat chat) {
		this.chat = chat;
	}

	public long getServerTime() {
		return serverTime;
	}

	public ForumRefresh getRefresh() {
		return refresh;
	}

	public ForumClear getClearStage() {
		return clearStage;
	}

	public int getChatUsersCount() {
		return chatUsersCount;
	}

	public ForumError getError() {
		return error;
	}

	public String getType() {
		return type;
	}

	public void setType(@DataType final String type) {
		this.type = type;
	}

	public String getMuteUserId() {
		return muteUserId;
	}

	public void setMuteUserId(final String muteUserId) {
		this.muteUserId = muteUserId;
	}

	public ForumAnswer getCreatorAnswer() {
		return creatorAnswer;
	}

	@Override
	public String toString() {
		// clearStage is printed under the label "closeStage", so search logs for that text.
		return "ForumPayload{"
				+ "chat=" + chat
				+ ", type='" + type + '\''
				+ ", serverTime=" + serverTime
				+ ", refresh=" + refresh
				+ ", closeStage=" + clearStage
				+ ", creatorAnswer=" + creatorAnswer
				+ ", muteUserId='" + muteUserId + '\''
				+ ", error=" + error
				+ ", chatUsersCount=" + chatUsersCount
				+ '}';
	}
}
