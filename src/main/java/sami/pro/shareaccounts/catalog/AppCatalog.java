/*
 * Builds a static list of AppEntry objects from parallel resource arrays and serves it by index.
 * loadApps must run before getApp or getApps, which otherwise see a null list.
 */
package sami.pro.shareaccounts.catalog;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;

import sami.pro.shareaccounts.R;

public class AppCatalog {
    static ArrayList<AppEntry> apps;

    public static AppEntry getApp (int appId) {
        // appId is a list index, not the id value read from app_id.
        return apps.get(appId);

    }

    public static ArrayList<AppEntry> getApps () {
        return apps;
    }

    public static void loadApps (Context context) {
        apps = new ArrayList<AppEntry>();

        TypedArray images = context.getResources().obtainTypedArray(R.array.app_imgs);
        String [] names = context.getResources().getStringArray(R.array.app_namess);
        int [] ids = context.getResources().getIntArray(R.array.app_id);
        int [] row_colors = context.getResources().getIntArray(R.array.rows_color);
        int [] row_colors_toolbar = context.getResources().getIntArray(R.array.rows_color_toolbar);

        // The arrays are read in parallel by index, so each one needs at least as many entries as
        // names.
        for (int i = 0; i < names.length; i++) {
            AppEntry app = new AppEntry();
            app.setId(ids[i]);
            app.setName(names[i]);
            // Stores -1 when the array entry is not a resource.
            app.setImageRes(images.getResourceId(i, -1));
            app.setRowColor(row_colors[i]);
            app.setToolbarColor(row_colors_toolbar[i]);

            apps.add(app);
        }

        images.recycle();
    }
}
