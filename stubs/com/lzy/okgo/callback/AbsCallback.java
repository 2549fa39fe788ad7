// Stand-in for OkGo's base callback: empty defaults for everything but onSuccess and convertResponse.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> implements Callback<T> {
    public void onCacheSuccess(Response<T> response) {}

    /**
     * Empty here, while OkGo's default prints the error's stack trace.
     */
    public void onError(Response<T> response) {}

    public void onFinish() {}

    public void uploadProgress(Progress progress) {}

    public void downloadProgress(Progress progress) {}
}
