// Stand-in for Play Core's ReviewManager (kind 0: g = the review service, h = main-thread Handler)
// merged with the listener (kind 22: g = connection, h = request) that drops a finished request
// from the connection's pending set.
package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import V1.ReviewConnection;

public final class K1_2 implements OnCompleteListener {
    public final int kind;
    public final Object g;
    public final Object h;

    public K1_2(V1.f_2 service) {
        this.kind = 0;
        this.g = service;
        this.h = new Handler(Looper.getMainLooper());
    }

    public K1_2(Object connection, int kind, Object request) {
        this.kind = kind;
        this.g = connection;
        this.h = request;
    }

    @Override
    public void onComplete(Task task) {
        ReviewConnection connection = (ReviewConnection) g;
        synchronized (connection.f) {
            connection.e.remove(h);
        }
    }
}
