package com.daltaro.model;

import java.util.List;

/**
 * A page of a stream: its items.
 */
public class Feed extends Entity {

    private static final long serialVersionUID = -8031349553390894490L;

    private List<AbstractSequence> items;

    public List<AbstractSequence> getItems() {
        return items;
    }
}
