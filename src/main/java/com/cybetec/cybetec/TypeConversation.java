/*
 * Defines two int constants: PUBLIC_ABOUT as 0, APP_ABOUT as 1.
 */
package com.cybetec.cybetec;

public class TypeConversation {
    public static final int PUBLIC_ABOUT = 0, APP_ABOUT = 1;
}
