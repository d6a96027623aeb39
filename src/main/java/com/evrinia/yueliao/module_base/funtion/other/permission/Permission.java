/*
 * Turns permission strings into the names shown to the user. The two storage permissions share one
 * localized name, and any other permission is shown by the part after its last dot.
 */
package com.evrinia.yueliao.module_base.funtion.other.permission;

import android.Manifest;
import android.content.Context;

import com.evrinia.yueliao.module_base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission groups the app asks for, and their names as the user reads them.
 */
public final class Permission {

    public static final class Group {
        /**
         * Both storage permissions are asked for together and also collapse to a single name in
         * transformText.
         */
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * The readable name of each permission's group, each name once.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                name = context.getString(R.string.permission_name_storage);
            } else {
                // Example: a string a.b.CAMERA gives CAMERA. A string with no dot gives itself,
                // since lastIndexOf returns -1 and the substring starts at 0.
                name = permission.substring(permission.lastIndexOf('.') + 1);
            }
            // The linear search keeps the first-seen order, so asking for both storage permissions
            // yields the storage name only once.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private Permission() {
    }
}
