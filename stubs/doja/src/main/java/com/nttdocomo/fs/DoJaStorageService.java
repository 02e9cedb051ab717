// Stand-in for the DoJa device runtime (not the real one): hands out storage access rights.
package com.nttdocomo.fs;

public class DoJaStorageService {
    public static DoJaAccessToken getAccessToken(int type, int share) {
        return new DoJaAccessToken();
    }
}
