/*
 * A FileProvider subclass that adds nothing; every method is inherited.
 */
package com.cybetec.client;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
