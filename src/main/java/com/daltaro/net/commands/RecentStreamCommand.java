package com.daltaro.net.commands;

import com.daltaro.AppConfig;
import com.daltaro.model.Stream;
import com.daltaro.net.Requests;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Builder Pattern Command object used to create RESTful Stream data
 * request.
 *
 * Upon execute() - requests the feed at the Stream's URL for the current page
 * and delivers it to the callback.
 *
 * Command object is created with a non null response handler reference and a
 * non-null Stream instance. Execute() is Undefined if certain
 * information is not provided such as Stream instance or ResponseCallback.
 */
public class RecentStreamCommand extends ApiCommand {

  RecentStreamCommand(ResponseCallback callback, Stream stream, int page) throws AppException {
    super(callback);
    this.callback = callback;
    this.stream = stream;
    this.page = page;
  }

  @Override
  public void execute() {
    Requests.getFeed(callback, stream.getStreamUrl(), page);
  }

  public static class Builder extends ApiCommandBuilder<RecentStreamCommand> {

    public Builder(Stream stream, int page) {
      this.stream = stream;
      // The argument is an item offset, turned into a 1-based page by integer division. If
      // SEQUENCE_PER_PAGE were 20, offsets 0–19 give page 1 and offset 20 gives page 2.
      this.page = page / AppConfig.SEQUENCE_PER_PAGE + 1;
    }

    @Override public RecentStreamCommand build() throws AppException {
      // The command is built first, and the checks below run against its fields.
      RecentStreamCommand cmd = new RecentStreamCommand(callback, stream, page);
      // Page 0 passes this check. Only a null stream or a negative page throws, and the message
      // reports both values.
      if ( cmd.stream == null || cmd.page < 0 ) {
        throw new AppException(
            String.valueOf(RecentStreamCommand.class)
                + " requires the following dependencies: stream Url or positive page number -> "
                + this.stream + " " + this.page);
      }

      return cmd;
    }
  }

}
