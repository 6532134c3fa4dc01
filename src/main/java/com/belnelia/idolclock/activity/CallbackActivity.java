/*
 * Collects user feedback: a message, a contact detail and an optional picture from the gallery,
 * then sends it to the AidouConfig.addSuggest() endpoint. Text watchers on both fields keep the
 * submit button enabled only when both hold non-blank text. The TakePhoto library picks the
 * picture, with its permission checks routed through invoke and onRequestPermissionsResult.
 * takeSuccess stores the chosen path in originalPath. submit then sends a multipart upload when a
 * picture is set and a plain form post when none is. A response with error 0 shows a thank-you
 * toast and closes the screen.
 */
package com.belnelia.idolclock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.config.AidouConfig;
import com.belnelia.idolclock.glide.CenterCropRoundCornerTransform;
import com.belnelia.idolclock.util.FileUtils;
import com.belnelia.idolclock.util.ToastUtils;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/**
 * InvokeListener lets TakePhoto ask this activity about permissions before each call, and
 * TakeResultListener receives the picked picture.
 */
public class CallbackActivity extends BaseActivity implements InvokeListener ,TakePhoto.TakeResultListener{

    private String TAG = "CallbackActivity";

    /**
     * 摄像相关
     */
    private TakePhoto takePhoto;
    /**
     * Kept only when a permission check is still waiting, so the pending TakePhoto call can be
     * resumed once the user answers.
     */
    private InvokeParam invokeParam;
    /**
     * Path of the picture to preview and upload; empty means no picture is attached, and
     * takeSuccess sets it.
     */
    private String originalPath;

    private EditText etContentMsg;
    private EditText etContact;
    private ImageView ivPicture;//圖片

    private TextView tvStatus;
    private TextView tvPictureHint;

