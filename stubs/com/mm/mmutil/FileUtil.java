package com.mm.mmutil;

import java.io.File;

/** Replacement for Momo's file utilities: the one check the SDK uses. */
public final class FileUtil {

    private FileUtil() {
    }

    /** A usable file: it exists, is a plain file and is not empty. */
    public static boolean isValidFile(File file) {
        return file.exists() && file.isFile() && file.length() > 0;
    }
}
