// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks (not the real library):
// tasks that are already complete with a result; their listeners run on the main thread (posted to
// the main Looper).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Done<>(result);
    }

    private static final class Done<TResult> extends Task<TResult> {
        private final TResult mResult;

        Done(TResult result) {
            mResult = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public TResult getResult() {
            return mResult;
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Done.this);
                }
            });
            return this;
        }
    }
}
