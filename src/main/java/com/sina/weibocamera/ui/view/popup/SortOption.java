package com.sina.weibocamera.ui.view.popup;

/**
 * One choice of a SortPopDialog: the title it shows and the value it stands for.
 */
public class SortOption {
    private String title;
    private int value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
