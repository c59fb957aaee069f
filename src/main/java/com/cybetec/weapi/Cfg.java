/*
 * Holds process-wide app state and storage helpers: the signed-in User and two session flags,
 * which DialogActivity.session fills, plus paths under external storage and a price formatter.
 * Every member is static, so all callers share one copy for the life of the process.
 */
package com.cybetec.weapi;

import android.os.Environment;
import android.util.Log;

import com.cybetec.client.NewClass.User;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Cfg {
    private static User user;
    public static String TAG = "Cfg";
    /**
     * Resolved once when the class loads, and ticketsFolder is built from it at the same moment;
     * later changes to the external storage root are not picked up.
     */
    public static String mainFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CybeTec";
    public static String ticketsFolder = mainFolder + "/App";

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        Cfg.user = user;
    }

    /**
     * Always returns the same path, "<external root>/temp1.png". With deleteExisting true, any
     * existing file there is removed first; a failed delete is ignored.
     */
    public static String getJpegTemp(boolean deleteExisting) {
        String temp = Environment.getExternalStorageDirectory().toString() + "/" + Cfg.getTempFileName();
        if (deleteExisting) {
            try {
                File temp_file = new File(temp);
                if (temp_file.exists()) {
                    temp_file.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return temp;
    }

    public static String getTempFileName() {
        return "temp1.png";
    }

    /**
     * DialogActivity.session only ever sets this to false; sessionOk is the flag it sets true for
     * a loaded user with a nonzero id.
     */
    public static boolean session = false;
    public static boolean sessionOk;

    public static String getBase(String shared) {
        return Environment.getExternalStorageDirectory().toString() + "/" + shared;
    }

    /**
     * Formats a numeric string with '.' grouping, ',' decimals, exactly two decimals and a literal
     * "$ " prefix: "1234.5" gives "$ 1.234,50", while "0.5" gives "$ ,50" because the pattern
     * requires no integer digit. Non-numeric input throws NumberFormatException.
     */
    public static String getMoney(String price) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator('.');
        dfs.setDecimalSeparator(',');
        DecimalFormat df = new DecimalFormat("$ #,###.00", dfs);
        return df.format(Double.parseDouble(price));
    }

    /**
     * Creates the App folder and then the ticket's subfolder, ignoring the mkdirs results, and
     * returns the path with a trailing slash; for example, ticket "7" gives mainFolder +
     * "/App/7/".
     */
    public static String getTicketsFolder(String ticket_id) {
        File theDir = new File(Cfg.ticketsFolder);
        if (!theDir.exists()) {
            theDir.mkdirs();
            Log.i("The file was created", theDir.toString());
        } else {
            Log.i("The file already exists", theDir.toString());
        }
        theDir = new File(Cfg.ticketsFolder + "/" + ticket_id);
        if (!theDir.exists()) {
            theDir.mkdirs();
            Log.i("The file was created", theDir.toString());
        } else {
            Log.i("The file already exists", theDir.toString());
        }
        return Cfg.ticketsFolder + "/" + ticket_id + "/";
    }
}
