/*
 * Stores one text file per device in a "device" folder under the app's private files directory.
 * Each method goes through dir(), which recreates that folder if it is missing, so calls work
 * again after DeleteFolder.
 */
package com.dratator.dratator.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

//本地保存的设备记录，一台设备一个文件
public class FileUtil {

    private final Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    private File dir() {
        File dir = new File(context.getFilesDir(), "device");
        dir.mkdirs();
        return dir;
    }

    public void saveFile(String content, String name) {
        try (FileOutputStream os = new FileOutputStream(new File(dir(), name))) {
            // Writes the text as UTF-8 and replaces any earlier file of that name.
            os.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<String> readFiles() {
        List<String> list = new ArrayList<>();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    // Contents are returned in listFiles order, which is unspecified. A file that
                    // fails to read is logged and left out. Files.readAllBytes needs Android API
                    // 26 or higher.
                    list.add(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public void deletefile(String name) {
        new File(dir(), name).delete();
    }

    public void DeleteFolder() {
        File dir = dir();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // A directory can only be deleted once it is empty, so the files are deleted first.
        dir.delete();
    }
}
