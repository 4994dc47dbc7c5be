package com.selnolin.share;

/**
 * The server's addresses. The server base is read from the Java system property
 * "hongcheng.server" when this class loads (default http://127.0.0.1:8080, this machine).
 * API calls go to Ip + "/api/" with the parameter service=Name.method.
 */
public class HttpIp {

    /**
     * The server base, e.g. http://127.0.0.1:8080; share pages and review pictures hang off it.
     */
    public static String Ip = System.getProperty("hongcheng.server", "http://127.0.0.1:8080");

    /**
     * The API address for NetUtils with a params map holding "service".
     */
    public static String Ip_Base = Ip + "/api/";

    /**
     * The API address to which callers append "service=Name.method&...".
     */
    public static String WIp_Base = Ip + "/api/?";

    /**
     * Prefix for image and file paths from the server's data.
     */
    public static String ImgPath = Ip + "/";

    // Services whose callers send no "service" parameter: the name is part of the address.

    /**
     * 视频列表
     */
    public static String video_List = Ip_Base + "?service=Videos.videoList";

    /**
     * 收藏
     */
    public static String VideoShouCang = Ip_Base + "?service=Collect.addCollect";

    /**
     * 级别 (by tid)
     */
    public static String GetJiBie = Ip_Base + "?service=Test.GetSubject";

    /**
     * 科目 (by pid)
     */
    public static String GetKm = Ip_Base + "?service=Test.GetSubject";

    /**
     * 省份 (by typeid)
     */
    public static String GetSf = Ip_Base + "?service=Location.provinceList";

    /**
     * 图书列表
     */
    public static String GetTuShuList = Ip_Base + "?service=Book.bookList";

    /**
     * 图书详情
     */
    public static String GetTuShuXQ = Ip_Base + "?service=Book.bookInfo";

    /**
     * 图书购买总价
     */
    public static String GetTuShuBuyTotal = Ip_Base + "?service=Book.bookBuyTotal";

    /**
     * 评价列表
     */
    public static String GetPingjiaList = Ip_Base + "?service=Comment.CommentList";

    /**
     * 加入购物车
     */
    public static String AddTuShuToCar = Ip_Base + "?service=Order.bookCartAdd";

    /**
     * 积分兑换确认
     */
    public static String JfDuiHuanSure = Ip_Base + "?service=User.GiftExchange";

    /**
     * 积分兑换列表
     */
    public static String GetJfList = Ip_Base + "?service=User.GiftList";

    /**
     * 上传头像
     */
    public static String user_Photo = Ip_Base + "?service=User.ChangeLogo";

    /**
     * 订单评价
     */
    public static String order_Pj = Ip_Base + "?service=Order.bookOrderComment";

}
