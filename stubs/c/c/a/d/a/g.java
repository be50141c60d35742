package c.c.a.d.a;

/**
 * Stand-in for the licensing client's device limiter: it sets no limit, so it holds nothing.
 */
public class g {
}
