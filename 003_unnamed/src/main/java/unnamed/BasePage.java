/*
 * Keeps a shared registry of every constructed page, so pages can be reloaded together, asked to
 * give up memory when the heap runs low, have their unsaved thread views saved, and be removed
 * once no registered page names them as owner. Each constructor tries to free memory before
 * appending the new page, so registry order is creation order. Shutting down a ContainerScreen
 * saves all thread views, tears down the app's cache, files and network, and waits out the flash
 * write delay before terminating; any other page saves its own state and unregisters.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import w2ch.app.W2Ch;

public abstract class BasePage extends Canvas
{
    /**
     * Pages in construction order; getInstances hands out this same Vector rather than a copy, so
     * callers see and can change the live registry.
     */
    private static Vector instances;

    static
    {
        BasePage.instances = new Vector();
    }

    public static Vector getInstances()
    {
        return BasePage.instances;
    }

    public static void reloadAll()
    {
        for (int i = 0; i < BasePage.instances.size(); ++i)
        {
            final BasePage p = (BasePage)BasePage.instances.elementAt(i);
            p.reload(true);
        }
    }

    public BasePage(final Canvas parent)
    {
        super(parent, true);
        // Runs before this page is added, so the low-memory pass can only reach older pages.
        releaseMemoryExcept(this);
        BasePage.instances.addElement(this);
    }

    /**
     * Collects garbage first so freeMemory counts reclaimable space; only if less than 5242880
     * bytes (5 MiB) remain afterwards is onLowMemory called on every registered page except keep.
     */
    public static void releaseMemoryExcept(final BasePage keep)
    {
        System.gc();
        if (Runtime.getRuntime().freeMemory() < 5242880L)
        {
            for (int i = 0; i < BasePage.instances.size(); ++i)
            {
                final BasePage p = (BasePage)BasePage.instances.elementAt(i);
                if (p != keep)
                {
                    p.onLowMemory();
                }
            }
        }
    }

    public abstract String getTitle();

    /**
     * Hook for releaseMemoryExcept; empty by default, so a page that does not override it gives
     * nothing back.
     */
    protected void onLowMemory()
    {
    }

    @Override
    protected void handleKey(final int key, final int type)
    {
        super.handleKey(key, type);
        // Key 0 with type 7 opens an ImageSelectScreen for this page, after the base class has
        // already handled the key.
        if (key == 0 && type == 7)
        {
            W2Ch.show(new ImageSelectScreen(this));
        }
    }

    /**
     * The page is removed and cleaned up only when no registered page returns it from getOwner;
     * otherwise it stays registered and cleanup is not called.
     */
    protected final void unregister()
    {
        boolean noOwner = true;
        for (int i = 0; i < BasePage.instances.size(); ++i)
        {
            if (this == ((BasePage)BasePage.instances.elementAt(i)).getOwner())
            {
                noOwner = false;
            }
        }
        if (noOwner)
        {
            BasePage.instances.removeElement(this);
            this.cleanup();
        }
    }

    /**
     * Calls save only on registered ThreadView pages whose isSaved is false, with the status
     * message shown for the duration of the loop.
     */
    protected static void saveAllStates()
    {
        W2Ch.showStatus("\u30b9\u30ec\u60c5\u5831\u4fdd\u5b58\u4e2d");
        for (int i = 0; i < BasePage.instances.size(); ++i)
        {
            if (BasePage.instances.elementAt(i) instanceof ThreadView)
            {
                final ThreadView v = (ThreadView)BasePage.instances.elementAt(i);
                if (!v.isSaved())
                {
                    v.save();
                }
            }
        }
        W2Ch.hideStatus();
    }

    protected void shutdown()
    {
        try
        {
            // Only a ContainerScreen ends the application, and thread views are saved before the
            // files are closed and the network is stopped.
            if (this instanceof ContainerScreen)
            {
                saveAllStates();
                System.gc();
                getApp().flushCache();
                getApp().closeFiles();
                getApp().stopNetwork();
                final FlashStorage s = Settings.getFlashStorage();
                if (s != null)
                {
                    // wait until at least five seconds have passed since the last flash write
                    final long now = new Date().getTime();
                    // Example: a last write 2000 ms ago gives a 3000 ms sleep; 5000 ms or more ago
                    // gives no wait.
                    if (now - s.lastWriteTime < 5000L)
                    {
                        Thread.sleep(5000L - (now - s.lastWriteTime));
                    }
                }
                getApp().terminate();
            }
            else
            {
                this.saveState();
                this.unregister();
            }
        }
        catch (Throwable t)
        {
            // The Throwable, including an InterruptedException from the sleep, propagates
            // unchanged even though shutdown declares no checked exceptions.
            throw sneakyThrow(t);
        }
    }

    public void onIdle()
    {
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
