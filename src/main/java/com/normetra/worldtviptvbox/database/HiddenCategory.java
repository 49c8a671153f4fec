/*
 * Mutable holder with setters for all five fields but no getter for the row id, so the id can be
 * set but not read back.
 */
package com.normetra.worldtviptvbox.database;

/** A row of iptv_password_status_table: the hidden/locked flag of one category for one user. */
public class HiddenCategory {
    private int id;
    private String categoryId;
    private String userDetail;
    private String status;
    /**
     * The account id is an int, while categoryId is kept as text.
     */
    private int userIdReferred;

    public void setId(int id) { this.id = id; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getUserDetail() { return userDetail; }
    public void setUserDetail(String userDetail) { this.userDetail = userDetail; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getUserIdReferred() { return userIdReferred; }
    public void setUserIdReferred(int userIdReferred) { this.userIdReferred = userIdReferred; }
}
