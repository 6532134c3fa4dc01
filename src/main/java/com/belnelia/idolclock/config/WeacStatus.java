package com.belnelia.idolclock.config;

/**
 * APP运行状态信息
 */

public class WeacStatus {
    //校正服务中没有闹钟处于活动时间时，已经执行的校正次数
    public static int sStrikerLevel = 0;
    //上一次启动校正服务的时间
    public static long sLastStartTime = 0;
    //应用的Activity计数
    public static int sActivityNumber = 0;
}
