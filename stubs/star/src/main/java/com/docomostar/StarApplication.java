// Stand-in for the Star runtime's application base (a device, not rebuilt).
package com.docomostar;

public abstract class StarApplication {
    private static StarApplication current;
    private static Thread terminator;

    protected StarApplication() {
        current = this;
    }

    public static StarApplication getThisStarApplication() {
        return current;
    }

    public void started(int launchType) {
    }

    public void activated(int lifecycle) {
    }

    /** Only marks the end; the host exits after the calling code has run (see starstub.Main). */
    public void terminate() {
        synchronized (StarApplication.class) {
            terminator = Thread.currentThread();
            StarApplication.class.notifyAll();
        }
    }

    /** The thread that called terminate(), or null while the application runs. */
    public static Thread getTerminator() {
        synchronized (StarApplication.class) {
            return terminator;
        }
    }
}
