// Stand-in for OkGo 3.x's FileCallback: saves the body as dir/name, reporting the progress on the main thread
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String dir, name;

    public FileCallback(String dir, String name) { this.dir = dir; this.name = name; }

    @Override public File convertResponse(okhttp3.Response response) throws Throwable {
        // A null name is not worked out from the response as OkGo does, and new File then throws
        // NullPointerException.
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        long total = response.body().contentLength(), done = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                Progress progress = new Progress();
                progress.fraction = total > 0 ? (float) done / total : 0;
                OkGo.getInstance().getDelivery().post(() -> downloadProgress(progress));
            }
        }
        return file;
    }
}
