// Stand-in for ShareSDK (cn.sharesdk): shares through the platform's installed app.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享入口：Application 启动时调用 initSDK(Context)，之后按名称取平台
 */
public class ShareSDK {
    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * 按平台名称取平台，未知名称返回 null
     */
    public static Platform getPlatform(String name) {
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(sContext);
        }
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(sContext);
        }
        return null;
    }
}
