// Stand-in for the Corona engine's CoronaEnvironment: tells which CoronaActivity is running.
package com.ansca.corona;

public final class CoronaEnvironment {
    static CoronaActivity coronaActivity;

    private CoronaEnvironment() {
    }

    /** The running CoronaActivity, or null when none is. */
    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }
}
