package com.daltaro.model.festival;

import com.daltaro.model.Entity;

/**
 * Identifies a message sent on the chat socket: its source and its sequence number since the socket
 * opened.
 */
public class ForumVUID extends Entity {

    private static final long serialVersionUID = -1703522325391319711L;

    private int sequence;

    private String source;

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
