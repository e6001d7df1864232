package com.daltaro.net.commands;

import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.SequencesForHashtag;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Builder Pattern Command object holding a hashtag for a RESTful URL based API
 * request.
 *
 * Command object must be created with a non null response handler reference
 *
 * @deprecated execute() does nothing.
 */
@Deprecated
public class HashtagStreamCommand extends ApiCommand<SequencesForHashtag> {

  @ClassInvariant private String hashtag;

  private HashtagStreamCommand(ResponseCallback<SequencesForHashtag> callback, String hashtag)
      throws AppException {
    super(callback);
    this.callback = callback;
    this.hashtag = hashtag;
  }

  @Override
  public void execute() {
  }

  public static class Builder extends ApiCommandBuilder<HashtagStreamCommand> {

    private String mBuildErrMsg =
        String.valueOf(this.getClass()) + " requires the following dependencies: valid page value, hashtag";

    // Strips every '#' from the given hashtag.
    @Override public HashtagStreamCommand.Builder hashtag(String hashtag) {
      // Removes every '#' anywhere in the text, so "#summer#fun" becomes "summerfun". A null
      // hashtag throws NullPointerException. The narrowed return type keeps chained calls on this
      // Builder.
      this.hashtag = hashtag.replaceAll("#", "");
      return this;
    }

    @Override public HashtagStreamCommand build() throws AppException {
      // The hashtag stays null unless hashtag() was called before build().
      return StringUtils.validate(new HashtagStreamCommand(callback, hashtag));
    }
  }

}
