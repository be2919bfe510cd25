/*
 * Pairs a tag name with a flag that starts false until setSelected changes it; the name can also
 * be replaced after construction.
 */
package com.telrazo.tougu.bean;

/**
 * One choosable tag on the profile screen (a market or a specialty), and whether it is picked.
 */
public class ApproveFourItem {

    private String itemName;
    private boolean selected;

    public ApproveFourItem(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
