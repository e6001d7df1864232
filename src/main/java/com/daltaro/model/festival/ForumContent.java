/*
 * Message envelope holding an outbound (to_server) and an inbound (to_client) ForumPayload, plus a
 * vuid and a type string that the TO_CLIENT and TO_SERVER constants name. Gson maps the fields;
 * nothing here checks that type agrees with which payload is filled.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ForumContent extends Entity {

	public static final String TO_CLIENT = "TO_CLIENT";
	public static final String TO_SERVER = "TO_SERVER";

	@Retention(RetentionPolicy.SOURCE)
	public @interface PayloadDataType {
	}

	private static final long serialVersionUID = -3644153784372141602L;

	@SerializedName("to_server")
	private ForumPayload toServer;

	@SerializedName("to_client")
	private ForumPayload toClient;

	private ForumVUID vuid;

	String type;

	public ForumPayload getToServer() {
		return toServer;
	}

	public ForumPayload getToClient() {
		return toClient;
	}

	public ForumVUID getVuid() {
		return vuid;
	}

	public void setVuid(final ForumVUID vuid) {
		this.vuid = vuid;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * Only toServer has a setter; toClient is set only by deserialization.
	 */
	public void setToServer(final ForumPayload toServer) {
	    this.toServer = toServer;
    }

	@Override
	public String toString() {
		return "ForumContent{"
				+ "type='" + type + '\''
				+ ", toServer=" + toServer
				+ ", toClient=" + toClient
				+ ", vuid=" + vuid
				+ '}';
	}
}
