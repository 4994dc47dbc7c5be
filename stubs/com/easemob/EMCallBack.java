/*
 * Stand-in for the Easemob chat SDK (accounts in memory, no network): the callback of a chat
 * call such as EMChatManager.login(). The stand-in reports onSuccess or onError on the calling
 * thread; it has no progress to report.
 */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
