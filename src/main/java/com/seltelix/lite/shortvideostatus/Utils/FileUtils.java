/*
 * Builds folder paths under external storage (a root with Musics and Videos subfolders) and under
 * the app's private files directory (temp and temp/tempMusics), keeps them in static fields, and
 * creates any folder that is absent. The constructor must run before the static methods, since
 * they read the fields it sets, and each new instance overwrites them.
 */
package com.seltelix.lite.shortvideostatus.Utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static String defaultPath;
    private static String tempMusics;
    public static String tempfiles;
    public static String musicPath;
    public static String videoPath;


    public FileUtils(Context context) {
        // the folder name is a resource id number, not the resource text
        defaultPath = Environment.getExternalStorageDirectory() + File.separator + "2131558427";
        musicPath = defaultPath + File.separator + "Musics";
        videoPath = defaultPath + File.separator + "Videos";
        tempfiles = context.getFilesDir().getPath() + "/temp";
        tempMusics = tempfiles + "/tempMusics";
        createFoldersifNotExist();
    }

    /**
     * mkdirs also creates missing parents, so each folder is made whatever order the checks run
     * in.
     */
    public static void createFoldersifNotExist() {
        File defaultDir = new File(defaultPath);
        File musicDir = new File(musicPath);
        File videoDir = new File(videoPath);

        File tempPath = new File(tempfiles);
        File tempMusicDir = new File(tempMusics);

        if (!defaultDir.exists()) {
            defaultDir.mkdirs();
        }

        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        if (!tempMusicDir.exists()) {
            tempMusicDir.mkdirs();
        }

    }

    /**
     * Returns the Musics folder with a trailing separator, not defaultPath.
     */
    public static String getDefaultPath() {
        return musicPath + File.separator;
    }

    public static String getTempfiles() {
        return tempfiles + File.separator;
    }

    public static String getTempMusics() {
        return tempMusics + File.separator;
    }

}
