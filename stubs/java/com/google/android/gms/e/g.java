// Stand-in for the task library's task: a finished task whose listeners run on the main looper.
package com.google.android.gms.e;

import android.os.Handler;
import android.os.Looper;

public class g<T> {
    private final boolean successful;

    public g(boolean successful) {
        this.successful = successful;
    }

    public boolean b() {
        return successful;
    }

    public g<T> a(final c_2<T> listener) {
        final g<T> task = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(task);
            }
        });
        return this;
    }
}
