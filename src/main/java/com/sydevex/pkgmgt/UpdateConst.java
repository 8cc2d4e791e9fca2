package com.sydevex.pkgmgt;

import android.os.Environment;

public class UpdateConst {
    /** Folder on external storage where downloaded APKs go; res/xml/file_paths.xml shares it. */
    public static final String APK_DOWNLOAD_ROOTPATH =
            Environment.getExternalStorageDirectory().getPath() + "/colorful/apk";
}
