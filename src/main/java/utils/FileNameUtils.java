package utils;

import android.content.Context;

import java.io.File;

public class FileNameUtils {
    /** True when name is blank or holds a character a file name can't: \ / : * ? " < > | */
    public static boolean isInvalidName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return true;
        }
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            if (name.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renames the file at path to name plus its old extension, in the same folder. Returns the
     * new path, or "" when the file is missing or the rename fails.
     */
    public static String renameFile(Context context, String path, String name) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        String oldName = file.getName();
        int dot = oldName.lastIndexOf('.');
        File target = new File(file.getParentFile(), name + (dot < 0 ? "" : oldName.substring(dot)));
        return file.renameTo(target) ? target.getPath() : "";
    }
}
