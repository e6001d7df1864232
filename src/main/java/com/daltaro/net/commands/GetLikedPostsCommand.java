/*
 * Command for a list of liked sequences, with pages starting at 0. execute() sends no request, and
 * build() passes only the callback.
 */
package com.daltaro.net.commands;

import com.daltaro.model.Sequence;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

import java.util.List;

/**
 * Command object for liked sequence data. Pages start at 0.
 *
 * @deprecated execute() does nothing.
 */
@Deprecated
public class GetLikedPostsCommand extends ApiCommand<List<Sequence>> {

  private GetLikedPostsCommand(ResponseCallback<List<Sequence>> callback) throws AppException {
    super(callback);
    // Set after super(), so executeFirstPage() resets to 0 and executeNextPage() then yields 1, 2
    // and so on.
    this.firstPage = 0;
    this.page = 0;
  }

  @Override
  public void execute() {
  }

  public static class Builder extends ApiCommandBuilder<GetLikedPostsCommand> {

    @Override public GetLikedPostsCommand build() throws AppException {
      return new GetLikedPostsCommand(callback);
    }
  }
}
