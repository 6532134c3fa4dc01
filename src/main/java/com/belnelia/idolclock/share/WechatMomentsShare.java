/*
 * Builds WeChat Moments share requests through ShareSDK. Each method looks up the WechatMoments
 * platform, fills a new ShareParams with content and a share type, attaches a listener and calls
 * share. The methods without a listener parameter report to the listener given at construction.
 * The overloads that take a PlatformActionListener report to that one instead and never touch the
 * stored field. No params or platform reference are kept between calls, so every call builds its
 * request from scratch.
 */
package com.belnelia.idolclock.share;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belnelia.idolclock.util.Utils;

/** 微信朋友圈分享 */

public class WechatMomentsShare {

    /**
     * Set once in the constructor and read by the five methods that take no listener argument.
     */
    private PlatformActionListener mPlatformActionListener;

	public WechatMomentsShare(PlatformActionListener platformActionListener) {
        this.mPlatformActionListener = platformActionListener;
        Utils.isValidClient("com.tencent.mm");
	}

	public void shareText() {
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("");
        sp.setTitle("");
		sp.setShareType(Platform.SHARE_TEXT);
        // The listener has to be attached before share() starts the request, since the callbacks
        // report that request's result.
        wechatMoments.setPlatformActionListener(mPlatformActionListener);//若不需要回调可为null
		wechatMoments.share(sp);
	}

	/**
	 * Hands the same picture over in three forms: uri as the local image path, urlContent as the
	 * remote image URL and bitmap as in-memory data. It also sets an image array. For example,
	 * ("a", "b", "c", bmp) gives image path "c", image URL "b" and array ["b", "a"].
	 */
	public void shareImage(String url, String urlContent, String uri,
			Bitmap bitmap) {
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("i豆闹钟");
		sp.setImagePath(uri);
		sp.setImageUrl(urlContent);
		sp.setImageData(bitmap);
		// The array always has two slots in fixed order, urlContent then url, so a null argument
		// still takes its slot.
		String[] images = new String[2];
		images[0] = urlContent;
		images[1] = url;
		sp.setImageArray(images);
		// The share type tells ShareSDK to send this as an image share, whichever of the image
		// fields above are filled.
		sp.setShareType(Platform.SHARE_IMAGE);
        wechatMoments.setPlatformActionListener(mPlatformActionListener);//若不需要回调可为null
		wechatMoments.share(sp);
	}

	/**
	 * Fills every field a music share uses, including a page URL and a music URL, but all of them
	 * are blank here.
	 */
	public void shareMusic() {
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("");
        sp.setTitle("");
		sp.setImagePath("");
		sp.setImageUrl("");
		sp.setUrl("");
		sp.setMusicUrl("");
		sp.setShareType(Platform.SHARE_MUSIC);
        wechatMoments.setPlatformActionListener(mPlatformActionListener);//若不需要回调可为null
		wechatMoments.share(sp);
	}

	public void shareVideo() {
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("");
        sp.setTitle("");
		sp.setUrl("");
		sp.setImagePath("");
		sp.setShareType(Platform.SHARE_VIDEO);
        wechatMoments.setPlatformActionListener(mPlatformActionListener);//若不需要回调可为null
		wechatMoments.share(sp);
	}

	/**
	 * Only the page URL carries a value in this webpage share. The image data is explicitly null
	 * and the other fields are blank.
	 */
	public void shareWebpager() {
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setFilePath("");
		sp.setText("");
        sp.setTitle("");
		sp.setUrl("http://share.example/app");
		sp.setImageData(null);
		sp.setImagePath("");
		sp.setShareType(Platform.SHARE_WEBPAGE);
        wechatMoments.setPlatformActionListener(mPlatformActionListener);//若不需要回调可为null
		wechatMoments.share(sp);
	}

    /**
     * Same request as the no-argument shareText, but the outcome goes to the listener passed in.
     * This lets each call use its own callback.
     */
    public void shareText(PlatformActionListener platformActionListener) {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("");
        sp.setTitle("");
        sp.setShareType(Platform.SHARE_TEXT);
        wechatMoments.setPlatformActionListener(platformActionListener);
        wechatMoments.share(sp);
    }

    /**
     * Unlike the four-argument shareImage, this one sets blank text and no image array. Path, URL
     * and bitmap are passed the same way.
     */
    public void shareImage(String url, String urlContent, String uri,
                           Bitmap bitmap, PlatformActionListener platformActionListener) {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("");
        sp.setImagePath(uri);
        sp.setImageUrl(urlContent);
        sp.setImageData(bitmap);
        sp.setShareType(Platform.SHARE_IMAGE);
        wechatMoments.setPlatformActionListener(platformActionListener);
        wechatMoments.share(sp);
    }

    /**
     * Music share identical to shareMusic() apart from which listener receives the result.
     */
    public void shareMusic(PlatformActionListener platformActionListener) {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("");
        sp.setTitle("");
        sp.setImagePath("");
        sp.setImageUrl("");
        sp.setUrl("");
        sp.setMusicUrl("");
        sp.setShareType(Platform.SHARE_MUSIC);
        wechatMoments.setPlatformActionListener(platformActionListener);
        wechatMoments.share(sp);
    }

    /**
     * Unlike shareVideo(), this sets a blank file path rather than an image path.
     */
    public void shareVideo(PlatformActionListener platformActionListener) {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setFilePath("");
        sp.setText("");
        sp.setTitle("");
        sp.setUrl("");
        sp.setShareType(Platform.SHARE_VIDEO);
        wechatMoments.setPlatformActionListener(platformActionListener);
        wechatMoments.share(sp);
    }

    /**
     * Webpage share like shareWebpager(), except that the page URL is also blank.
     */
    public void shareWebpager(PlatformActionListener platformActionListener) {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setFilePath("");
        sp.setText("");
        sp.setTitle("");
        sp.setUrl("");
        sp.setImageData(null);
        sp.setImagePath("");
        sp.setShareType(Platform.SHARE_WEBPAGE);
        wechatMoments.setPlatformActionListener(platformActionListener);
        wechatMoments.share(sp);
    }
}
