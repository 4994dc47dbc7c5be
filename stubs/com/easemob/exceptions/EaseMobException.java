/*
 * Stand-in for the Easemob chat SDK (accounts in memory, no network): a failed chat call with its
 * error code (see EMChatManager for the codes).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    private final int errorCode;

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
