package com.cybetec.weapi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.cybetec.client.NewClass.AppControl;
import com.cybetec.client.drawable.GetDrawable;
import com.cybetec.client.hashtag.ColorHelper;
import com.cybetec.client.helper.StaAppVersion;

/**
 * Maps a build status code to a text, a color and a drawable. The three tables must stay in step:
 * 0 build_pending, 1 build_published, 2 build_building, 3 build_failed, 4 build_delete, 5
 * build_pending_for_build, -1 take_care_app, -2 new_version_required. Any other code is
 * build_unknow.
 */
public class VersionHelper extends StaAppVersion {
    public static String getText(Context context, int type) {
        // type is a status code, not a resource id; getString converts it first.
        return context.getString(getString(type));
    }

    public static void setText(Context context, TextView textView, AppControl appControl) {
        // IDs are compared through toString, so different number types still match by value. If
        // they are equal, the status text is shown; otherwise build_required gets the last ID
        // first, then the current one.
        if (appControl.getAppVersion().getVersionId().toString().equals(appControl.getLastVersionId().toString())) {
            textView.setText(getText(context, appControl.getAppVersion().getStatu()));
            textView.setTextColor(getColor(appControl.getAppVersion().getStatu()));
        } else {
            textView.setTextColor(getColor(appControl.getAppVersion().getStatu()));
            textView.setText(context.getString(R.string.build_required,
                    String.valueOf(appControl.getLastVersionId().toString()),
                    String.valueOf(appControl.getAppVersion().getVersionId().toString())));
        }
    }

    /**
     * Unlisted codes fall through to red, the same as failed.
     */
    public static int getColor(int type) {
        return (type == 0) ? ColorHelper.orange :
                (type == 1) ? ColorHelper.accent :
                        (type == 2) ? ColorHelper.green :
                                (type == 3) ? ColorHelper.red :
                                        (type == 4) ? ColorHelper.red :
                                                (type == 5) ? ColorHelper.orange :
                                                        (type == -1) ? ColorHelper.red :
                                                                (type == -2) ? ColorHelper.orange : ColorHelper.red;
    }

    public static Drawable getDrawable(int type) {
        return (type == 0) ? GetDrawable.getOrange() :
                (type == 1) ? GetDrawable.getAccent() :
                        (type == 2) ? GetDrawable.getGreen() :
                                (type == 3) ? GetDrawable.getRed() :
                                        (type == 4) ? GetDrawable.getRed() :
                                                (type == 5) ? GetDrawable.getOrange() :
                                                        (type == -1) ? GetDrawable.getRed() :
                                                                (type == -2) ? GetDrawable.getOrange() : GetDrawable.getRed();
    }

    private static int getString(int type) {
        return (type == 0) ? R.string.build_pending :
                (type == 1) ? R.string.build_published :
                        (type == 2) ? R.string.build_building :
                                (type == 3) ? R.string.build_failed :
                                        (type == 4) ? R.string.build_delete :
                                                (type == 5) ? R.string.build_pending_for_build :
                                                        (type == -1) ? R.string.take_care_app :
                                                                (type == -2) ? R.string.new_version_required : R.string.build_unknow;
    }

    /**
     * Only status 1 (published) counts as ready.
     */
    public static boolean isReady(int type) {
        return (type == 1);
    }
}
