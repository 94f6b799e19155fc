package com.google.android.gms.location;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.d_2;

public final class o_2 implements Continuation {
    public final d_2 a;

    public o_2(d_2 a) {
        this.a = a;
    }

    // Forwards the outcome of the given task to the completion source and returns its task.
    @Override
    public final Object then(Task task) {
        d_2 source = this.a;
        // When v() is true nothing is forwarded, and source.a() is returned as it stands.
        if (!task.v()) {
            if (task.q() != null) {
                Exception exception = task.q();
                // q() is read twice; the second value is checked again before being passed on.
                if (exception != null) {
                    source.b(exception);
                }
            } else {
                source.e(null);
            }
        }
        return source.a();
    }
}
