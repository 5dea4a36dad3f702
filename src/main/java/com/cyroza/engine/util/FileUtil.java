package com.cyroza.engine.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copy a file or a directory tree, delete, read as text.
 */
public final class FileUtil {

    /**
     * Copies a file, or a directory with everything below it; returns false if any part fails.
     */
    public static boolean copy(File src, File dst) {
        // A directory copies its children one by one; a file falls through to the stream copy
        // below.
        if (src.isDirectory()) {
            // Created before the children so an empty source directory still appears at dst.
            dst.mkdirs();
            File[] children = src.listFiles();
            // listFiles gives null when the directory can't be read, which counts as a failure.
            boolean ok = children != null;
            // Stops at the first child that fails, so later children are not copied.
            for (int i = 0; ok && i < children.length; i++) {
                ok = copy(children[i], new File(dst, children[i].getName()));
            }
            return ok;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // Missing parent directories are created so a file can be copied into a tree that
            // doesn't exist yet.
            File parent = dst.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream; only the len bytes it filled are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike; either stream is still null if opening failed.
            CharsetUtil.closeQuietly(in);
            CharsetUtil.closeQuietly(out);
        }
    }

    /**
     * Deletes a file, or a directory with everything below it.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // go first because a non-empty directory can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getAbsolutePath());
            }
        }
        // A child that could not be deleted leaves the directory non-empty, so this returns false.
        return file.delete();
    }

    /**
     * Returns the file's UTF-8 text, or null when it can't be read.
     */
    public static String readText(String path) {
        try {
            // A missing file throws FileNotFoundException, an IOException, so it also gives null.
            return CharsetUtil.readText(new FileInputStream(path), "utf-8");
        } catch (IOException e) {
            return null;
        }
    }
}
