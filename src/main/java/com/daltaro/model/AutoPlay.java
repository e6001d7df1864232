/*
 * Autoplay settings from JSON: a stream name, a timer in milliseconds and the sequence to play.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AutoPlay extends Entity {

    private static final long serialVersionUID = 4492304220387790142L;

    @JsonProperty("stream_name")
    private String streamName;

    /**
     * The field is an Integer, so a missing timer_ms stays null rather than becoming 0.
     */
    @JsonProperty("timer_ms")
    private Integer timerMs;

    private Sequence sequence;

    public String getStreamName() {
        return streamName;
    }

    public Integer getTimerMs() {
        return timerMs;
    }

    public Sequence getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        return "AutoPlay{" +
                "streamName='" + streamName + '\'' +
                ", timerMs=" + timerMs +
                ", sequence=" + sequence +
                '}';
    }
}
