package c.c.a.d.a;

import android.content.Context;

/**
 * Stand-in for the licensing client's policy: it remembers the last server response, and a()
 * allows access only after a licensed one (256), which the stand-in server never gives.
 */
public class k {

    public static final int LICENSED = 256;

    public int lastResponse = 291;

    public k(Context context, a_2 obfuscator) {
    }

    public boolean a() {
        return lastResponse == LICENSED;
    }

    public void b(int response) {
        lastResponse = response;
    }
}
