package unnamed;

/**
 * ローダースレッド
 */
final class LoaderThread extends Thread {

    private final GameState game;

    private LoaderThread(GameState canvas, byte ignored) {
        this.game = canvas;
    }

    public final void run() {
        // Clears the worker flag while loading; finally sets it again even on return or exception.
        GameState.setWorkerRunning(false);

        try {
            // Limits are in milliseconds and polled in 10 ms steps, so a limit of 3000 gives 300
            // polls.
            int timeout = GameState.getLoadLimit() / 10;
            if (this.game.isFastLoad()) {
                timeout = GameState.getFastLoadLimit() / 10;
            }

            for (int idd = 0; idd < timeout; idd++) {
                // A cursor of -1 means there is nothing left to load, which ends the thread early.
                if (GameState.getLoadCursor(this.game) == -1) {
                    return;
                }
                Thread.sleep(10L);
            }

            while (GameState.getLoadCursor(this.game) != -1) {
                this.game.loadItem(GameState.getLoadCursor(this.game), true);
                int interval = GameState.getLoadDelay();
                if (this.game.isFastLoad()) {
                    // In fast mode, speed mode 0 uses the fast delay and any other speed mode uses
                    // the slow delay.
                    if (this.game.getSpeedMode() == 0) {
                        interval = GameState.getFastDelay();
                    } else {
                        interval = GameState.getSlowDelay();
                    }
                }

                if (interval > 0) {
                    Thread.sleep(interval);
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupt during sleep, ends loading without reporting
            // it.
            return;
        } finally {
            GameState.setWorkerRunning(true);
        }

    }

    LoaderThread(GameState canvas) {
        this(canvas, (byte)0);
    }
}
