package sunit.update.util;

import android.os.Environment;

import com.talnero.common.lang.ObjectStore;

import java.io.File;

/**
 * Where update packages are saved: Download/ in the app's external files dir, which the
 * external-files-path of file_paths.xml covers, so FileProvider gives the install uri.
 */
public class DownloadFileHelper {

    public static File getDownloadFile(String fileName) {
        File dir = ObjectStore.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir gives null when external storage is unavailable; the returned File
        // is then just fileName.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }
}
