/*
 * Mutable holder for one saved-password row. The row id has a setter but no getter, and the
 * account id is an int.
 */
package com.normetra.worldtviptvbox.database;

/** A row of iptv_password_table: a password saved for one user. */
public class UserPassword {
    private int id;
    private String userDetail;
    private String password;
    private int userIdReferred;

    public void setId(int id) { this.id = id; }
    public String getUserDetail() { return userDetail; }
    public void setUserDetail(String userDetail) { this.userDetail = userDetail; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public int getUserIdReferred() { return userIdReferred; }
    public void setUserIdReferred(int userIdReferred) { this.userIdReferred = userIdReferred; }
}
