package com.daltaro.net.commands;

import com.daltaro.StringUtils;
import com.daltaro.model.Feed;
import com.daltaro.net.Requests;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Builder Pattern Command object used to fetch Stream data as RESTful
 * URL based API request.
 * <p/>
 * Command object must be created with a non null response handler reference
 * Behavior of execute() is undefined if certain information is not provided
 * such as: page of data, stream id.
 */
public class FeedCommand extends ApiCommand<Feed> {

  /**
   * Private, so commands are only created through Builder.
   */
  private FeedCommand(ResponseCallback<Feed> callback, String streamId) throws AppException {
    super(callback);
    this.streamId = streamId;
  }

  @Override
  public void execute() {
    // Uses the command's own page counter, which starts at 1. build() does not pass the builder's
    // page value in, so only page(), executeFirstPage() or executeNextPage() change it.
    Requests.getFeed(callback, streamId, page);
  }

  public static class Builder extends ApiCommandBuilder<FeedCommand> {

    @Override public FeedCommand build() throws AppException {
      return StringUtils.validate(new FeedCommand(callback, streamId));
    }

  }

}
