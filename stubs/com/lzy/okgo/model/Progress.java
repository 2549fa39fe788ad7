// Stand-in for OkGo's transfer progress: bytes done and total (-1 if unknown).
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
}
