/*
 * Builds paths inside a folder and decodes a thumbnail for an entry in it. A plain file is decoded
 * directly, while a subfolder is represented by its icon file, trying a jpg before a png. Paths
 * are joined with "/", and a name is the part after the last slash.
 */
package com.symeto.lib.tools.file;

import android.graphics.Bitmap;

import com.symeto.lib.photo.BitmapHelper;

public class FoldFileHelper {
    public static final String FOLDER_ICON_NAME = "foldericon";

    public static String getFullPath(String fold, String name) {
        return fold + "/" + name;
    }

    public static String getFolderIconPath(String fold, String name) {
        String path = fold + "/" + name + "/" + FOLDER_ICON_NAME;
        // For fold "/a" and name "b", this checks "/a/b/foldericon.jpg" and then
        // "/a/b/foldericon.png", returning null if neither exists.
        if (FileHelper.fileIsExist(path + ".jpg")) {
            path = path + ".jpg";
        }else if (FileHelper.fileIsExist(path + ".png")) { 
            path = path + ".png";
        }else {
            path = null;
        }

        return path;
    }

    public static Bitmap getBitmap(String fold, String name) {
        // Both branches request a sample that fits 200 by 200.
        if (FileHelper.isDirectory(getFullPath(fold, name))) {
            return BitmapHelper.decodeSampledBitmapFromPath(getFolderIconPath(fold, name), 200, 200, BitmapHelper.fitBoth);
        }else {
            return BitmapHelper.decodeSampledBitmapFromPath(getFullPath(fold, name), 200, 200, BitmapHelper.fitBoth);
        }
    }

    public static String getName(String path) {
        if (path == null || path.length() == 0) {
            return path;
        }

        // "/a/b/c.jpg" gives "c.jpg"; split drops trailing empty strings, so "/a/b/" gives "b".
        String[] splits = path.split("/");
        return splits[splits.length - 1];
    }
}
