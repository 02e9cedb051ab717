// Stand-in for the Star runtime's URL decoder (a device, not rebuilt): MS932.
package com.docomostar.net;

public final class URLDecoder {
    private URLDecoder() {
    }

    public static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "MS932");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
