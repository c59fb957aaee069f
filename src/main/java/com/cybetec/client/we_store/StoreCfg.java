/*
 * Holds named int codes in three groups: a first set, manual entries numbered from 500 upward, and
 * two WHERE codes; none is final, so any code may reassign them.
 */
package com.cybetec.client.we_store;

public class StoreCfg {
    public static int TAB = 10;
    public static int MENU = 30;
    public static int MANAGER = 70;
    public static int GROUP = 90;
    public static int BUILD_ANDROID = 50;
    public static int NEW_PROFIL = 200;


    //manual
    public static int MANUAL_FIREBASE = 500;
    public static int MANUAL_GOOGLE_LOGIN = 501;
    public static int MANUAL_YOUTUBE = 502;

    public static int WHERE_USER = 1;
    public static int WHERE_APP = 2;

}
