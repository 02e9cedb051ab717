/*
 * Repeatedly repaints the current screen while the rotation setting equals 2. A repaint happens
 * only when that screen is a GameState and the game reports ready. Each render locks a painter and
 * unlocks it in finally.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * 再描画スレッド
 */
final class RenderThread extends Thread {

    private RenderThread(byte ignored) {
    }

    public final void run() {
        int interval = 100;

        // Runs only while the rotation setting is 2; any other setting ends the thread.
        while (GameState.getRotationSetting() == 2) {
            Date currentDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            int currentSecond = calendar.get(Calendar.SECOND);
            // Once a pass lands on a second divisible by five, the sleep becomes 5000 ms and stays
            // at that value, because nothing sets it back to 100.
            if (currentSecond % 5 == 0) {
                interval = 5000;
            }

            if (GameState.isReady()) {
                Object screen = ScreenManager.getCurrent();
                if (screen instanceof GameState) {
                    GameState canvas = (GameState)screen;
                    CanvasPainter g = new CanvasPainter(canvas.getGraphics());
                    g.lock();
                    try {
                        canvas.renderTo(g);
                    } finally {
                        g.unlock(true);
                    }
                }
            }

            // A failed or interrupted sleep is ignored, and the loop checks the setting again.
            try {
                Thread.sleep(interval);
                continue;
            } catch (Exception e) {
            }
        }

    }

    RenderThread() {
        this((byte)0);
    }
}
