// Stand-in for Google Play services: a call's result, handed to its callback on the main thread a
// moment later, as the device's service would.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    static final long DELIVERY_DELAY_MS = 100;
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setResultCallback(final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onResult(result), DELIVERY_DELAY_MS);
    }
}
