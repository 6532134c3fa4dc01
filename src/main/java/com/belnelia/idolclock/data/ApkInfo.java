/*
 * Parses the version-check reply into an error code, a message and an optional download block.
 * Every field is read with an opt call, so missing keys give defaults rather than exceptions.
 */
package com.belnelia.idolclock.data;

import org.json.JSONObject;

/**
 * getApkInfo 接口的返回：{"error":0,"msg":"..","data":{"apkUrl":"..","apkEnble":".."}}
 */
public class ApkInfo {
    private int error;
    private String msg;
    private DataBean data;

    /**
     * 缺少 "error" 时按 10000 处理，只有明确的 0 才算成功
     */
    public static ApkInfo parse(JSONObject json) {
        ApkInfo info = new ApkInfo();
        info.error = json.optInt("error", 10000);
        info.msg = json.optString("msg");
        // When "data" is absent or not an object, getData returns null, so callers must check it
        // before reading the URL.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            info.data = new DataBean();
            // Missing keys give empty strings here, not null.
            info.data.apkUrl = data.optString("apkUrl");
            info.data.apkEnble = data.optString("apkEnble");
        }
        return info;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 安装包下载地址，"=" 后面是版本号，如 ...?v=1.0.4 */
        private String apkUrl;
        /** "1" 表示强制更新：拒绝更新时退出应用 */
        private String apkEnble;

        public String getApkUrl() {
            return apkUrl;
        }

        public String getApkEnble() {
            return apkEnble;
        }
    }
}
