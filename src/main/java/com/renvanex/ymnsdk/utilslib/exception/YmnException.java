/*
 * A checked exception, so every caller of put must catch or declare it.
 */
package com.renvanex.ymnsdk.utilslib.exception;

public class YmnException extends Exception {

    public YmnException(String message) {
        super(message);
    }
}
