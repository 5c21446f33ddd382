package com.dordelin.model;

/**
 * A titled icon, one cell of the share grid.
 */
public class NavDrawerItem {

    private String title;
    private int icon;

    /**
     * No setters: title and icon stay as built.
     */
    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
