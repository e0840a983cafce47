/*
 * Returns the path of an onlinehospital folder under the external storage root, ending in a
 * separator; the folder itself is not created.
 */
package com.syrinor.onlinehospital.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * 获取文件下载目录地址
     *
     * @return 返回地址
     */
    public static String getFilePath() {
        String base = Environment.getExternalStorageDirectory().getAbsolutePath();
        File homeDir = new File(base, "onlinehospital");
        return homeDir.getAbsolutePath() + File.separator;
    }
}
