/*
 * Static helpers for paths and small reads: reading a file up to a byte limit, resolving a name
 * against a reference file's directory, recognising file: urls, checking existence and storage
 * state, and adding a trailing separator. The read helpers rethrow checked I/O exceptions
 * unchecked through sneakyThrow.
 */
package com.mivorio.dev86290.app271088;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    /**
     * A null path returns null, and a missing file surfaces as an undeclared
     * FileNotFoundException. A failed close is ignored because the bytes are already in memory.
     */
    static ByteArrayInputStream readFileLimited(String filePath, int byteLimit) {
        try {
            if (filePath == null) {
                return null;
            }
            FileInputStream fis = new FileInputStream(filePath);
            try {
                return new ByteArrayInputStream(readStreamLimited(fis, byteLimit));
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    // the data has already been read
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String resolvePath(String fileLike, String referenceFile) {
        if (fileLike == null) {
            return "";
        }
        if (isFileUrl(fileLike)) {
            return fileLike;
        }
        // The reference file's directory becomes the prefix, so "a.mp3" against "/sdcard/list.m3u"
        // gives "/sdcard/a.mp3". A reference whose only separator is at index 0, such as
        // "/list.m3u", has no usable parent, so the result is "".
        String parent = "";
        if (!(referenceFile == null || referenceFile.lastIndexOf(File.separator) <= 0)) {
            parent = referenceFile.substring(0, referenceFile.lastIndexOf(File.separator));
        }
        if (parent == null || parent.length() <= 0) {
            return "";
        }
        return parent + File.separator + fileLike;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state == null ? false : state.equals("mounted");
    }

    public static boolean isFileUrl(String url) {
        // Needs at least five characters and a case-insensitive "file:" prefix, so "FILE:x"
        // matches.
        if (url == null || url.length() <= 4 || !"file:".equalsIgnoreCase(url.substring(0, 5))) {
            return false;
        }
        return true;
    }

    private static byte[] readStreamLimited(InputStream fis, int byteLimit) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int bytesRead = fis.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                bos.write(buffer, 0, bytesRead);
                // The limit is checked only after each 8192-byte chunk, so up to 8191 bytes beyond
                // it may be returned. A limit of 0 or less reads to the end of the stream.
                if (byteLimit > 0 && bos.size() >= byteLimit) {
                    break;
                }
            }
            return bos.toByteArray();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean fileExists(String filePath) {
        if (filePath == null || filePath.length() <= 0) {
            return false;
        }
        return new File(filePath.replaceFirst("file://", "/")).exists();
    }

    public static String withTrailingSeparator(String path) {
        if (path == null) {
            return File.separator;
        }
        // An empty string has lastIndexOf -1, which equals length - 1, so it comes back unchanged.
        if (path.lastIndexOf(File.separatorChar) != path.length() - 1) {
            return path + File.separator;
        }
        return path;
    }

    /**
     * The cast to T is erased, so a checked exception escapes without a throws clause. The method
     * never returns; its return type only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
