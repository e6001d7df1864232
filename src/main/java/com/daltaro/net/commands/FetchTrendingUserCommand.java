package com.daltaro.net.commands;

import com.daltaro.StringUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.festival.User;
import com.daltaro.net.Requests;
import com.daltaro.support.AppException;
import com.daltaro.support.callback.ResponseCallback;

/**
 * Builder Pattern Command object used to create RESTful API request.
 *
 * Upon execute() - requests the sequences of the given User for the current
 * page and delivers them to the callback.
 *
 * Command object is created with a non null response handler reference and a
 * non-null User instance. Execute() is Undefined if certain
 * information is not provided such as User instance or ResponseCallback.
 */
public class FetchTrendingUserCommand extends ApiCommand {

  @ClassInvariant private String userId;

  /**
   * Package-private, so outside code obtains this command through Builder.
   */
  FetchTrendingUserCommand(ResponseCallback callback, String userId) throws AppException {
    super(callback);
    this.callback = callback;
    this.userId = userId;
  }

  @Override
  public void execute() {
    // Requests the user's sequences for the current page, starting at 1, and delivers them to the
    // callback.
    Requests.getSequenceByUser(callback, userId, page);
  }

  public static class Builder extends ApiCommandBuilder<FetchTrendingUserCommand> {

    /**
     * The user must be non-null. getId() is read once here, and only the id string is kept and
     * passed to the command.
     */
    public Builder(User user) {
      userId = user.getId();
    }

    @Override public FetchTrendingUserCommand build() throws AppException {
      return StringUtils.validate(new FetchTrendingUserCommand(callback, userId));
    }
  }

}
