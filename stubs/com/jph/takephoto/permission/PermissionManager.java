// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 选图前检查、申请存储权限，授权后重放被拦下的调用
 */
public class PermissionManager {
    /** 申请存储权限的请求码 */
    public static final int PERMISSION_REQUEST_TAKE_PHOTO = 2000;
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * This stub has four values, while TakePhoto's TPermissionType also has ONLY_CAMERA_DENIED and
     * ONLY_STORAGE_DENIED.
     */
    public enum TPermissionType {
        /** 已授权 */
        GRANTED,
        /** 被拒绝 */
        DENIED,
        /** 已申请，等待用户选择 */
        WAIT,
        /** 不需要权限（或不是本库的申请） */
        NOT_NEED
    }

    /**
     * 选图方法（onPick*）需要存储权限：已有则 GRANTED，否则申请并返回 WAIT
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        if (!method.getName().startsWith("onPick")) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        // Only storage permission is checked and requested for every onPick* method, whereas
        // TakePhoto also asks for the camera when a method captures a photo.
        if (ContextCompat.checkSelfPermission(activity, STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, STORAGE, PERMISSION_REQUEST_TAKE_PHOTO);
        return TPermissionType.WAIT;
    }

    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_TAKE_PHOTO) {
            return TPermissionType.NOT_NEED;
        }
        // 空结果表示申请被中断，按拒绝处理
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /**
     * 授权：重放保存的调用；拒绝：提示并回调 takeFail
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED) {
            if (invokeParam == null) {
                return;
            }
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        } else if (type == TPermissionType.DENIED) {
            String msg = "没有存储权限，无法选择图片";
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            listener.takeFail(null, msg);
        }
    }
}
