/*
 * Holds app-wide values in public static fields: response-code constants, location names, mode
 * flags and the current question, study, address and shop objects. Any class reads and assigns
 * them directly, so a value set on one screen stays visible to every other until reassigned or the
 * process restarts.
 */
package com.selnolin.share;

import android.app.Activity;

import com.selnolin.domain.AnswerData;
import com.selnolin.domain.ErrorData;
import com.selnolin.domain.GetListZhiShiData;
import com.selnolin.domain.MyDesignData;
import com.selnolin.domain.SpecialPareticeData;
import com.selnolin.domain.ZhangJieTiDada;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Params {

    /**
     * Match HTTP status codes.
     */
    public static final int SUCCESS = 200;
    public static final int FAIL = 404;
    public static final int SEVER_ERROR = 500;


    /**
     * Mutable app-wide state. They stay empty until something assigns them.
     */
    public static String Temp_Lat = "";
    public static String Temp_Long = "";
    /**
     * 城市名字
     */
    public static String CityName = "郑州";

    /**
     * Unlike CityName, which starts with a default city, areaName and provinceName start empty.
     */
    public static String areaName = "";

    public static String provinceName = "";

    public static boolean isxyao = false;


    public static boolean isnight = false;

    // Shared state of the question, study, address and shop screens (see their users).
    public static HashMap<String, Object> answer = new HashMap<String, Object>();
    /**
     * These object references start null, so readers must check them before use.
     */
    public static ZhangJieTiDada data;
    public static ErrorData edata;
    public static SpecialPareticeData SData;
    public static AnswerData answerdata;
    /**
     * The list and the answer map are created once, so every caller shares the same instances.
     */
    public static List<GetListZhiShiData.ZhiShiInfo> list = new ArrayList<GetListZhiShiData.ZhiShiInfo>();
    public static String addressid = "";
    public static Activity bookshop;
    public static MyDesignData.DesignInfo designHeader;
    public static int index = 0;
    public static boolean loggedOut = false;
    public static int leiXing = 0;

}
