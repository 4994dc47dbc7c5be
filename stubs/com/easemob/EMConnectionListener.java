/*
 * Stand-in for the Easemob chat SDK (accounts in memory, no network): hears the state of the
 * chat connection. The stand-in is connected while an account is logged in and has no connection
 * to lose, so only onConnected is reported (see EMChatManager.addConnectionListener).
 */
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
