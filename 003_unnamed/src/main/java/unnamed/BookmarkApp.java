/*
 * Base application class that wraps PhoneSystem, StarApplicationManager and Launcher behind static
 * helpers and holds a shared base URL used to tag launched URLs. On start it records the launch
 * reason, restores the Display scroll row, column and flip mode from the tpconfig file that
 * saveConfig writes to cache storage, and then passes control to the subclass through onReady.
 * When the app is reactivated on a platform whose name contains N01A, it reapplies the phone's
 * display style to the current Display if that style has changed.
 */
package unnamed;

import com.docomostar.StarApplication;
import com.docomostar.StarApplicationManager;
import com.docomostar.system.Launcher;
import com.docomostar.system.PhoneSystem;

public abstract class BookmarkApp extends StarApplication
{
    /**
     * Null until setBaseUrl is called; tryLaunch checks launched URLs against it.
     */
    private static String baseUrl;
    private int launchType = -1;

    static
    {
        BookmarkApp.baseUrl = null;
    }

    /**
     * Failures are swallowed here, unlike enableLight and disableLight, which let exceptions
     * propagate.
     */
    public static void enableFeature()
    {
        try
        {
            PhoneSystem.setAttribute(8, 1);
        }
        catch (Exception ex)
        {}
    }

    public static void enableLight()
    {
        PhoneSystem.setAttribute(1, 1);
    }

    public static void disableLight()
    {
        PhoneSystem.setAttribute(1, 0);
    }

    public static String getTerminalId()
    {
        return PhoneSystem.getProperty("terminal-id");
    }

    public static String getUserId()
    {
        return PhoneSystem.getProperty("user-id");
    }

    public static String getBaseUrl()
    {
        return BookmarkApp.baseUrl;
    }

    public static void setBaseUrl(final String baseUrl)
    {
        BookmarkApp.baseUrl = baseUrl;
    }

    public final void applyDisplayStyle()
    {
        final int ds = PhoneSystem.getAttribute(142);
        // Only values 0 to 3 are applied, and only while the Display mode is 1 or 5; any other
        // value or mode leaves the style unchanged.
        if (ds >= 0 && ds <= 3 && (Display.getMode() == 1 || Display.getMode() == 5))
        {
            Display.setDisplayStyle(ds);
        }
    }

    public static void saveConfig()
    {
        final int row = Display.getScrollRow();
        final int col = Display.getScrollCol();
        final int flip = Display.getFlipMode();
        // One comma-separated line; for example, row 3, column 0 and flip 1 give 3,0,1 followed by
        // a newline, which started reads back as the first record.
        final String txt = row + "," + col + "," + flip + "\n";
        final Storage s = Settings.getCacheStorage();
        s.writeFile("tpconfig", txt.getBytes());
    }

    public void started(final int reason)
    {
        try
        {
            // launchType is recorded before any config reading that might fail. Any exception
            // from config or onReady is printed and swallowed.
            this.launchType = reason;
            if (Settings.getCacheStorage().findFile("tpconfig"))
            {
                // Expects the parser's first record to hold the three numbers; a missing or
                // non-numeric field throws, which also skips onReady.
                final byte[] data = Settings.getCacheStorage().readFile("tpconfig");
                final String[][] r = ResponseParser.parse(data);
                Display.setScrollRow(Integer.parseInt(r[0][0]));
                Display.setScrollCol(Integer.parseInt(r[0][1]));
                Display.setFlipMode(Integer.parseInt(r[0][2]));
            }
            this.onReady();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public abstract void onReady();

    public static String getSourceUrl()
    {
        return StarApplicationManager.getSourceURL();
    }

    public static String[] readArgs()
    {
        return StarApplicationManager.getArgs();
    }

    public final int getLaunchType()
    {
        return this.launchType;
    }

    public static String readParameter(final String key)
    {
        return StarApplicationManager.getParameter(key);
    }

    public static BookmarkApp currentApp()
    {
        return (BookmarkApp)StarApplication.getThisStarApplication();
    }

    /**
     * Returns true only when launch type 13 succeeds. A URL that starts with the base URL gets
     * &ex=1 appended. If the launch fails, the plain URL is opened with launch type 1, as
     * launchBrowser does, unless noFallback is set; an exception from that fallback launch
     * propagates.
     */
    public static boolean tryLaunch(String url, final boolean noFallback)
    {
        boolean ok = false;
        try
        {
            final String[] args = new String[1];
            args[0] = url;
            if (url.indexOf(BookmarkApp.baseUrl) == 0)
            {
                args[0] = args[0] + "&ex=1";
            }
            Launcher.launch(13, args);
            ok = true;
        }
        catch (Exception ex)
        {
            if (!noFallback)
            {
                final String[] args = new String[1];
                args[0] = url;
                Launcher.launch(1, args);
            }
        }
        return ok;
    }

    /**
     * The code is passed to launch type 4 as a decimal string.
     */
    public static void launchByCode(final int code)
    {
        final String[] args = new String[1];
        args[0] = Integer.toString(code);
        Launcher.launch(4, args);
    }

    public static void launchBrowser(final String url)
    {
        final String[] args = new String[1];
        args[0] = url;
        Launcher.launch(1, args);
    }

    public void activated(final int lifecycle)
    {
        final String plat = System.getProperty("microedition.platform");
        // Applies only to a platform string containing N01A, lifecycle values -3 or -4, and a
        // current screen that is a Display; the style is reapplied and redrawn only when the
        // phone's value differs from the one Display currently reports.
        if (plat.indexOf("N01A") >= 0 && (lifecycle == -3 || lifecycle == -4) && DisplayManager.getCurrent() instanceof Display)
        {
            final Display d = (Display)DisplayManager.getCurrent();
            final int ds = PhoneSystem.getAttribute(142);
            System.out.println("displaystyle=" + ds);
            if (ds != Display.getDisplayStyle())
            {
                d.applyStyle(PhoneSystem.getAttribute(142));
                d.refresh();
            }
        }
        super.activated(lifecycle);
    }
}
