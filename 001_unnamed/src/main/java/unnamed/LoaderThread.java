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
        // Clears the worker flag while repeating; finally sets it again even on return or exception.
        GameState.setWorkerIdle(false);

        try {
            // Limits are in milliseconds and polled in 10 ms steps, so a limit of 3000 gives 300
            // polls.
            int timeout = GameState.getRepeatStart() / 10;
            if (this.game.isDirectionKeyHeld()) {
                timeout = GameState.getFastRepeatStart() / 10;
            }

            for (int i = 0; i < timeout; i++) {
                // A held key of -1 means the key was released, which ends the thread early.
                if (GameState.getHeldKey(this.game) == -1) {
                    return;
                }
                Thread.sleep(10L);
            }

            while (GameState.getHeldKey(this.game) != -1) {
                this.game.handleKey(GameState.getHeldKey(this.game), true);
                int interval = GameState.getRepeatInterval();
                if (this.game.isDirectionKeyHeld()) {
                    // For a direction key, speed mode 0 uses the fast delay and any other mode uses
                    // the slow delay.
                    if (this.game.getSpeedMode() == 0) {
                        interval = GameState.getFastRepeatInterval();
                    } else {
                        interval = GameState.getSlowRepeatInterval();
                    }
                }

                if (interval > 0) {
                    Thread.sleep(interval);
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupt during sleep, ends the repeat without reporting
            // it.
            return;
        } finally {
            GameState.setWorkerIdle(true);
        }

    }

    LoaderThread(GameState canvas) {
        this(canvas, (byte)0);
    }
}
