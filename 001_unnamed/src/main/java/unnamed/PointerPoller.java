/*
 * Polls the pointing device every 100 ms while it is enabled and turns its direction into
 * arrow-key press and release events. The events go to the current screen if it is a
 * PointerScreen. lastDirection and lastScreen carry state between passes. A key event is sent only
 * when the derived direction changes, and the previous screen's pointer is reset when the current
 * screen changes.
 */
package unnamed;

import com.nttdocomo.opt.ui.PointingDevice;
import com.nttdocomo.ui.Display;

public final class PointerPoller
extends Thread
{
    private int lastDirection = 0;
    private GameState lastScreen = null;

    public final void run() {
        try {
            int directionZ;
            int maxDirectionZ = PointingDevice.getMaxDirectionZ();
            while(PointingDevice.isEnabled()) {
                int key = 0;
                int directionX = PointingDevice.getDirectionX();
                int absX = (directionX < 0) ? (directionX * -1) : directionX;
                int directionY = PointingDevice.getDirectionY();
                int absY = (directionY < 0) ? (directionY * -1) : directionY;
                directionZ = PointingDevice.getDirectionZ();
                // The axis with the larger absolute value wins, and a tie goes to the vertical
                // axis. No key is produced unless Z reaches its maximum. For example, X=-5, Y=3
                // with Z at maximum gives KEY_LEFT.
                if(absX > absY) {
                    if(directionZ >= maxDirectionZ) {
                        if(directionX < 0) {
                            key = Display.KEY_LEFT;
                        } else {
                            key = Display.KEY_RIGHT;
                        }
                    }
                } else {
                    if(directionZ >= maxDirectionZ) {
                        if(directionY < 0) {
                            key = Display.KEY_UP;
                        } else {
                            key = Display.KEY_DOWN;
                        }
                    }
                }
                GameState gState = (GameState)AppDisplay.getCurrent();
                GameState pScr = null;
                if(gState instanceof PointerScreen) {
                    pScr = gState;
                    // Switching screens resets the pointer state on the screen that was used last.
                    if(lastScreen != pScr && lastScreen != null) {
                        lastScreen.resetPointer();
                    }
                    // A change from one key to another sends a release of the old key and then a
                    // press of the new one. For example, LEFT to UP sends release LEFT, then press
                    // UP. A change to 0 sends only a release.
                    if(key != lastDirection) {
                        WorkImage wImage
                            = pScr.getWorkImage();
                        if(key != 0) {
                            if(lastDirection != 0) {
                                wImage.clear();
                                pScr.processEvent(Display.KEY_RELEASED_EVENT, lastDirection);
                            }
                            wImage.clear();
                            pScr.processEvent(Display.KEY_PRESSED_EVENT, key);
                        } else if(lastDirection != 0) {
                            wImage.clear();
                            pScr.processEvent(Display.KEY_RELEASED_EVENT, lastDirection);
                        }
                    }
                }
                lastDirection = key;
                Thread.sleep(100L);
                // lastScreen becomes null whenever the current screen is not a PointerScreen.
                lastScreen = pScr;
            }
        }
        catch(Exception exception) {
            // Any exception, including an interrupted sleep, ends the loop and the thread.
            exception.printStackTrace();
        }
    }
}
