package com.selnolin.share;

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

    public static String areaName = "";

    public static String PName = "";

    public static boolean isxyao = false;


    public static boolean isnight = false;


}
