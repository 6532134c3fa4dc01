/*
 * Sends Sina Weibo share requests through ShareSDK. Each method gets the SinaWeibo platform, fills
 * a new ShareParams, attaches a listener and calls share. The text and image methods add a URL
 * only when Utils.isValidClientSina("com.sina.weibo") returns false. Both image methods attach
 * coordinates read from Utils.longitude and Utils.latitude at call time. Methods without a
 * listener parameter use the one given to the constructor.
 */
package com.belnelia.idolclock.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.belnelia.idolclock.util.Utils;

public class WeiboShare {

    private PlatformActionListener mPlatformActionListener;

    public WeiboShare(PlatformActionListener platformActionListener) {
        this.mPlatformActionListener = platformActionListener;
    }

    /*
     * 分享文字
     */
    public void shareText(String text) {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        // The URL is set only when the check returns false. When it returns true, the request
        // carries just the text.
        if (!Utils.isValidClientSina("com.sina.weibo")) {
            params.setUrl("http://www.mob.com");
        }
        weibo.setPlatformActionListener(mPlatformActionListener);
        weibo.share(params);
    }

    /*
     * 分享图片
     */
    public void shareImage(String url, String urlContent, String uri) {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText("爱豆伴你每一天~");
        params.setImageUrl(urlContent);
        params.setImagePath(uri);
        // The two-slot array holds urlContent first and url second, the same order the WeChat
        // image share uses.
        String[] images = new String[2];
        images[0] = urlContent;
        images[1] = url;
        params.setImageArray(images);
        if (!Utils.isValidClientSina("com.sina.weibo")) {
            params.setUrl("http://www.mob.com");
        }
        params.setShareType(Platform.SHARE_IMAGE);
        // The coordinates are read from static fields at the moment of sharing. Whatever values
        // they hold then go with the post.
        params.setLongitude(Utils.longitude);
        params.setLatitude(Utils.latitude);
        weibo.setPlatformActionListener(mPlatformActionListener);
        weibo.share(params);
    }

    /* 分享视频 */
    public void shareVideo(String uri) {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        // The video is passed as a local file path, and the text and image URL are blank.
        params.setFilePath(uri);
        params.setText("");
        params.setImageUrl("");
        params.setShareType(Platform.SHARE_VIDEO);
        weibo.setPlatformActionListener(mPlatformActionListener);
        weibo.share(params);
    }

    /**
     * Overload with blank text that also sets a blank URL when the check returns false. The
     * outcome goes to the given listener.
     */
    public void shareText(PlatformActionListener platformActionListener) {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText("");
        if (!Utils.isValidClientSina("com.sina.weibo")) {
            params.setUrl("");
        }
        weibo.setPlatformActionListener(platformActionListener);
        weibo.share(params);
    }

    /**
     * No text or share type is set here, unlike the three-argument shareImage. url becomes the
     * share URL only when the check returns false.
     */
    public void shareImage (String url, String imgUrl, String urlContent, String uri,
                            PlatformActionListener platformActionListener) {
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setImageUrl(urlContent);
        params.setImagePath(uri);
        if (!Utils.isValidClientSina("com.sina.weibo")) {
            params.setUrl(url);
        }
        params.setLongitude(Utils.longitude);
        params.setLatitude(Utils.latitude);
        weibo.setPlatformActionListener(platformActionListener);
        weibo.share(params);
    }
}
