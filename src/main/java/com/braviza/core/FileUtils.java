package com.braviza.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /* no instances */
    private FileUtils() {}
    /** asset */
    private static AssetManager assetManager;
    
    /**
     * Opened on the first obb access and reused by every later call, so the version code and
     * package name in its path are resolved only once per process.
     */
    private static ZipResourceFile obbFile;
    
    public static final void init(AssetManager assetManager) {
        FileUtils.assetManager = assetManager;
    }
    
    public static final String getFileText(String path, Context context) {
        Log.i("Java Unity", "试图访问3" + path);
        byte[] srcBytes = getFileContent(path, context);
        if (srcBytes == null) {
            return null;
        }
        // Decoded with the platform's default charset; the result is null when the file could not
        // be found or read.
        return new String(srcBytes);
    }
    
    public static final byte[] getFileContent(String path, Context context) {
        
        InputStream input = null;
        byte[] result = null;
        try {
            
            if (path.contains("/Android/obb/")) {
                // The expansion file name is built from the version code and package name: version
                // 12 of com.example.game gives <obbDir>/main.12.com.example.game.obb.
                String obbPath =
                    context.getObbDir().getPath() + "/main." + getVersionCode(context) + "." + getAppPackageName(context)
                        + ".obb";
                if (obbFile == null) {
                    obbFile = new ZipResourceFile(obbPath);
                }
                
                // Only the last path segment is used as the zip entry name, so
                // ".../Android/obb/x/level1.bundle" looks up "level1.bundle".
                String[] splits = path.split("/");
                input = obbFile.getInputStream(splits[splits.length - 1]);
                
            } else {
                input = getFileInputStream(path, context);
            }
            if (input == null) {
                return null;
            }
            
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1; the finally block closes the stream on
            // every path, thrown errors included.
            byte[] buffer = new byte[8192];
            int tempSize = 0;
            while ((tempSize = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, tempSize);
            }
            
            result = outputStream.toByteArray();
        } catch (IOException e) {
            Log.e("Unity", "get file content error", e);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
    
    public static String getAppPackageName(Context context) {
        // 通过ActivityManager获取应用进程列表
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Package of the top activity in the most recent task; it is used to name the obb file.
        ActivityManager.RunningTaskInfo info = mActivityManager.getRunningTasks(1).get(0);
        ComponentName top = info.topActivity;
        return top.getPackageName();
    }
    
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 when the package lookup fails, which then appears in the obb file name.
        return 0;
    }
    
    public static final boolean isFileExists(String path, Context context) {
        try {
            if (path.startsWith("jar:file:///")) {
                String subPath = path.substring(path.indexOf("assets") + 7);
                InputStream inputStream = assetManager.open(subPath);
                inputStream.close();
                return true;
            } else {
                if (path.contains("/Android/obb/")) {
                    try {
                        String obbPath =
                            context.getObbDir().getPath() + "/main." + getVersionCode(context) + "."
                                + getAppPackageName(context) + ".obb";
                        if (obbFile == null) {
                            obbFile = new ZipResourceFile(obbPath);
                        }
                        
                        String[] splits = path.split("/");
                        InputStream inputStream = obbFile.getInputStream(splits[splits.length - 1]);
                        inputStream.close();
                        return true;
                    } catch (IOException e) {
                    }
                }
                // Also reached when an obb entry could not be opened, falling back to a plain File
                // check of the same path.
                return new File(path).exists();
            }
            
        } catch (IOException e) {
        }
        return false;
    }
    
    /**
     * The caller owns the returned stream and must close it; null means the file was not found.
     */
    private static final InputStream getFileInputStream(String path, Context context) {
        if (path.startsWith("jar:file:///")) {
            String subPath = path.substring(path.indexOf("assets") + 7);
            try {
                InputStream inputStream = assetManager.open(subPath);
                return inputStream;
            } catch (IOException e) {
                Log.i("Java Unity", "not exists" + subPath);
            }
            return null;
        }
        
        if (path.contains("/Android/obb/")) {
            String obbPath =
                context.getObbDir().getPath() + "/main." + getVersionCode(context) + "." + getAppPackageName(context)
                    + ".obb";
            try {
                if (obbFile == null) {
                    obbFile = new ZipResourceFile(obbPath);
                }
            } catch (IOException e2) {
                Log.i("Java Unity", "zip fail" + obbPath);
            }
            
            String[] splits = path.split("/");
            
            try {
                InputStream inputStream = obbFile.getInputStream(splits[splits.length - 1]);
                return inputStream;
            } catch (IOException e) {
                Log.i("Java Unity", "not exists" + path);
                return null;
            }
        }
        
        if (!new File(path).exists()) {
            return null;
        } else {
            
            try {
                InputStream inputStream = new FileInputStream(path);
                return inputStream;
            } catch (IOException e) {
                Log.i("Java Unity", "not exists" + path);
                return null;
            }
        }
        
    }
}
