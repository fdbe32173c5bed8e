package com.google.android.gms.common.a;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton that binds and unbinds services, refusing to bind into a package that is
 * stopped.
 */
public class a_2 {

    private static a_2 b;
    private static final Object a = new Object();

    private static Integer h;

    private d_2 g;
    private d_2 i;

    private final List<String> c;
    private final List<String> d;
    private final List<String> e;
    private final List<String> f;

    private a_2() {
        // When b() holds, every flag list stays empty and g and i are never assigned, so they
        // remain null.
        if (b()) {
            c = Collections.emptyList();
            d = Collections.emptyList();
            e = Collections.emptyList();
            f = Collections.emptyList();
            return;
        }

        // each value is a comma-separated list
        String packageFlags = b_2.a_2.b.a();
        // A null flag gives an empty list; otherwise "x,y" splits into ["x", "y"], and the list
        // cannot grow because Arrays.asList is fixed-size.
        c = packageFlags == null ?
                Collections.EMPTY_LIST : Arrays.asList(packageFlags.split(","));

        String serviceFlags = b_2.a_2.c.a();
        d = serviceFlags == null ?
                Collections.EMPTY_LIST : Arrays.asList(serviceFlags.split(","));

        String intentFlags = b_2.a_2.d.a();
        e = intentFlags == null ?
                Collections.EMPTY_LIST : Arrays.asList(intentFlags.split(","));

        String hostFlags = b_2.a_2.e.a();
        f = hostFlags == null ?
                Collections.EMPTY_LIST : Arrays.asList(hostFlags.split(","));

        // g and i are built from the same arguments, a limit of 1024 entries and the value of
        // b_2.a_2.f, but they are separate instances.
        g = new d_2(1024, b_2.a_2.f.a());
        i = new d_2(1024, b_2.a_2.f.a());
    }

    public static a_2 a() {
        // Creation runs under the lock so concurrent first callers get one instance; the later
        // read of b happens outside the lock.
        synchronized (a) {
            if (b == null) {
                b = new a_2();
            }
        }

        return b;
    }

    private boolean a(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent with no explicit component is never treated as targeting a stopped package.
        return component == null ? false : com.google.android.gms.common.util.c_2.a(context, component.getPackageName());
    }

    private boolean b() {
        return c() == c_2.b;
    }

    private static int c() {
        // h is filled lazily and is not synchronized, but both branches assign the same value, so
        // a race only repeats the work.
        if (h == null) {
            try {
                h = c_2.b;
            } catch (SecurityException e) {
                h = c_2.b;
            }
        }

        return h;
    }

    @SuppressLint("UntrackedBindService")
    public void a(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    public void a(Context context, ServiceConnection connection, String name, Intent intent) {
        // intentionally empty
    }

    public boolean a(Context context, Intent intent, ServiceConnection connection,
                               int flags) {
        // The calling context's class name is passed as the name for the overload below.
        return a(context, context.getClass().getName(), intent, connection, flags);
    }

    @SuppressLint("UntrackedBindService")
    public boolean a(Context context, String name, Intent intent,
                                      ServiceConnection connection, int flags) {
        // Binding into a stopped package is refused with a warning, and bindService is never
        // called in that case.
        if (a(context, intent)) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED " +
                    "package.");
            return false;
        }

        boolean success = context.bindService(intent, connection, flags);

        return success;
    }

    public void b(Context context, ServiceConnection connection) {
        // intentionally empty
    }
}
