/*
 * Fluent settings for one line of apps, extending StoreViewType only so its layout codes read
 * unqualified; a fresh config is a vertical list without detail, with column 0, size 12 and not
 * endless.
 */
package com.cybetec.store;

public class AppsLineConfig extends StoreViewType {
    int viewType = VERTICAL_NO_DETAIL;
    int column = 0;
    int size = 12;
    boolean endless = false;
    String title = "";
    String subTitle = "";

    public AppsLineConfig() {
        setViewType(VERTICAL_NO_DETAIL);
    }


    public AppsLineConfig horizontal() {
        setViewType(HORIZONTAL);
        return this;
    }

    public AppsLineConfig verticalDetail() {
        setViewType(VERTICAL_DETAIL);
        return this;
    }

    public AppsLineConfig verticalNoDetail() {
        setViewType(VERTICAL_NO_DETAIL);
        return this;
    }

    /**
     * Column becomes the span count of the GridLayoutManager in AppsRecyclerView.set, so it must
     * be at least 1; grid(3) gives three apps per row.
     */
    public AppsLineConfig grid(int column) {
        setColumn(column);
        setViewType(GRID);
        return this;
    }

    public AppsLineConfig setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public AppsLineConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppsLineConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public AppsLineConfig setEndless() {
        this.endless = true;
        return this;
    }


    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Unlike the fluent setters, setColumn and setViewType return nothing, so they cannot be
     * chained.
     */
    public void setColumn(int column) {
        this.column = column;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isEndless() {
        return endless;
    }
}
