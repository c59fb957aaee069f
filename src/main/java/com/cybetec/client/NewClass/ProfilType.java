package com.cybetec.client.NewClass;

import com.cybetec.client.Cfg;
import com.cybetec.client.R;

/**
 * Profile type codes (Profil "type") and their names.
 */
public class ProfilType {
    public static final int USER = 0;
    public static final int MAIN_ADMIN = 1;
    public static final int ADMIN = 2;
    public static final int MODERATOR = 3;

    /**
     * The string resource naming the profile's type.
     */
    public static int getProfilType(Profil profil) {
        switch (profil.getType()) {
            case MAIN_ADMIN:
                return R.string.profil_type_main_admin;
            case ADMIN:
                return R.string.profil_type_admin;
            case MODERATOR:
                return R.string.profil_type_moderator;
            default:
                return R.string.profil_type_user;
        }
    }

    /**
     * True when the current profile is its app's main admin.
     */
    public static boolean isMainAdmin() {
        return Cfg.getProfil() != null && Cfg.getProfil().getType() == MAIN_ADMIN;
    }
}
