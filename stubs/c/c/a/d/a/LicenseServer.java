package c.c.a.d.a;

/**
 * Stand-in for the store's licensing server, which cannot be had here: it always refuses, so
 * every check it answers is not licensed (561).
 */
public class LicenseServer {

    public static final int NOT_LICENSED = 561;

    public int checkLicense(int nonce, String packageName, int versionCode) {
        return NOT_LICENSED;
    }
}
