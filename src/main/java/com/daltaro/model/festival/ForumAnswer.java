/*
 * Gson-mapped answer notice linking a question content id to an answer content id, with a start
 * time; it is read-only through getters.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

public class ForumAnswer extends Entity {

	private static final long serialVersionUID = -6925375047226959179L;

	@SerializedName("question_content_id")
	private String questionContentId;

	@SerializedName("answer_content_id")
	private String answerContentId;

	/**
	 * Primitive long, so a missing "start_time" key leaves 0.
	 */
	@SerializedName("start_time")
	private long startTime;

	public String getQuestionContentId() {
		return questionContentId;
	}

	public String getAnswerContentId() {
		return answerContentId;
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	public String toString() {
		return "ForumAnswer{"
				+ "questionContentId='" + questionContentId + '\''
				+ ", answerContentId='" + answerContentId + '\''
				+ ", startTime=" + startTime
				+ '}';
	}
}
