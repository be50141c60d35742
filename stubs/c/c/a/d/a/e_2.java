package c.c.a.d.a;

/**
 * Stand-in for the licensing client's callback: a allowed, b an application error, c not allowed
 * (each with its response or error code).
 */
public interface e_2 {

    void a(int reason);

    void b(int errorCode);

    void c(int reason);
}
