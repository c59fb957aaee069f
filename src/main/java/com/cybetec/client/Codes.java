/*
 * Integer codes, one per place in the app that starts a screen or flow, each a distinct public
 * static field that any code can read or reassign because none is final. Values run from 101 to
 * 176 with a few numbers skipped. Callers pass a code along with a launch, as IntentCfg does with
 * START_CLIENT_ACTIVITY_FROM_POST_HEADER when it hands an app to Cfg.startClientActivity. Two
 * names with equal values could not be told apart by any comparison on the value, so a new code
 * needs a number not yet present here.
 */
package com.cybetec.client;

public class Codes {



    /**
     * Values from 101 through 138 follow each other without a gap.
     */
    public static int SOUND_IMAGE = 101;
    public static int BUTTON_URL= 102;
    public static int CATEGORY_SELECT= 103;
    public static int ACTION_VIDEO_CAPTURE_NEW_POST= 104;
    public static int ACTION_IMAGE_CAPTURE_NEW_POST= 105;
    public static int TAB_EDIT_FROM_TABS= 106;
    public static int IMAGES_NEW_POST= 107;
    public static int ACTION_IMAGE_FROM_WEB_NEW_POST= 108;
    public static int ACTION_VIDEO_FROM_WEB_NEW_POST= 109;
    public static int GOOGLE_LOGIN_FROM_LOGIN_FRAGMENT= 110;
    public static int ACTION_SOUND_CAPTURE_NEW_POST= 111;
    public static int SELECT_TAB_IMAGE_FROM_TAB_EDIT= 112;
    public static int ACTION_IMAGE_FROM_WEB_IN_GALERY= 113;
    public static int CHANGE_THUMB_NEW_POST= 114;
    public static int CHANGE_GIF_NEW_POST= 115;
    public static int CHANGE_SPHERE_NEW_POST= 116;
    public static int CHANGE_VIDEO_NEW_POST= 117;
    public static int BUTTON_FROM_NEW_POST= 118;
    public static int GET_URL_FROM_NEW_BUTTON= 119;
    public static int GET_URL_FROM_NEW_POST= 120;
    public static int CATEGORY_SELECT_FROM_TAB=121;
    public static int USER_SELECT_FROM_TAB_EDIT= 122;
    public static int NEW_POST_FROM_TAB_EDIT= 123;
    public static int NEW_CONTAINER_FROM_FROM_NEW_POST= 124;
    public static int NEW_CONTAINER_FROM_FROM_NEW_TAB= 125;
    public static int NEW_POST_FROM_NEW_APP_TWO_FRAGMENT= 126;
    public static int CATEGORY_SELECT_FROM_NEW_CONTAINER= 127;
    public static int PROFILE_EDIT_FROM_MENU= 128;
    public static int PROFILE_AVATAR_FROM_EDIT_PROFILE= 129;
    public static int PROFILE_COVER_FROM_EDIT_PROFILE= 130;
    public static int AD_ICON_FROM_DETAIL_AD= 131;
    public static int AD_BACKGOUND_FROM_DETAIL_AD= 132;
    public static int GET_URL_FROM_DETAIL_AD= 133;
    public static int LOCAL_SELECT_LAN_DETAIL_AD= 134;
    public static int LOCAL_SELECT_CON_DETAIL_AD= 135;
    public static int CHANGE_IMAGE_NEW_APP= 136;
    public static int CATEGORY_SELECT_FROM_AUTO_POST= 137;
    public static int SELECT_IMAGES_FROM_AUTO_POST= 138;
    /**
     * The sequence jumps from 138 to 140, so 139 is not assigned.
     */
    public static int PROFILE_CHANGE_FROM_TAB= 140;
    public static int PROFILE_CHANGE_FROM_AUTO = 141;
    public static int PROFILE_CHANGE_FROM_SETTINGS = 142;
    public static int SETTINGS_FROM_TAB_ACTIVITY = 143;
    public static int START_POST_EXTRA_ACTIVITY = 144;







    public static int APPS_FROM_CFG = 145;
    public static int NEW_APP_FROM_CFG = 146;
    /**
     * This block continues from 144 with 145 and runs through 152.
     */
    public static int WE_LOGIN_FROM_TAB_ACTIVITY = 147;
    public static int START_CLIENT_ACTIVITY_FROM_APP_ADAPTER = 148;
    public static int START_CLIENT_ACTIVITY_FROM_POST_HEADER = 149;
    public static int START_CLIENT_ACTIVITY_FROM_POST_ITEM_ADAPTER = 150;
    public static int START_CLIENT_ACTIVITY_FROM_CONTAINER_ITEM_ADAPTER = 151;
    public static int START_CLIENT_ACTIVITY_FROM_TAB_ACTIVITY_FOR_NEW_POST = 152;
    /**
     * 153 is not assigned; the sequence resumes at 154.
     */
    public static int WEB_LOGIN_FROM_WE_LOGIN_ACTIVITY = 154;
    public static int ADD_APP_FROM_CFG = 155;
    /**
     * 156 is not assigned; 157 follows 155.
     */
    public static int START_CLIENT_ACTIVITY_FROM_ADD_APP = 157;
    public static int START_CLIENT_ACTIVITY_FROM_ERROR_ACTIVTY = 158;
    public static int START_ERROR_ACTIVITY_FROM_CFG = 159;
    public static int START_WE_STORE_ACTIVITY_FROM_TABS = 160;
    public static int START_WE_STORE_ACTIVITY_FROM_BUILD = 161;
    public static int START_GOOGLE_BILLING = 162;
    public static int START_PRODUCTS_ACTIVITY_WE_STORE_ACTIVITY = 163;
    public static int START_GALERY_FROM_EXTRA_API_CONFIG = 164;
    public static int START_APP_DETAIL_ACTIVITY = 165;
    /**
     * 166 and 167 are not assigned; 168 follows 165.
     */
    public static int START_CLIENT_ACTIVITY_FROM_APP_MENU = 168;
    public static int EXPLORE_APPS_FROM_CFG = 169;
    public static int START_CLIENT_ACTIVITY_FROM_EXPLORE_APP_ADAPTER = 170;
    public static int START_WE_STORE_ACTIVITY_FROM_PROFIL_CHANGE_ACTIVITY = 171;
    public static int START_WE_STORE_ACTIVITY_POST_FOOTER = 172;
    public static int START_WE_STORE_ACTIVITY_FORM_APP_DETAIL = 173;
    public static int START_EDIT_POST_ACTIVITY = 174;
    public static int FOLLOW_APPS_FROM_CFG = 175;
    /**
     * 176 is the highest value assigned, so a new code can take 177 or an unassigned gap.
     */
    public static int START_WE_STORE_ACTIVITY_FROM_APIS = 176;




}
