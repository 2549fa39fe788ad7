// Stand-in for OkGo's FileCallback: streams the body to destFileDir/destFileName, posting progress to the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    /**
     * Null arguments are kept as given, so File throws on them, whereas OkGo's FileCallback falls
     * back to its default download folder and a name taken from the response or URL.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        long total = response.body().contentLength(), cur = 0, step = -1;
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                cur += n;
                // each new percent, or each 64 KiB when the length is unknown
                long s = total > 0 ? cur * 100 / total : cur >> 16;
                if (s != step) {
                    step = s;
                    progress(cur, total);
                }
            }
        } finally {
            out.close();
        }
        if (total <= 0) progress(cur, cur);
        return file;
    }

    private void progress(long cur, long total) {
        final Progress p = new Progress();
        p.currentSize = cur;
        p.totalSize = total;
        OkGo.getInstance().getDelivery().post(new Runnable() {
            public void run() { downloadProgress(p); }
        });
    }
}
