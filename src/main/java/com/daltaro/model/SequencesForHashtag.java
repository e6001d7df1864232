package com.daltaro.model;

/**
 * The sequences of a hashtag's stream, the result of the deprecated HashtagStreamCommand; no member
 * of it is read.
 */
public class SequencesForHashtag extends Entity {

    private static final long serialVersionUID = -6195498402626840116L;
}
