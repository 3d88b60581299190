/*
 * Bundles a current User, a list of Users and a map from String keys to Integer counts. Each
 * getter returns the exact reference given to its setter, or null before that setter runs.
 */
package com.example.bean;

import java.util.List;
import java.util.Map;

public class ServerListInfo {

    private User currentUser;

    private List<User> users;

    private Map<String, Integer> messageCounts;

    public User getCurrentUser() {
        return currentUser;
    }

    public Map<String, Integer> getMessageCounts() {
        return messageCounts;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public void setMessageCounts(Map<String, Integer> messageCounts) {
        this.messageCounts = messageCounts;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
