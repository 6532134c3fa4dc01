/*
 * uploadRing builds the multipart request, then opens the dialog in its loading state. It moves
 * the dialog through progress updates to a success or failure state, all through showStatus.
 * showStatus creates a single StatusDialog on first use and reuses it for every later state. On
 * success a delayed task closes the dialog and finishes the Activity. On failure the dialog stays
 * open and becomes cancelable, so the user can close it and retry.
 */
package com.belnelia.idolclock.util;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.data.UploadInfo;
import com.belnelia.idolclock.view.StatusDialog;

import org.json.JSONObject;

import java.io.File;

/**
 * 上传铃声：把表单以 multipart 提交到 addRingtone（文字字段 starName、nickName、contact，
 * 已选的文件 head、background、ring），StatusDialog 显示上传进度，成功后关闭页面，
 * 失败时显示服务器的 msg 或网络错误
 */
public class UploadRingHelper {
    private static final String TAG = "UploadRingHelper";
    /** 成功状态停留多久后关闭页面 */
    private static final long SUCCEED_DELAY = 1500;

    private final Activity activity;
    private StatusDialog statusDialog;

    public UploadRingHelper(Activity activity) {
        this.activity = activity;
    }

    public void uploadRing(UploadInfo info) {
        ANRequest.MultiPartBuilder request = AndroidNetworking.upload(AidouConfig.addRingtone())
                .addMultipartParameter("starName", info.getStarName())
                .addMultipartParameter("nickName", info.getNickName())
                .addMultipartParameter("contact", info.getContact());
        // File parts follow the text fields. addFile leaves out any part whose path is empty.
        addFile(request, "head", info.getHeadPath());
        addFile(request, "background", info.getBgPath());
        addFile(request, "ring", info.getRingPath());

        // The loading state is shown before the request is built, so the dialog is up and
        // non-cancelable before any progress arrives.
        showStatus(StatusDialog.TYPE_LOADING, 0, null);
        request.setTag("addRingtone")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        if (totalBytes > 0) {
                            // The percent is computed from bytes: 512000 of 2048000 gives 25.
                            // Multiplying first keeps the precision, and the long product cannot
                            // overflow before the cast. A totalBytes of 0 or less is skipped to
                            // avoid dividing by zero.
                            showStatus(StatusDialog.TYPE_LOADING, (int) (bytesUploaded * 100 / totalBytes), null);
                        }
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "onResponse: " + response);
                        // A missing or non-numeric error field reads as -1, so only an explicit 0
                        // counts as success.
                        if (response.optInt("error", -1) == 0) {
                            showStatus(StatusDialog.TYPE_SUCCEED, 100, null);
                            // The Handler is bound to the Looper of the thread running this
                            // callback, so the close runs there after SUCCEED_DELAY.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is cancelable by now, so the user may already
                                    // have dismissed it during the delay. finish runs either way.
                                    if (statusDialog.isShowing()) statusDialog.dismiss();
                                    activity.finish();
                                }
                            }, SUCCEED_DELAY);
                        } else {
                            // optString yields an empty string when msg is absent.
                            showStatus(StatusDialog.TYPE_FAIL, 0, response.optString("msg"));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, "onError: " + anError.getErrorDetail(), anError);
                        // The text is the localized add_ring_fail string, a full-width colon, and
                        // then the library's error detail.
                        showStatus(StatusDialog.TYPE_FAIL, 0,
                                activity.getString(R.string.add_ring_fail) + "：" + anError.getErrorDetail());
                    }
                });
    }

    /**
     * 路径为空（未选或已清空）时不带该文件
     */
    private static void addFile(ANRequest.MultiPartBuilder request, String key, String path) {
        if (!TextUtils.isEmpty(path)) request.addMultipartFile(key, new File(path));
    }

    /**
     * 切换对话框状态，msg 非空时替换默认提示；页面已关闭时不再显示
     */
    private void showStatus(int type, int progress, String msg) {
        // Progress and result callbacks can arrive after the page is closing. Adding a dialog
        // window to a finishing Activity can fail with BadTokenException.
        if (activity.isFinishing()) return;
        if (statusDialog == null) {
            statusDialog = new StatusDialog(activity, R.style.RemindDialogStyle);
        }
        // 上传中不可取消，结束后点外部或返回键可关闭
        statusDialog.setCancelable(type != StatusDialog.TYPE_LOADING);
        // Type, progress and message are updated on the same instance, so each progress callback
        // redraws one dialog instead of stacking new ones.
        statusDialog.setType(type, progress);
        statusDialog.setStatusMsg(msg);
        // The dialog is shown only on first use or after it has been dismissed.
        if (!statusDialog.isShowing()) statusDialog.show();
    }
}
