/*
 * Gathers the fixed text names used as keys, such as the preference from which
 * DialogActivity.session reads the saved user JSON. Each constant's value is the literal key
 * itself. Renaming a constant is harmless, but editing a value changes which entry is looked up
 * wherever the constant is used.
 */
package com.cybetec.weapi;

public class Key {
    public static final String AVATAR = "avatar";
    /**
     * Uses camelCase text, unlike most keys here, which are lowercase with underscores; APP_NAME
     * below is the only other value written this way.
     */
    public static final String LOGIN_TYPE = "loginType";

    /**
     * Changing this value makes DialogActivity.session miss any user already saved under the old
     * name.
     */
    public static final String WE_USER = "we_user";
    public static final String TYPE = "type";
    public static final String EXTRA = "extra";
    /**
     * DialogActivity reads and writes the literals "data_id_int" and "data_id_string" rather than
     * this constant, so this value matches neither of them.
     */
    public static final String DATA_ID = "data_id";
    public static final String SPLASH = "splash";
    public static final String URL = "url";
    public static final String SUB_TITLE = "sub_title";
    public static final String SUBJECT = "subject";
    public static final String TITLE = "title";
    public static final String NAME = "name";
    public static final String ANDROID = "android";
    public static final String PUSH = "push";
    public static final String PUSH_CODE = "push_code";
    public static final String PASSWORD = "password";

    public static final String MESSAGE = "message";
    public static final String IMAGE = "image";
    public static final String POSITION = "position";
    public static final String POSITIONS = "positions";
    public static final String OTHER_ID = "other_id";

    public static final String USER_ID = "user_id";
    public static final String CON_ID = "con_id";
    public static final String ICON_ID = "icon_id";
    public static final String FILE_ID = "file_id";
    public static final String LINK_ID = "link_id";
    public static final String FOLDER_NAME = "folder_name";
    public static final String A_ID = "a_id";
    public static final String ITEMS = "items";

    public static final String DELETE = "delete";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";

    public static final String HEADER_TAB = "header_tab";
    public static final String FOOTER_TAB = "footer_tab";
    public static final String LEFT_MENU = "left_menu";
    public static final String SLIDER_TOP = "slider_top";

    public static final String FILE = "file";

    public static final String MAIN_URL = "main_url";

    public static final String PRIMARY = "primary";
    public static final String PRIMARY_DARK = "primary_dark";
    public static final String ACCENT = "accent";

    public static final String CALL_BUTTON = "call_button";
    public static final String MAIL_BUTTON = "mail_button";

    public static final String APP_ID = "app_id";
    public static final String APP_NAME = "appName";

    public static final String BANNER = "banner";
    public static final String BANNER_AD_UNIT_ID = "banner_ad_unit_id";
    public static final String GECIS_REKLAM = "gecis_reklam";
    public static final String GECIS_REKLAM_DAKIKA = "gecis_reklam_dakika";
    public static final String INTERSTITIAL_AD_UNIT_ID = "interstitial_ad_unit_id";
    public static final String ACTION_SHARE = "action_share";
    public static final String LAST_ID = "last_id";
    public static final String TRY_AGAIN = "try_again";
    public static final String TRY_AGAIN_OK = "try_again_ok";

    public static final String A = "a";
    public static final String B = "b";
    public static final String C = "c";
}
