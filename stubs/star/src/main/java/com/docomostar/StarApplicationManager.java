// Stand-in for the Star runtime's application manager (a device, not rebuilt): settings from system properties.
package com.docomostar;

public final class StarApplicationManager {
    private StarApplicationManager() {
    }

    /** star.sourceUrl: the URL the application was downloaded from. */
    public static String getSourceURL() {
        return System.getProperty("star.sourceUrl");
    }

    /** star.args: launch arguments separated by spaces. */
    public static String[] getArgs() {
        String a = System.getProperty("star.args", "").trim();
        return a.length() == 0 ? new String[0] : a.split(" +");
    }

    /** star.param.NAME: the descriptor parameter NAME. */
    public static String getParameter(String name) {
        return System.getProperty("star.param." + name);
    }
}
