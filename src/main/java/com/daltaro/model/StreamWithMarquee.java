/*
 * Holds one page response split into marquee and content sequence lists.
 * Stream.DeDuplicateStreamWithMarquee reads both lists, keeps the marquee only on page 1 and
 * merges the content into the deduplicated stream.
 */
package com.daltaro.model;

import java.util.List;

public class StreamWithMarquee extends Entity {

    private static final long serialVersionUID = -4276352431083806797L;
    private List<Sequence> marquee;
    private List<Sequence> content;

    public List<Sequence> getContent() {
        return content;
    }

    public List<Sequence> getMarquee() {
        return marquee;
    }

    public void setMarquee(List<Sequence> marquee) {
        this.marquee = marquee;
    }

    public void setContent(List<Sequence> content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "StreamWithMarquee{" +
                "marquee=" + marquee +
                ", content=" + content +
                '}';
    }
}
