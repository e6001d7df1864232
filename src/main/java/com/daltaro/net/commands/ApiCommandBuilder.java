/*
 * Holds the values that every command builder shares. Each setter stores its argument and returns
 * the same builder, so calls can be chained. A subclass's build() passes the fields it needs into
 * its command's constructor.
 */
package com.daltaro.net.commands;

import com.daltaro.model.Stream;
import com.daltaro.support.callback.ResponseCallback;

public abstract class ApiCommandBuilder<Command extends ApiCommand> implements ApiCommand.Builder<Command> {

  protected ResponseCallback callback;
  protected Stream stream;
  protected String streamUrl;
  protected String streamId;
  protected String hashtag;
  protected String userId;
  /**
   * Defaults to 1, the same as ApiCommand's first page, when page() is never called.
   */
  protected int page = 1;

  @Override
  public ApiCommand.Builder<Command> callback(ResponseCallback callback) {
    this.callback = callback;
    return this;
  }

  @Override
  public ApiCommand.Builder<Command> streamId(String streamId) {
    this.streamId = streamId;
    return this;
  }

  @Override
  public ApiCommand.Builder<Command> hashtag(String hashtag) {
    this.hashtag = hashtag;
    return this;
  }

  @Override
  public ApiCommand.Builder<Command> page(int page) {
    this.page = page;
    return this;
  }

}
