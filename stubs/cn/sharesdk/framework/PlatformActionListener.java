// Stand-in for ShareSDK (cn.sharesdk): shares through the platform's installed app.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 平台操作结果回调
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
