// Stand-in for the DoJa device runtime (not the real one): a file that is missing or cannot be used.
package com.nttdocomo.fs;

public class FileNotAccessibleException extends RuntimeException {
    public FileNotAccessibleException(String message) {
        super(message);
    }
}
