/*
 * Gson-filled account record as login returns it. Only the login name and password have setters;
 * every other field keeps the value Gson parsed. All values, numbers included, are kept as text.
 */
package com.drasavia.trafficshare.current.bean;

/**
 * The logged-in account, as login returns it and as PreManager keeps it.
 */
public class User {
    private String user_id;
    private String login_username;
    private String login_password;
    private String username;
    private String phone;
    private String email;
    private String address;
    /**
     * Kept as text like money below, so callers parse it before doing any arithmetic.
     */
    private String credits;
    private String money;

    public String getUser_id() {
        return user_id;
    }

    public String getLogin_username() {
        return login_username;
    }

    public void setLogin_username(String login_username) {
        this.login_username = login_username;
    }

    public String getLogin_password() {
        return login_password;
    }

    public void setLogin_password(String login_password) {
        this.login_password = login_password;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCredits() {
        return credits;
    }

    public String getMoney() {
        return money;
    }
}
