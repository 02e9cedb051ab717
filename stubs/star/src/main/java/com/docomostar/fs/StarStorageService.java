// Stand-in for the Star runtime's storage service (a device, not rebuilt): every request is granted.
package com.docomostar.fs;

public final class StarStorageService {
    private StarStorageService() {
    }

    public static StarAccessToken getAccessToken(int folder, int rights) {
        return new StarAccessToken();
    }
}
