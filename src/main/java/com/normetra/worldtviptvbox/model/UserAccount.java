package com.normetra.worldtviptvbox.model;

/**
 * A saved account: the name shown in the list, the login and the server address the login used.
 */
public class UserAccount {
    /**
     * The multi_user row id; AccountUtils.saveAccount stores it as the current account.
     */
    private final int id;
    private final String name;
    private final String username;
    private final String password;
    private final String serverUrl;

    /**
     * All fields are final: an instance keeps its row's values as read, whatever changes in the
     * table later.
     */
    public UserAccount(int id, String name, String username, String password, String serverUrl) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.password = password;
        this.serverUrl = serverUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
