/*
 * Holder for one parsed category entry, with a getter and setter for each field.
 */
package com.normetra.worldtviptvbox.model.api;

/** One entry of the server's category list (category_id, category_name, parent_id). */
public class LiveCategory {
    private String categoryId;
    private String categoryName;
    /**
     * Boxed, so a missing parent stays null; unboxing that into CategoryInfo.setParentId(int)
     * throws NullPointerException.
     */
    private Integer parentId;

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public Integer getParentId() { return parentId; }
    public void setParentId(Integer parentId) { this.parentId = parentId; }
}
