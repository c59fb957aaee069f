/*
 * Turns a build status code, compared against the STA_ constants inherited from StaAppVersion,
 * into a label resource, a color and a drawable, and fills a TextView from an AppControl. The
 * three mappers run the same chain of equality tests, so adding a status means updating each of
 * them. Any unmatched code falls through to red and the unknown label.
 */
package com.cybetec.weapi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.cybetec.client.NewClass.AppControl;
import com.cybetec.client.drawable.GetDrawable;
import com.cybetec.client.hashtag.ColorHelper;
import com.cybetec.client.helper.StaAppVersion;

public class VersionHelper extends StaAppVersion {
    /**
     * Resolves the status to a string resource id via getString, then loads that text from the
     * context.
     */
    public static String getText(Context context, int type) {
        return context.getString(getString(type));
    }

    public static void setText(Context context, TextView textView, AppControl appControl) {
        // Compares the two ids by their toString text. When they match, the label names the
        // status; otherwise the build_required text is shown, still colored by the status.
        if (appControl.getAppVersion().getVersionId().toString().equals(appControl.getLastVersionId().toString())) {
            textView.setText(getText(context, appControl.getAppVersion().getStatu()));
            textView.setTextColor(getColor(appControl.getAppVersion().getStatu()));
        } else {
            textView.setTextColor(getColor(appControl.getAppVersion().getStatu()));
            // The format arguments go latest id first, then the app's own id; for example, latest
            // 12 and current 10 pass "12" and then "10".
            textView.setText(context.getString(R.string.build_required,
                    String.valueOf(appControl.getLastVersionId().toString()),
                    String.valueOf(appControl.getAppVersion().getVersionId().toString())));
        }
    }

    /**
     * FAILED, DELETE and BUILD_REQUIRED map to red explicitly, while PENDING, PENDING_FOR_BUILD
     * and BUILD_NEW_CLIENT_VERSION share orange.
     */
    public static int getColor(int type) {
        return (type == STA_PENDING) ? ColorHelper.orange :
                (type == STA_PUBLISHED) ? ColorHelper.accent :
                        (type == STA_BUILDING) ? ColorHelper.green :
                                (type == STA_FAILED) ? ColorHelper.red :
                                        (type == STA_DELETE) ? ColorHelper.red :
                                                (type == STA_PENDING_FOR_BUILD) ? ColorHelper.orange :
                                                        (type == STA_BUILD_REQUIRED) ? ColorHelper.red :
                                                                (type == STA_BUILD_NEW_CLIENT_VERSION) ? ColorHelper.orange : ColorHelper.red;
    }

    /**
     * Gives each code the same color family as getColor, so a drawable and the matching text color
     * agree.
     */
    public static Drawable getDrawable(int type) {
        return (type == STA_PENDING) ? GetDrawable.getOrange() :
                (type == STA_PUBLISHED) ? GetDrawable.getAccent() :
                        (type == STA_BUILDING) ? GetDrawable.getGreen() :
                                (type == STA_FAILED) ? GetDrawable.getRed() :
                                        (type == STA_DELETE) ? GetDrawable.getRed() :
                                                (type == STA_PENDING_FOR_BUILD) ? GetDrawable.getOrange() :
                                                        (type == STA_BUILD_REQUIRED) ? GetDrawable.getRed() :
                                                                (type == STA_BUILD_NEW_CLIENT_VERSION) ? GetDrawable.getOrange() : GetDrawable.getRed();
    }

    /**
     * BUILD_REQUIRED uses take_care_app and BUILD_NEW_CLIENT_VERSION uses new_version_required
     * instead of build_ names; any unmatched code gets build_unknow.
     */
    private static int getString(int type) {
        return (type == STA_PENDING) ? R.string.build_pending :
                (type == STA_PUBLISHED) ? R.string.build_published :
                        (type == STA_BUILDING) ? R.string.build_building :
                                (type == STA_FAILED) ? R.string.build_failed :
                                        (type == STA_DELETE) ? R.string.build_delete :
                                                (type == STA_PENDING_FOR_BUILD) ? R.string.build_pending_for_build :
                                                        (type == STA_BUILD_REQUIRED) ? R.string.take_care_app :
                                                                (type == STA_BUILD_NEW_CLIENT_VERSION) ? R.string.new_version_required : R.string.build_unknow;
    }

    /**
     * Only the published status counts as ready; every other code, including unknown ones, gives
     * false.
     */
    public static boolean isReady(int type) {
        return (type == STA_PUBLISHED);
    }
}
