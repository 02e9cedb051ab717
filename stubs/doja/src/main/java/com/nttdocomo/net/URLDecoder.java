// Stand-in for the DoJa device runtime (not the real one): URL decoding in MS932.
package com.nttdocomo.net;

import java.io.UnsupportedEncodingException;

public class URLDecoder {
    public static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "MS932");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
