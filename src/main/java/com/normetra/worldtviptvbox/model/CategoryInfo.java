package com.normetra.worldtviptvbox.model;

/** A stored live or movie category as IptvDatabaseHelper reads it back. */
public class CategoryInfo {
    private int id;
    private String categoryId;
    private String categoryName;
    /**
     * An int here, where LiveCategory and MovieCategory keep parent_id as a nullable Integer.
     */
    private int parentId;

    public void setId(int id) { this.id = id; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public void setParentId(int parentId) { this.parentId = parentId; }
}
