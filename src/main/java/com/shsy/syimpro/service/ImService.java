package com.shsy.syimpro.service;

import com.example.bean.User;

import java.util.Observer;

/**
 * What the main screens ask of the concrete chat service: the server shown now and its user, and
 * the observers of the user list and of the servers.
 */
public interface ImService {
    /**
     * The user shown now; null is possible when no user is known.
     */
    User getCurrentUser();

    /**
     * A null id falls back to the default server.
     */
    void setCurrentServer(String serverId);

    void addUserListObserver(Observer observer);

    void removeUserListObserver(Observer observer);

    void addServerObserver(Observer observer);

    void removeServerObserver(Observer observer);
}
