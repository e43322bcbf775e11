/*
 * Carries the current User object to subscribers that show user data.
 */
package com.cyvatro.event;

import com.cyvatro.dao.User;

/**
 * The current user was logged in, reloaded or edited.
 */
public class UserChangedEvent {
    public final User user;

    public UserChangedEvent(User user) {
        this.user = user;
    }
}
