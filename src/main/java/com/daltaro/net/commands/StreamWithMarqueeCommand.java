package com.daltaro.net.commands;

import com.daltaro.StringUtils;
import com.daltaro.model.StreamWithMarquee;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Builder Pattern Command object holding the streamId of a particular Stream
 * for a RESTful URL based API request.
 *
 * Command object must be created with a non null response handler reference
 *
 * @deprecated execute() does nothing.
 */
@Deprecated
public class StreamWithMarqueeCommand extends ApiCommand<StreamWithMarquee> {

  /**
   * Private, so commands are only created through Builder.
   */
  private StreamWithMarqueeCommand(ResponseCallback<StreamWithMarquee> callback, String streamId) throws AppException {
    super(callback);
    this.streamId = streamId;
  }

  @Override
  public void execute() {
  }

  public static class Builder extends ApiCommandBuilder<StreamWithMarqueeCommand> {

    @Override public StreamWithMarqueeCommand build() throws AppException {
      // The streamId stays null unless streamId() was called. The result goes through
      // StringUtils.validate.
      return StringUtils.validate(new StreamWithMarqueeCommand(callback, streamId));
    }
  }

}
