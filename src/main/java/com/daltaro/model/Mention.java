package com.daltaro.model;

import com.daltaro.StringUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * A mention is a customized format for an @Someone reply.  Mentions consist of
 * a User Id, a Persistable Mention and a Displayable Mention.  These fields work
 * together to produce the different types of representation of a comment.<br />
 * <br />
 * User Id = the User Id for the user<br />
 * Persistable Mention format = @{24:Jane Sample} is how we want to save a comment to
 * the server,<br />
 * Displayable Mention format = @Jane Sample is how we want to display our
 * comment.<br />
 */
@Deprecated
public class Mention {

    private String mUserId;
    private String mPersistableMentionFormat;
    private String mDisplayableMentionFormat;

    /**
     * Constructor - sets up User Id and the Persistable String for you.
     *
     * @param user The User to add on to our Comment.
     */
    public Mention(final com.daltaro.model.festival.User user) {
        // This constructor leaves the displayable format null; only the three-argument constructor
        // sets it.
        mUserId = user.getId();
        mPersistableMentionFormat = createPersistableMentionFormat(user);
    }

    /**
     * Constructor - sets up User Id, Displayable String and Persisable String.
     *
     * @param userId            Our users User ID.
     * @param persistableString String representing how the user wants to persist his comments (ie: @{text:13})
     * @param displayableString String representing how his comments should be displayed (ie: @Text)
     */
    public Mention(final String userId, final String persistableString, final String displayableString) {
        mUserId = userId;
        mPersistableMentionFormat = persistableString;
        mDisplayableMentionFormat = displayableString;
    }

    /**
     * Creates a Persisable String (Format: @{id:Display Name}).
     *
     * @param user User we would like to create a string on.
     * @return Persisable String of our user.
     */
    private String createPersistableMentionFormat(final com.daltaro.model.festival.User user) {
        // For a user with id 24 and name Jane Sample, this gives "@{24:Jane Sample}". The name is
        // inserted as-is, with no escaping.
        return "@{" + user.getId() + ":" + user.getName() + "}";
    }

    public String getPersistableMentionFormat() {
        return mPersistableMentionFormat;
    }

    public String getDisplayableMentionFormat() {
        return mDisplayableMentionFormat;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Mention mention = (Mention) o;

        // Only the user id is compared, matching hashCode. Mentions with the same user id but
        // different display text are equal.
        if (this.mUserId == null ? mention.mUserId != null : !this.mUserId.equals(mention.mUserId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash comes from the user id alone, so a null id throws here.
        return this.mUserId.hashCode();
    }

    @Override
    public String toString() {
        return "Mention{" +
                "userId='" + mUserId + '\'' +
                ", persistableMention='" + mPersistableMentionFormat + '\'' +
                ", displayableMention='" + mDisplayableMentionFormat + '\'' +
                '}';
    }

    @Deprecated
    public static class MentionFactory {

        /**
         * Each match supplies three values: the whole match becomes the persistable text, group 1
         * the user id, and group 2 the display text. This relies on the group order in
         * StringUtils.findMentions. Repeated mentions of the same person collapse in the set
         * through equals and hashCode.
         */
        public static Set<Mention> extractPersistableMentionsFromComment(String comment) {
            Set<Mention> mentions = new HashSet<>();
            Matcher matcher = StringUtils.findMentions(comment);

            // Each find() resumes after the previous match. A comment with no mentions returns an
            // empty set.
            while (matcher.find()) {
                String persistableText = matcher.group();
                String userId = matcher.group(1);
                String displayableText = matcher.group(2);

                Mention newMention = new Mention(userId, persistableText, displayableText);
                mentions.add(newMention);
            }

            return mentions;
        }
    }
}
