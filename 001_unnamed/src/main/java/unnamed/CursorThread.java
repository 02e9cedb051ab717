/*
 * Tracks the cursor of a GameState in a background loop. Each pass moves or commits the cursor,
 * adds a timestamped position to a 32-slot ring buffer and recomputes velocity from it. Once the
 * cursor rests, a hover timer shows the current page item's label in the status area, first plain
 * and then highlighted. The loop runs while GameState still returns a cursor thread. The
 * worker-idle flag stays cleared until the finally block sets it again.
 */
package unnamed;

import java.util.Date;

/**
 * カーソルスレッド
 */
final class CursorThread extends Thread {

    private int index;
    /**
     * Ring buffer of [time in ms, x, y] samples, where a time of -1 marks a slot that was never
     * written.
     */
    private long[][] history;

    private final GameState cursorCanvas;

    public CursorThread(GameState canvas) {
        this.cursorCanvas = canvas;
        this.index = 0;
        this.history = new long[32][3];
        this.index = 0;

        // Marking every slot empty lets estimateVelocity stop at the first unwritten slot before
        // the buffer has wrapped.
        for (int i = 0; i < this.history.length; i++) {
            this.history[i][0] = -1L;
        }
    }

    /**
     * Writes at index and then advances it, wrapping to 0 after slot 31, so once the buffer is
     * full the newest sample overwrites the oldest.
     */
    private void recordSample(long time, int x, int y) {
        this.history[this.index][0] = time;
        this.history[this.index][1] = (long) x;
        this.history[this.index][2] = (long) y;
        ++this.index;
        if (this.index >= this.history.length) {
            this.index = 0;
        }

    }

    /**
     * Walks backward from the newest sample over up to 32 slots and stops at an empty one, so the
     * old values end up as the oldest recorded sample. Velocity is the current cursor position
     * minus that sample, divided by the elapsed milliseconds. For example, a sample at (10,20)
     * taken 40 ms ago, with the cursor now at (30,20), gives vx = 20/40 = 0.5 px/ms and vy = 0.
     */
    private void estimateVelocity() {
        long oldTime = -1L;
        int oldX = 0;
        int oldY = 0;
        long newTime = (new Date()).getTime();
        int idx = this.index;
        int ii = 0;

        for (; ii < this.history.length; ++ii) {
            --idx;
            if (idx < 0) {
                idx = this.history.length - 1;
            }

            if (this.history[idx][0] < 0L) {
                break;
            }

            oldTime = this.history[idx][0];
            oldX = (int) this.history[idx][1];
            oldY = (int) this.history[idx][2];
        }

        // Skipped when no millisecond has passed since the oldest sample, so dt is never zero.
        if (newTime > oldTime) {
            double dt = (double) (newTime - oldTime);
            int[] oldPos = new int[] {oldX, oldY};
            int[] newPos = this.cursorCanvas.getCursorPosition(0, 0);
            double vx = (double) (newPos[0] - oldPos[0]) / dt;
            double vy = (double) (newPos[1] - oldPos[1]) / dt;
            GameState.setVelocityX(this.cursorCanvas, vx);
            GameState.setVelocityY(this.cursorCanvas, vy);
        }

    }

    public final void run() {
        GameState.setWorkerIdle(false);

        try {
            boolean hoverTimerOn = true;
            long lastTime = (new Date()).getTime();
            int[] pos = this.cursorCanvas.getCursorPosition(0, 0);
            int cellIndex;
            // Starting away from any cell leaves the hover timer off until the cursor comes to
            // rest.
            if ((cellIndex = this.cursorCanvas.findCellIndex(pos[0], pos[1])) < 0) {
                hoverTimerOn = false;
            }

            this.recordSample(lastTime, pos[0], pos[1]);
            GameState.setStatusVisible(this.cursorCanvas, false);

            while (GameState.getCursorThread(this.cursorCanvas) != null) {
                // While the cursor is not held it moves by the stored deltas; while it is held the
                // move is committed instead.
                if (!GameState.isCursorHeld(this.cursorCanvas)) {
                    this.cursorCanvas.moveCursor(GameState.getCursorDx(this.cursorCanvas), GameState.getCursorDy(this.cursorCanvas));
                } else {
                    this.cursorCanvas.commitMove();
                }

                if (Math.abs(0) > 32 || Math.abs(0) > 32) {
                    hoverTimerOn = false;
                }

                long currentTime = (new Date()).getTime();
                pos = this.cursorCanvas.getCursorPosition(0, 0);
                this.recordSample(currentTime, pos[0], pos[1]);
                this.estimateVelocity();
                if (!hoverTimerOn) {
                    // The hover timer restarts only after the cursor stops, meaning both
                    // velocities are below 0.01 px/ms and no dialog is open.
                    if (!GameState.isDialogOpen(this.cursorCanvas) && Math.abs(GameState.getVelocityX(this.cursorCanvas)) < 0.01 && Math.abs(GameState.getVelocityY(this.cursorCanvas)) < 0.01) {
                        hoverTimerOn = true;
                        lastTime = (new Date()).getTime();
                    }
                }

                if (hoverTimerOn) {
                    // Between 500 and 1500 ms of rest this block runs on every pass, redrawing the
                    // label with a leading '*' and no highlight.
                    if (currentTime - lastTime > 500L) {
                        GameState.setStatusVisible(this.cursorCanvas, true);
                        PageList pageList = this.cursorCanvas.getPageList();
                        int itemIndex = pageList.getCurrentIndex();
                        PageItem selectedItem = pageList.getItemAt(itemIndex);
                        if (selectedItem != null) {
                            GameState.setStatusText(this.cursorCanvas, "*" + selectedItem.getLabel());
                            GameState.setStatusHighlight(this.cursorCanvas, false);
                        }

                        this.cursorCanvas.redraw();
                    }

                    // After 1500 ms the label is shown highlighted, and hoverTimerOn is cleared so it
                    // fires once until the cursor rests again.
                    if (currentTime - lastTime > 1500L) {
                        GameState.setStatusVisible(this.cursorCanvas, true);
                        PageList pageList = this.cursorCanvas.getPageList();
                        int itemIndex = pageList.getCurrentIndex();
                        PageItem selectedItem = pageList.getItemAt(itemIndex);
                        if (selectedItem != null) {
                            GameState.setStatusText(this.cursorCanvas, " " + selectedItem.getLabel());
                            GameState.setStatusHighlight(this.cursorCanvas, true);
                        }

                        this.cursorCanvas.redraw();
                        hoverTimerOn = false;
                    }
                }
            }

            // One more estimate after the loop ends records the velocity at the moment the thread
            // stops.
            this.estimateVelocity();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            GameState.setWorkerIdle(true);
        }

    }
}
