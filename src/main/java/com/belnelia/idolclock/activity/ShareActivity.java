/*
 * Shows a share poster whose address comes from a JSON endpoint and lets the user post it to
 * WeChat Moments or Weibo. initView starts loadPoster. On a good response, loadPoster displays the
 * image with Glide, stores imgUrl, and starts downloadPoster, which fills imgPath when the file is
 * saved. The share buttons stay blocked until imgUrl is set, and they pass imgPath even when it is
 * still null. Share results come back through platformActionListener, which posts toasts on the UI
 * thread.
 */
package com.belnelia.idolclock.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.share.WechatMomentsShare;
import com.belnelia.idolclock.share.WeiboShare;
import com.belnelia.idolclock.util.FileUtils;
import com.belnelia.idolclock.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 分享好友：显示服务器给的分享海报，分享到微信朋友圈或新浪微博
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ShareActivity";

    private ImageView ivPoster;
    private TextView tvShareWechat;
    private TextView tvShareWeibo;

    /** 海报地址，加载成功前为空 */
    private String imgUrl;
    /** 海报的本地副本，下载完成前为空，此时只分享地址 */
    private String imgPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("分享页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("分享页面");
    }

    @Override
    protected String getToolBarTitle() {
        return "分享好友";
    }

    @Override
    protected void initView() {
        ivPoster = findViewById(R.id.iv_poster_share);
        tvShareWechat = findViewById(R.id.tv_share_wechat);
        tvShareWeibo = findViewById(R.id.tv_share_weibo);
        tvShareWechat.setOnClickListener(this);
        tvShareWeibo.setOnClickListener(this);
        loadPoster();
    }

    @Override
    protected void initData() {

    }

    private void loadPoster() {
        // Both request callbacks dismiss this dialog, so it closes on success, on error and when
        // the page is already closing.
        showProgressDialog();
        AndroidNetworking.get(AidouConfig.getShareImgUrl())
                .setTag("getShareImg")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressDialog();
                        // 页面已关闭时 Glide 不能再往上面加载
                        if (isFinishing()) return;
                        JSONObject data = response.optJSONObject("data");
                        String url = data == null ? "" : data.optString("imgUrl");
                        // A missing "error" field defaults to 10000, so only an explicit 0
                        // together with a non-empty imgUrl counts as success.
                        if (response.optInt("error", 10000) != 0 || TextUtils.isEmpty(url)) {
                            ToastUtils.show("海报加载失败");
                            return;
                        }
                        // imgUrl is set only on this success path, and onClick uses it as the gate
                        // for sharing.
                        imgUrl = url;
                        GlideApp.with(ShareActivity.this).load(url).into(ivPoster);
                        // The download runs alongside the Glide display; a share started before it
                        // finishes goes out with a null local path.
                        downloadPoster(url);
                    }

                    @Override
                    public void onError(ANError error) {
                        dismissProgressDialog();
                        ToastUtils.show("海报加载失败");
                    }
                });
    }

    /**
     * 把海报存到外部缓存目录（FileProvider 只共享外部存储），分享时作为本地图片交给客户端；
     * 没有外部存储时只分享地址
     */
    private void downloadPoster(String url) {
        File dir = getExternalCacheDir();
        if (dir == null) return;
        // The file name is taken from the poster URL, so the same URL always maps to the same
        // cached file.
        final File file = new File(dir, FileUtils.getNameFromUrl(url));
        AndroidNetworking.download(url, dir.getPath(), file.getName())
                .setTag("downloadShareImg")
                .setPriority(Priority.MEDIUM)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Set only after the file is fully written; a download error leaves
                        // imgPath null.
                        imgPath = file.getPath();
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.i(TAG, "download poster: " + error.getErrorDetail());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // This also covers taps made while the poster request is still pending.
        if (TextUtils.isEmpty(imgUrl)) {
            ToastUtils.show("海报加载失败");
            return;
        }
        if (v == tvShareWechat) {
            // The poster address is passed as both of the first two arguments, together with the
            // local copy if one exists.
            new WechatMomentsShare(platformActionListener).shareImage(imgUrl, imgUrl, imgPath, null);
        } else if (v == tvShareWeibo) {
            new WeiboShare(platformActionListener).shareImage(imgUrl, imgUrl, imgPath);
        }
    }

    /**
     * 分享结果可能在其它线程回调，提示放回主线程
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            toast("分享成功");
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Log.i(TAG, "share: " + throwable);
            toast("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            toast("分享已取消");
        }
    };

    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }

    @Override
    protected void rightBtnOnClick() {

    }
}
