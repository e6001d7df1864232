/*
 * Keeps a sequence's like count and moves it up or down by one.
 */
package com.daltaro.model;

/**
 * The counters of a sequence.
 */
public class SequenceCounts extends Entity {

    private static final long serialVersionUID = -678837932543495236L;

    private int likes;

    public void incrementLikeCount() {
        likes++;
    }

    public void decrementLikeCount() {
        // Stops at zero: decrementing 0 leaves 0.
        if (likes > 0) {
            likes--;
        }
    }
}
