/*
 * Stand-in for the JPush client SDK (no network): the answer to JPushInterface.setAlias(), with
 * a response code (0: success), the alias and the tags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
