/*
 * Wraps ret and a VideoJbData holding code, msg and a list of VideoJbInfo entries with id, name
 * and parentid strings.
 */
package com.selnolin.domain;

import java.util.List;

public class VideoJBM {
    private String ret;
    private VideoJbData data;

    public String getRet() {
        return ret;
    }

    public VideoJbData getData() {
        return data;
    }

    public class VideoJbData {
        private String code;
        private String msg;
        private List<VideoJbInfo> info;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public List<VideoJbInfo> getInfo() {
            return info;
        }
    }

    /**
     * Declared directly in VideoJBM rather than inside VideoJbData, so its enclosing instance is a
     * VideoJBM; parentid is stored as given and no tree is built from it here.
     */
    public class VideoJbInfo {
        private String id;
        private String name;
        private String parentid;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getParentid() {
            return parentid;
        }
    }
}
