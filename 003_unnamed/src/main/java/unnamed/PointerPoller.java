/*
 * Polls the pointing device every 100 ms on its own thread and turns a fully pressed stick into
 * direction events 16 to 19 for the current display when it is a PointerTarget. Only a change of
 * direction sends events: a release (type 1) for the old direction, then a press (type 0) for the
 * new one. When focus moves to another PointerTarget, the display focused before is deactivated.
 * The loop ends when the device is disabled, and any exception is printed and ends the thread.
 */
package unnamed;

import com.docomostar.opt.ui.PointingDevice;

public final class PointerPoller
  extends Thread
{

  private int lastDir;
  private Display lastFocused;

  public PointerPoller()
  {
    lastDir = 0;
    lastFocused = null;
  }

  public final void run() {
    try {
      int maxDZ = PointingDevice.getMaxDirectionZ();

      while(PointingDevice.isEnabled()) {
        // a direction counts only while the stick is pushed fully down
        int dir = 0;
        int dx = PointingDevice.getDirectionX();
        int dy = PointingDevice.getDirectionY();
        int dz = PointingDevice.getDirectionZ();

        // The axis with the larger magnitude wins and ties go to y; e.g. dx=-5, dy=3 at full depth
        // gives 16, and dx=2, dy=7 gives 19.
        if((dx >= 0 ? dx : -dx) > (dy >= 0 ? dy : -dy)) {
          if(dz >= maxDZ)
            if(dx < 0)
              dir = 16;
            else
              dir = 18;
        } else
        if(dz >= maxDZ)
          if(dy < 0)
            dir = 17;
          else
            dir = 19;
        Display cdisp = (Display)DisplayManager.getCurrent();
        Display newFocused = null;

        if(cdisp instanceof PointerTarget) {
          newFocused = cdisp;

          if(lastFocused != newFocused && lastFocused != null) {
            lastFocused.deactivate();
          }

          if(dir != lastDir) {
            int prevDir = lastDir;
            InputHandler ih = cdisp.getInputHandler();

            // release the old direction before pressing the new one
            if(dir != 0) {
              if(prevDir != 0) {
                ih.reset();
                cdisp.processEvent(1, prevDir);
              }

              ih.reset();
              cdisp.processEvent(0, dir);
            } else
            if(prevDir != 0) {
              ih.reset();
              cdisp.processEvent(1, prevDir);
            }
          }
        }

        lastDir = dir;
        Thread.sleep(100L);
        lastFocused = newFocused;
      }

    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
