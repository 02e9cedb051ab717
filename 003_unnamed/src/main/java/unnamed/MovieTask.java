package unnamed;

/**
 * Loads a MovieScreen's status: after a redirect from the movie's real URL, or in mini mode as a
 * fresh start.
 */
public final class MovieTask extends Thread {
    private final MovieScreen movie;
    private final boolean mini;

    public MovieTask(MovieScreen movie) {
        this(movie, false);
    }

    public MovieTask(MovieScreen movie, boolean mini) {
        this.movie = movie;
        this.mini = mini;
    }

    public final void run() {
        if (mini) {
            movie.load(true, true);
        } else {
            // The non-mini load starts from the movie URL and the stored file size.
            movie.pendingUrl = movie.movieUrl;
            movie.lastTotalSize = movie.fileSize;
            movie.load(false, false);
        }
        // finish runs after either kind of load.
        movie.finish(false, false);
    }
}
