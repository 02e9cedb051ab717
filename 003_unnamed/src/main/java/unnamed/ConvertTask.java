package unnamed;

/**
 * Sends the conversion request of a MovieScreen and shows the status it returns.
 */
final class ConvertTask extends BaseFetchTask {
    private final MovieScreen movie;

    ConvertTask(MovieScreen movie, Canvas parent, String url, byte[] body) {
        super(parent, url, body);
        this.movie = movie;
    }

    protected final boolean onResponse(int code, byte[] data) {
        // The parsed status is applied before the controls are updated.
        movie.applyStatus(ResponseParser.parse(data));
        movie.updateControls(true);
        return true;
    }
}
