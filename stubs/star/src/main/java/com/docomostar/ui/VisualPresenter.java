// Stand-in for the Star runtime's movie player (a device, not rebuilt): records what it played and reports completion at once.
package com.docomostar.ui;

import java.util.List;
import java.util.Vector;

public final class VisualPresenter {
    public static final int VISUAL_PLAYING = 1, VISUAL_COMPLETE = 2, VISUAL_STOPPED = 3;
    /** The bytes of each movie played, in order. */
    public static final List<byte[]> PLAYED = new Vector<byte[]>();
    private MediaMovie movie;
    private MediaListener listener;

    public void setResource(MediaMovie m) {
        movie = m;
    }

    public void setMediaListener(MediaListener l) {
        listener = l;
    }

    /** Records the movie, then tells the listener it started and completed, before returning. */
    public void play() {
        PLAYED.add(movie.getData());
        if (listener != null) {
            listener.mediaAction(this, VISUAL_PLAYING, 0);
            listener.mediaAction(this, VISUAL_COMPLETE, 0);
        }
    }
}
