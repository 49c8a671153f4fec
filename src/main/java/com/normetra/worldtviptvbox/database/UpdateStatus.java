/*
 * Mutable holder for one status row; every field but the row id has a getter.
 */
package com.normetra.worldtviptvbox.database;

/** A row of iptv_db_update_status: state and last update date of one imported list. */
public class UpdateStatus {
    private int id;
    private String state;
    /**
     * The date is kept as plain text; this class neither parses it nor enforces a format.
     */
    private String lastUpdatedDate;
    private String category;
    private String categoryId;

    public void setId(int id) { this.id = id; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getLastUpdatedDate() { return lastUpdatedDate; }
    public void setLastUpdatedDate(String lastUpdatedDate) { this.lastUpdatedDate = lastUpdatedDate; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
}
