package c.c.a.d.a;

/**
 * Stand-in for the licensing client's validator of one check: it hands the server's response to
 * the policy, then tells the callback whether the policy now allows access.
 */
public class f_2 {

    public final k policy;
    public final e_2 callback;
    public final int nonce;
    public final String packageName;
    public final int versionCode;

    public f_2(k policy, g deviceLimiter, e_2 callback, int nonce, String packageName, int versionCode) {
        this.policy = policy;
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public void a(int response) {
        policy.b(response);
        if (policy.a()) {
            callback.a(response);
        } else {
            callback.c(response);
        }
    }
}