    /**
     * Set by the two text watchers; isEnable needs both to be true before it enables the submit
     * button.
     */
    private boolean hasContent = false;
    private boolean hasContact = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        // getRightBtn is non-null only because setContentView has already run initBaseView; the
        // button starts disabled until both fields have text.
        getRightBtn().setEnabled(false);
    }


    @Override
    protected String getRightBtnTitle() {
        return "提交";
    }

    @Override
    protected String getToolBarTitle() {
        return "意见反馈";
    }

    @Override
    protected void rightBtnOnClick() {
        // verifyInput re-checks the trimmed fields and toasts about the first empty one, so submit
        // runs only with both filled.
        if(verifyInput()){
            submit();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etContentMsg = findViewById(R.id.et_content_callback);
        etContentMsg.addTextChangedListener(contentWatcher);
        etContact = findViewById(R.id.et_contact_callback);
        etContact.addTextChangedListener(contactWatcher);
        tvStatus = findViewById(R.id.tv_input_status);
        tvPictureHint = findViewById(R.id.tv_picture_hint_callback);
        ivPicture = findViewById(R.id.iv_icon_callback);
        ivPicture.setOnClickListener(onClickListener);
        // The counter starts at 0 characters.
        tvStatus.setText(String.format(getString(R.string.input_length),0));
    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("意见反馈页面");
        // Each resume focuses the message field and asks for the keyboard.
        showKeyboard(etContentMsg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("意见反馈页面");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once a picture is chosen, tapping it opens a full preview instead of the gallery.
            if (v == ivPicture){
                if(!TextUtils.isEmpty(originalPath)){
                    Intent intent = new Intent(CallbackActivity.this, PreviewPictureActivity.class);
                    intent.putExtra("path",originalPath);
                    startActivity(intent);
                }else {
                    pickPicture(v);
                }
            }
        }
    };

    public void pickPicture(View v) {
        // Without storage permission, this only starts the permission request and returns; the
        // user has to tap again after granting.
        if(!checkHasSDCardPermission()){
            checkSelfPermission();
            return;
        }
        // Pictures are compressed to at most 5 * 1024 * 1024 = 5,242,880 bytes and 2000 pixels on
        // the longer side.
        CompressConfig config= new CompressConfig.Builder()
                .setMaxSize(5 * 1024 * 1024)
                .setMaxPixel(2000)
                .create();
        getTakePhoto().onEnableCompress(config,true);
        getTakePhoto().onPickFromGallery();
    }

    private TextWatcher contentWatcher = new TextWatcher() {
        @SuppressLint("StringFormatMatches")
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes whitespace-only input count as 0, so "  hi " gives a length of 2 and
            // "   " gives 0.
            int length = 0;
            if(!TextUtils.isEmpty(s)){
                length = s.toString().trim().length();
            }

            if(length > 0){
                hasContent = true;
            }else {
                hasContent = false;
            }
            isEnable();
            // Both watchers write to the same counter, so it shows the trimmed length of whichever
            // field changed last.
            tvStatus.setText(String.format(getString(R.string.input_length),length));
        }
    };

    private TextWatcher contactWatcher = new TextWatcher() {
        @SuppressLint("StringFormatMatches")
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @SuppressLint("StringFormatMatches")
        @Override
        public void afterTextChanged(Editable s) {
            int length = 0;
            if(!TextUtils.isEmpty(s)){
                length = s.toString().trim().length();
            }
            if(length > 0){
                hasContact = true;
            }else {
                hasContact = false;
            }
            isEnable();
            // Same counter as the message watcher: typing a contact replaces the displayed count
            // with the contact's length.
            tvStatus.setText(String.format(getString(R.string.input_length),length));
        }
    };

    public boolean verifyInput(){
        String content = etContentMsg.getText().toString().trim();
        String contact = etContact.getText().toString().trim();

        if(TextUtils.isEmpty(content)){
            ToastUtils.show("请输入反馈的内容");
            return false;
        }
        if(TextUtils.isEmpty(contact)){
            ToastUtils.show("请输入您的联系方式");
            return false;
        }

        return true;
    }

    /**
     * The button is enabled only when both flags are true and is disabled as soon as either field
     * becomes blank.
     */
    private void isEnable(){
        if(hasContent && hasContact){
            if(!getRightBtn().isEnabled()){
                getRightBtn().setEnabled(true);
            }
        }else {
            getRightBtn().setEnabled(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result goes to TakePhoto first so a gallery pick reaches takeSuccess.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super first runs BaseActivity's storage check, which shows the settings dialog on a
        // denied code 100. TakePhoto then gets the same result and, with the stored invokeParam,
        // resumes or drops its pending call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // TakePhoto saves its own state here so a pick in progress survives the activity being
        // recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public TakePhoto getTakePhoto(){
        if (takePhoto==null){
            // Created once on first use. The instance is wrapped by TakePhotoInvocationHandler, so
            // each call first passes through invoke() for a permission check.
            takePhoto= (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this,this));
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means a permission request is pending; the call is saved so
        // onRequestPermissionsResult can resume it.
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        String compressPath = result.getImage().getCompressPath();
        String originalPath = result.getImage().getOriginalPath();

        if(FileUtils.fileIsLarge(originalPath,5)){//原图大于5M时使用压缩文件
            this.originalPath = compressPath;
        }else {
            this.originalPath = originalPath;
        }
        // The chosen path becomes the preview and the file that submit uploads.
        loadIconByPath(this.originalPath);
    }

    @Override
    public void takeFail(TResult result, String msg) {

    }

    @Override
    public void takeCancel() {
        // Cancelling only logs; any picture chosen before stays attached.
        Log.i(TAG, getResources().getString(R.string.msg_operation_canceled));
    }

    public void loadIconByPath(String path){
        // An empty path leaves the hint text and the current image as they are.
        if(!TextUtils.isEmpty(path)){
            tvPictureHint.setVisibility(View.GONE);
            // The thumbnail is center-cropped with corners rounded at radius 20.
            CenterCropRoundCornerTransform transform=new CenterCropRoundCornerTransform(20);
            Glide.with(this).load(path).apply(RequestOptions.bitmapTransform(transform)).into(ivPicture);
        }
    }

    public void submit(){
        // Both response branches and both error callbacks below dismiss this dialog, so it closes
        // whatever the outcome.
        showProgressDialog();

        if(!TextUtils.isEmpty(originalPath)){//需要传图片
            // With a picture, content and contact go as query parameters and the file as the
            // multipart part "picture", at IMMEDIATE priority.
            ANRequest.MultiPartBuilder request = AndroidNetworking.upload(AidouConfig.addSuggest())
                    .addQueryParameter("content", etContentMsg.getText().toString().trim())
                    .addQueryParameter("contact", etContact.getText().toString().trim());
            request.addMultipartFile("picture", new File(originalPath));

            // Both requests carry the tag "addSuggest", which AndroidNetworking can use to find or
            // cancel them.
            request .setTag("addSuggest")
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(TAG, "onResponse: " + response);
                            // A missing "error" field defaults to 10000, so only an explicit 0
                            // counts as success; a failure with an empty "msg" shows nothing.
                            int error = response.optInt("error",10000);
                            String msg = response.optString("msg");

                            dismissProgressDialog();

                            if(error == 0){
                                ToastUtils.show("用户反馈提交成功，感谢您的参与");
                                finish();
                            }else if(!TextUtils.isEmpty(msg)){
                                ToastUtils.show(msg);
                            }
                        }
                        @Override
                        public void onError(ANError error) {
                            // A network failure closes the dialog with no message, and the form
                            // stays as filled in.
                            dismissProgressDialog();
                        }
                    });

        }else{
            // Without a picture, content and contact are sent as form body fields at MEDIUM
            // priority.
            AndroidNetworking.post(AidouConfig.addSuggest())
                    .addBodyParameter("content",etContentMsg.getText().toString().trim())
                    .addBodyParameter("contact",etContact.getText().toString().trim())
                    .setTag("addSuggest")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i(TAG, "onResponse: " + response);
                            int error = response.optInt("error",10000);
                            String msg = response.optString("msg");

                            dismissProgressDialog();

                            if(error == 0){
                                ToastUtils.show("用户反馈提交成功，感谢您的参与");
                                finish();
                            }else if(!TextUtils.isEmpty(msg)){
                                ToastUtils.show(msg);
                            }
                        }
                        @Override
                        public void onError(ANError error) {
                            dismissProgressDialog();
                        }
                    });
        }
    }
}
