// Stand-in for the Star runtime's storage access token (a device, not rebuilt).
package com.docomostar.fs;

public final class StarAccessToken {
    StarAccessToken() {
    }
}
