package unnamed;

/**
 * A Task whose reply goes to its own onReceive.
 */
abstract class ConnectionTask extends Task {

    ConnectionTask(BaseScreen screen, String url, byte[] body) {
        super(screen, url, body);
    }

    /**
     * Routes every reply to onReceive and passes back its result unchanged.
     */
    protected boolean onResponse(int status, byte[] data) {
        return onReceive(status, data);
    }

    protected abstract boolean onReceive(int status, byte[] data);
}
