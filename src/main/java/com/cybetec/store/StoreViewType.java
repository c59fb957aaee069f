/*
 * Int codes for a line's layout; AppsLineConfig inherits them.
 */
package com.cybetec.store;

public class StoreViewType {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL_DETAIL = 1;
    public static final int VERTICAL_NO_DETAIL = 2;
    public static final int GRID = 3;
}
