/*
 * Stores and loads single Serializable objects as files in the app's private internal storage, one
 * file per key, using Java object streams. readObject returns null when the file is absent or
 * cannot be read. When the stored class no longer matches, it deletes the file so later reads find
 * no cache. saveObject overwrites the file and returns true only once writing and flushing finish.
 */
package com.dratator.dratator.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 序列化硬盘缓存
 *  通过序列化对象来缓存数据，读取缓存数据
 */
public final class SerializableDiskCache {

    /**
     * Only static methods are offered; no instance is needed.
     */
    private SerializableDiskCache() {
    }

    /**
     * 读取缓存数据
     */
    public static Serializable readObject(String key, Context context) {
        // A missing file returns null without opening any stream.
        if (!isExistDataCache(key, context)) {
            return null;
        }
		 FileInputStream fis = null;
		 ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(key);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(key);
                data.delete();
            }
        } finally {
        	// The object stream is closed before the file stream it wraps; errors while closing
        	// are ignored.
        	try {
				if (ois != null) ois.close();
            	if (fis != null) fis.close();
			} catch (Exception e) {
			}
        }
        return null;
    }

    /**
     * 判断缓存是否已存在
     */
    private static boolean isExistDataCache(String cachefile, Context context) {
        return context.getFileStreamPath(cachefile).exists();
    }

    /**
     * 保存Serializable对象
     */
    public static boolean saveObject(Serializable ser, String file, Context context) {
        boolean isSuccess = false;
		 FileOutputStream fos = null;
		 ObjectOutputStream oos = null;
        try {
            // Private mode replaces any existing file of the same name instead of appending.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSuccess = true;
        } catch (Exception e) {
        } finally {
        	try {
				if (oos != null) oos.close();
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
        }
        // False after any exception before the flush; errors while closing do not change the
        // result.
        return isSuccess;
    }
}
