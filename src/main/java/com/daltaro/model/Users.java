/*
 * Wraps a list of festival User objects read from the "users" key, returned as parsed.
 */
package com.daltaro.model;

import com.daltaro.model.festival.User;

import java.util.List;

/**
 * A list of users (creators, likers).
 */
public class Users extends Entity {

    private static final long serialVersionUID = 2473741193927870189L;

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
