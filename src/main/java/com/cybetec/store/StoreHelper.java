/*
 * Host callbacks: tapped rows call showApp; a line's more link calls clickMore.
 */
package com.cybetec.store;

public interface StoreHelper {
    void showApp(StoreApp storeApp);
    void clickMore(AppsLineConfig config);
}
