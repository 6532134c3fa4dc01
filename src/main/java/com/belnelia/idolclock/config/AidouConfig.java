package com.belnelia.idolclock.config;

/**
 * API endpoints are the url base plus a method name; url already ends in a slash, so names are
 * appended without one. url is the default; the system property idolclock.server (a base such
 * as "http://127.0.0.1:8089/", ending in a slash) moves the API, the APK address and the pages
 * together. It is read on every call.
 */
public class AidouConfig {
    public static final String url = "http://api-server.example/api/app/";
    public static final String SERVER_PROPERTY = "idolclock.server";

    private static String url() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server != null ? server + "api/app/" : url;
    }

    private static String server() {
        return System.getProperty(SERVER_PROPERTY, "http://api-server.example/");
    }

    //获取星闹钟列表
    public static final String getStarListUrl() {
        return url() + "getStarList";
    }
    //获取爱豆铃声列表
    public static final String getRingListUrl() {
        return url() + "getRingtoneList";
    }
    //添加自定义爱豆铃声
    public static final String addRingtone() {
        return url() + "addRingtone";
    }

    //获取分享海报
    public static final String getShareImgUrl() {
        return url() + "getShareImg";
    }

    //获取APK信息
    public static final String getApkInfoUrl() {
        return url() + "getApkInfo";
    }

    //获取APK下载URl
    public static final String getApkDownloadUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server != null ? server + "apk/" : "http://downloads.example/apk/";
    }

    //添加反馈意见
    public static final String addSuggest() {
        return url() + "addsuggest";
    }

    //使用帮助
    public static final String getHelpUrl() {
        return server() + "page/help.html";
    }

    //免责声明
    public static final String getDisclaimerUrl() {
        return server() + "page/disclaimer.html";
    }

    //意见反馈
    public static final String getOpinionUrl() {
        return "https://social.example/feedback";
    }
}
