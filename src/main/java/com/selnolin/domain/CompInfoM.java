/*
 * Carries only a code and one info object whose single field is a content string; it has no msg.
 */
package com.selnolin.domain;

public class CompInfoM {
    private String code;
    private CompInfo info;

    public String getCode() {
        return code;
    }

    public CompInfo getInfo() {
        return info;
    }

    public class CompInfo {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
