package com.daltaro.model;

/**
 * A reply to a chat message: the user replied to, by id and user name, and the message.
 */
public class Reply extends Entity {

    private static final long serialVersionUID = 3169698561580108077L;

    private String userId;

    private String username;

    private String message;

    public Reply(String username) {
        this.username = username;
    }

    public Reply(String userId, String username, String message) {
        this.userId = userId;
        this.username = username;
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }
}
