/*
 * Holder with only public fields and no methods, read and written directly; each VideoDataInfo has
 * teacher along with id, c_id, name, img, price, star and status.
 */
package com.selnolin.domain;

import java.util.List;

public class ShouCangVideoData {
    public String code;
    public String msg;
    public List<VideoDataInfo> info;

    public class VideoDataInfo {
        public String id;
        public String c_id;
        public String name;
        public String teacher;
        public String img;
        public String price;
        public String star;
        public String status;
    }
}
