// Stand-in for the task library's completion listener.
package com.google.android.gms.e;

public interface c_2<T> {
    void a(g<T> task);
}
