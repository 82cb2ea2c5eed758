/*
 * Stand-in for Google's task (com.google.android.gms.b.f): the result of an operation that
 * completes once, with a result or a failure. Success and failure listeners run on the main
 * thread, also when added after completion; a continuation runs on the main thread, or on the
 * executor it is given, and its task's outcome becomes the outcome of the returned task.
 */
package com.google.android.gms.b;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class f<T> {
    private static final Executor MAIN = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    public static <T> f<T> forResult(T result) {
        f<T> task = new f<>();
        task.setResult(result);
        return task;
    }

    public static <T> f<T> forException(Exception exception) {
        f<T> task = new f<>();
        task.setException(exception);
        return task;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    void whenComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                pending.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public synchronized Exception getException() {
        return exception;
    }

    // The result; throws when the task failed.
    public synchronized T b() {
        // A failure is wrapped in IllegalStateException and an unfinished task gives null here;
        // the library's getResult throws RuntimeExecutionException on failure and
        // IllegalStateException while the task is unfinished.
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    private void whenCompleteOnMain(final Runnable runnable) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                MAIN.execute(runnable);
            }
        });
    }

    public f<T> a(final d<? super T> listener) {
        whenCompleteOnMain(new Runnable() {
            @Override
            public void run() {
                if (getException() == null) {
                    listener.a(b());
                }
            }
        });
        return this;
    }

    public f<T> a(final c listener) {
        whenCompleteOnMain(new Runnable() {
            @Override
            public void run() {
                if (getException() != null) {
                    listener.a(getException());
                }
            }
        });
        return this;
    }

    public <R> f<R> a(a<T, f<R>> continuation) {
        return a(MAIN, continuation);
    }

    public <R> f<R> a(final Executor executor, final a<T, f<R>> continuation) {
        final f<R> next = new f<>();
        whenComplete(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final f<R> inner = continuation.a(f.this);
                            if (inner == null) {
                                next.setResult(null);
                                return;
                            }
                            inner.whenComplete(new Runnable() {
                                @Override
                                public void run() {
                                    next.finish(inner.result, inner.getException());
                                }
                            });
                        } catch (Exception e) {
                            next.setException(e);
                        }
                    }
                });
            }
        });
        return next;
    }
}
