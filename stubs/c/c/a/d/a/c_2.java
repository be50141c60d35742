package c.c.a.d.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * Stand-in for the licensing client's checker. MainActivity binds it as the connection to the
 * licensing service; once connected, the queued checks run on the checker's own thread against
 * the stand-in LicenseServer, which always refuses. A check that could not bind ends in retry (291).
 */
public class c_2 implements ServiceConnection {

    public static final int RETRY = 291;
    public static final Random j = new Random();

    public LicenseServer a;
    public final Context c_4;
    public final k d;
    public final Handler e;
    public final String f;
    public final int g;
    public final Queue<f_2> i = new LinkedList<>();

    public c_2(Context context, k policy, String publicKey) {
        c_4 = context;
        d = policy;
        f = context.getPackageName();
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(f, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        g = versionCode;
        HandlerThread thread = new HandlerThread("license checker");
        thread.start();
        e = new Handler(thread.getLooper());
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        a = new LicenseServer();
        d();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        a = null;
    }

    /** Unbinds from the licensing service. */
    public synchronized void b() {
        if (a != null) {
            c_4.unbindService(this);
            a = null;
        }
    }

    /** The service could not be bound: the check ends in retry. */
    public synchronized void c(final f_2 validator) {
        e.post(new Runnable() {
            @Override
            public void run() {
                validator.a(RETRY);
            }
        });
    }

    /** Runs every queued check against the server. */
    public synchronized void d() {
        final LicenseServer server = a;
        f_2 validator;
        while ((validator = i.poll()) != null) {
            final f_2 check = validator;
            e.post(new Runnable() {
                @Override
                public void run() {
                    check.a(server.checkLicense(check.nonce, check.packageName, check.versionCode));
                }
            });
        }
    }
}
