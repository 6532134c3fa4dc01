// Stand-in for EasyPermissions (pub.devrel.easypermissions), support-library version.
package pub.devrel.easypermissions;

import android.app.Activity;

/**
 * 一次权限申请：Activity、请求码、权限和说明对话框的文字
 */
public final class PermissionRequest {
    final Activity activity;
    final int requestCode;
    final String[] perms;
    String rationale;
    String positiveButtonText;
    String negativeButtonText;

    private PermissionRequest(Activity activity, int requestCode, String[] perms) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.perms = perms;
    }

    public static final class Builder {
        private final PermissionRequest request;

        public Builder(Activity activity, int requestCode, String... perms) {
            request = new PermissionRequest(activity, requestCode, perms.clone());
        }

        public Builder setRationale(String rationale) {
            request.rationale = rationale;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            request.positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            request.negativeButtonText = text;
            return this;
        }

        public PermissionRequest build() {
            return request;
        }
    }
}
