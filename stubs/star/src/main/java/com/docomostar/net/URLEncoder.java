// Stand-in for the Star runtime's URL encoder (a device, not rebuilt): MS932.
package com.docomostar.net;

public final class URLEncoder {
    private URLEncoder() {
    }

    public static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "MS932");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
