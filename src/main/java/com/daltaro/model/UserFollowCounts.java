/*
 * Deprecated holder of two counts read from the JSON keys "followers" and "subscribed_to", each
 * with a getter and a setter.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

@Deprecated
public class UserFollowCounts
{
    /**
     * Jackson fills these private fields through their annotations, since the getters lack the get
     * prefix and do not name a property.
     */
    @JsonProperty("followers") private int mFollowersCount;
    @JsonProperty("subscribed_to") private int mFollowingCount;

    public int followersCount()
    {
        return mFollowersCount;
    }

    public void setFollowersCount(int followersCount)
    {
        mFollowersCount = followersCount;
    }

    public void setFollowingCount(int followingcount)
    {
        mFollowingCount = followingcount;
    }

    public int followingCount()
    {
        return mFollowingCount;
    }

    @Override
    public String toString()
    {
        return "UserFollowCounts{"
                + "userFollowersCount=" + mFollowersCount
                + ", userFollowingCount=" + mFollowingCount
                + '}';
    }
}
