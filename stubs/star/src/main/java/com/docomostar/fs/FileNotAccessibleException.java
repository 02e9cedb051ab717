// Stand-in for the Star runtime's file exception (a device, not rebuilt).
package com.docomostar.fs;

public class FileNotAccessibleException extends RuntimeException {
    public FileNotAccessibleException(String message) {
        super(message);
    }
}
