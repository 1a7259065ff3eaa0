// Stand-in for the app's JSON backend (test code only): the settings of the server stand-in, in one place.
package stubserver;

/**
 * The knobs of the server stand-in. Tests may change them; {@link StubServer#reset()} (through
 * {@link #reset()}) puts every one back to the value below.
 */
public final class Settings {

    /** Port the server binds on localhost; the app's urls.xml points at 18080. Read at start(). */
    public static int port;

    /** Lifetime of an access token from /oauth/token, in milliseconds. An older token answers -3004. */
    public static long tokenLifetimeMs;

    /** Credits (whole units, the app's balance is an int) a new account starts with. */
    public static int startingCredits;

    /**
     * Withdrawal fee: a fixed amount in reais taken from every withdrawal, so net = amount - fee
     * (e.g. 30 credits give a net of 27.50).
     */
    public static double withdrawalFee;

    static {
        reset();
    }

    private Settings() {
    }

    public static void reset() {
        port = 18080;
        tokenLifetimeMs = 60L * 60L * 1000L;
        startingCredits = 10;
        withdrawalFee = 2.50;
    }
}
