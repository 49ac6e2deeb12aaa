// Stand-in for Play Core's Task: not the real library. One review manager serves callers of both
// Task types (Play Core's and Play services'), so this one is also a Play services Task.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> extends com.google.android.gms.tasks.Task<ResultT> {
    public Task(boolean successful, ResultT result) {
        super(successful, result);
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
