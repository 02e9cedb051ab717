// Stand-in for the DoJa device runtime (not the real one): URL encoding in MS932.
package com.nttdocomo.net;

import java.io.UnsupportedEncodingException;

public class URLEncoder {
    public static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "MS932");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
