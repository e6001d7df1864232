/*
 * Holds a stream URL for a featured collection, and execute() sends no request. The builder takes
 * the URL in its constructor and an optional callback, and build() returns the new command through
 * StringUtils.validate.
 */
package com.daltaro.net.commands;

import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Command holding a featured collection stream URL.
 *
 * @deprecated execute() does nothing.
 */
@Deprecated
public class FeaturedCollectionCommand extends ApiCommand {

  @ClassInvariant private String streamUrl;

  FeaturedCollectionCommand(ResponseCallback callback, String streamUrl) throws AppException {
    super(callback);
    this.callback = callback;
    this.streamUrl = streamUrl;
  }

  @Override
  public void execute() {
  }

  public static class Builder extends ApiCommandBuilder<FeaturedCollectionCommand> {

    public Builder(String streamUrl) {
      this.streamUrl = streamUrl;
    }

    @Override public FeaturedCollectionCommand build() throws AppException {
      // The callback stays null unless callback() was called before build().
      return StringUtils.validate(new FeaturedCollectionCommand(callback, streamUrl));
    }
  }

}
