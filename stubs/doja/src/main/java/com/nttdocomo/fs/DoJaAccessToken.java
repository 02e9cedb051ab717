// Stand-in for the DoJa device runtime (not the real one): a storage access right.
package com.nttdocomo.fs;

public class DoJaAccessToken {
    DoJaAccessToken() {
    }
}
