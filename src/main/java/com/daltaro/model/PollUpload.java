/*
 * Holds the fields for uploading a two-answer poll and exposes them through plain getters and
 * setters; Jackson reads and writes the fields directly, so the annotated ones travel under
 * snake_case JSON names while name, question and description keep their field names.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@Deprecated
public class PollUpload extends Entity {

	/**
	 * Fixed version id for Java serialization; keep it unchanged while previously serialized
	 * instances must still be readable.
	 */
	private static final long serialVersionUID = -4008478057914207207L;

	// Poll info
	private String name;
	private String question;
	/**
	 * The annotation binds the JSON key "answer1_label" to this field; without it Jackson would
	 * expect "answer1Label", and the other annotated fields follow the same pattern.
	 */
	@JsonProperty("answer1_label")
	private String answer1Label;
	@JsonProperty("answer2_label")
	private String answer2Label;
	@JsonProperty("answer1_media")
	private String answer1Media;
	@JsonProperty("answer2_media")
	private String answer2Media;
	private String description;
	@JsonProperty("expires_at")
	private Date expiresAt;

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion( String question ) {
		this.question = question;
	}

	public String getAnswer1Label() {
		return answer1Label;
	}

	public void setAnswer1Label( String answer1label ) {
		this.answer1Label = answer1label;
	}

	public String getAnswer2Label() {
		return answer2Label;
	}

	public void setAnswer2Label( String answer2label ) {
		this.answer2Label = answer2label;
	}

	public String getAnswer1Media() {
		return answer1Media;
	}

	public void setAnswer1Media( String answer1media ) {
		this.answer1Media = answer1media;
	}

	public String getAnswer2Media() {
		return answer2Media;
	}

	public void setAnswer2Media( String answer2media ) {
		this.answer2Media = answer2media;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription( String description ) {
		this.description = description;
	}

	public Date getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt( Date expiresAt ) {
		this.expiresAt = expiresAt;
	}

	@Override
	public String toString() {
		// Prints every poll field, including null ones, which appear as the text null.
		final StringBuffer sb = new StringBuffer( "PollUpload{" );
		sb.append( "name='" ).append( name ).append( '\'' );
		sb.append( ", question='" ).append( question ).append( '\'' );
		sb.append( ", answer1Label='" ).append( answer1Label ).append( '\'' );
		sb.append( ", answer2Label='" ).append( answer2Label ).append( '\'' );
		sb.append( ", answer1Media='" ).append( answer1Media ).append( '\'' );
		sb.append( ", answer2Media='" ).append( answer2Media ).append( '\'' );
		sb.append( ", description='" ).append( description ).append( '\'' );
		sb.append( ", expiresAt=" ).append( expiresAt );
		sb.append( '}' );
		return sb.toString();
	}
}
