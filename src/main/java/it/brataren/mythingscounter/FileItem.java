/*
 * Describes one row of the file browser: a type constant, a folder path, a name, and an icon
 * drawable chosen from the type when the item is built.
 */
package it.brataren.mythingscounter;

import android.util.Log;

class FileItem {

    // Types of file
    public static final String TYPE_FOLDER = "FOLDER";
    public static final String TYPE_FILE = "FILE";
    public static final String TYPE_FOLDER_UP = "FOLDER_UP";

    // Icon drawable resource
    private int iconResource;

    // Type of the item
    private final String type;

    // Path of the file
    private final String absolutePath;
    // Name of the file
    private final String fileName;

    public FileItem(String mType, String mAbsolutePath, String mFileName){
        type = mType;
        absolutePath = mAbsolutePath;
        fileName = mFileName;
        // Must follow the type assignment, since the icon is picked from type; a type outside the
        // three constants leaves the icon at 0.
        setIconResource();
        Log.i("myLog", "Create file item: " + mType + " " + mAbsolutePath + " " + mFileName);
    }

    private void setIconResource(){
        // A null type throws NullPointerException here, because a switch on a String calls
        // hashCode.
        switch (type){
            case TYPE_FOLDER_UP:
                iconResource = R.drawable.ic_folder_return;
                break;
            case TYPE_FILE:
                iconResource = R.drawable.ic_file;
                break;
            case TYPE_FOLDER:
                iconResource = R.drawable.ic_folder;
                break;
        }
    }

    public String getType() {
        return type;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getPathString() {
        return absolutePath;
    }

    public String getFileString() {
        return fileName;
    }

    public String getFilePathString(){
        // Joins with two slashes, e.g. "/sdcard/Documents" and "data.csv" give
        // "/sdcard/Documents//data.csv", which java.io.File reduces to a single separator on
        // Android.
        return absolutePath + "//" +fileName;
    }
}
