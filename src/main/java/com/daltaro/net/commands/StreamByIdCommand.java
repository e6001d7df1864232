package com.daltaro.net.commands;

import com.daltaro.StringUtils;
import com.daltaro.model.Sequence;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

import java.util.List;

/**
 * Builder Pattern Command object holding the streamId of a particular Stream
 * for a RESTful URL based API request.
 *
 * Command object must be created with a non null response handler reference
 *
 * @deprecated execute() does nothing.
 */
@Deprecated
public class StreamByIdCommand extends ApiCommand<List<Sequence>> {

  /**
   * Private, so commands are only created through Builder.
   */
  private StreamByIdCommand(ResponseCallback<List<Sequence>> callback, String streamId)
      throws AppException {
    super(callback);
    this.streamId = streamId;
  }

  @Override
  public void execute() {
  }

  public static class Builder extends ApiCommandBuilder<StreamByIdCommand> {

    @Override public StreamByIdCommand build() throws AppException {
      // The streamId stays null unless streamId() was called. The result goes through
      // StringUtils.validate.
      return StringUtils.validate(new StreamByIdCommand(callback, streamId));
    }
  }

}
