package com.daltaro.support;

import com.daltaro.model.Reply;

/**
 * Passes the clicked Reply itself rather than the View that was clicked.
 */
public interface ReplyClickListener {

    /**
     * Notifies that a reply has been clicked
     * @param reply the {@link com.daltaro.model.Reply} that was clicked
     */
    void onReplyClick(Reply reply);

}
