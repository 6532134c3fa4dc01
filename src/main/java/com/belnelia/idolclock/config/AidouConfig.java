package com.belnelia.idolclock.config;

/**
 * API endpoints are the url base plus a method name; url already ends in a slash, so names are
 * appended without one.
 */
public class AidouConfig {
    public static final String url = "http://api-server.example/api/app/";

    //获取星闹钟列表
    public static final String getStarListUrl() {
        return url + "getStarList";
    }
    //获取爱豆铃声列表
    public static final String getRingListUrl() {
        return url + "getRingtoneList";
    }
    //添加自定义爱豆铃声
    public static final String addRingtone() {
        return url + "addRingtone";
    }

    //获取分享海报
    public static final String getShareImgUrl() {
        return url + "getShareImg";
    }

    //获取APK信息
    public static final String getApkInfoUrl() {
        return url + "getApkInfo";
    }

    //获取APK下载URl
    public static final String getApkDownloadUrl() {
        // This address and the pages below are absolute, so changing url does not move them.
        return "http://downloads.example/apk/";
    }

    //添加反馈意见
    public static final String addSuggest() {
        return url + "addsuggest";
    }

    //使用帮助
    public static final String getHelpUrl() {
        return "http://api-server.example/page/help.html";
    }

    //免责声明
    public static final String getDisclaimerUrl() {
        return "http://api-server.example/page/disclaimer.html";
    }

    //意见反馈
    public static final String getOpinionUrl() {
        return "https://social.example/feedback";
    }
}
