package com.daltaro.net.commands;

import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Stream;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Builder Pattern Command object used to create RESTful web API request.
 *
 * Command object must be created with a non null response handler reference
 * Behavior of execute() is undefined if certain information is not provided
 * such as: page of data, hashtag, etc.
 */
public abstract class ApiCommand<T> {

  Stream stream;
  String streamId;
  int page = 1;
  int firstPage = 1;

  @ClassInvariant ResponseCallback<T> callback;

  protected ApiCommand(ResponseCallback<T> callback) throws AppException {
    this.callback = callback;
  }

  public ApiCommand<T> page(int page) {
    this.page = page;
    return this;
  }

  public ApiCommand<T> streamId(String streamId) {
    this.streamId = streamId;
    return this;
  }

  public ApiCommand<T> callback(ResponseCallback callback) {
    this.callback = callback;
    return this;
  }

  /**
   * Resets to firstPage rather than to 1, because a subclass may start paging at 0, as
   * GetLikedPostsCommand does.
   */
  public void executeFirstPage() {
    page = firstPage;
    execute();
  }

  public void executeNextPage() {
    // Advances from whatever page currently holds, including a value set through page(int), so the
    // first call after page(3) requests page 4.
    page++;
    execute();
  }

  public int getPage() {
    return this.page;
  }

  public abstract void execute();

  public interface Builder<Command> {
    Command build() throws AppException;
    Builder<Command> callback(ResponseCallback callback);
    Builder<Command> streamId(String streamId);
    Builder<Command> hashtag(String hashtag);
    Builder<Command> page(int page);
  }

}
