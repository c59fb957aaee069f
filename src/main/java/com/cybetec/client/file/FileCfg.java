package com.cybetec.client.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's files on external storage (the FileProvider's "external" path covers them).
 */
public class FileCfg {

    public FileCfg(Context context) {
    }

    /**
     * Makes the APK folder, "<external root>/CybeTec/Apk", if absent and returns the file of that
     * name in it (the file itself is not created).
     */
    public File newApkFolder(String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "CybeTec/Apk");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    /**
     * The whole file as UTF-8 text.
     */
    public String getJson(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
