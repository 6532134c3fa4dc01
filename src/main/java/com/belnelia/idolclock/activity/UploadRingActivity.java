/*
 * Collects a ring upload: an optional head image, an optional background image, an MP3 chosen
 * through LocalMusicActivity, and three text fields. All of these go into one UploadInfo, which
 * the toolbar's right button hands to UploadRingHelper. Images are picked through a lazily built
 * TakePhoto proxy that crops and compresses them. currentType is set by the click listener before
 * each pick; it sizes the crop and routes takeSuccess to the head or the background preview. It is
 * saved and restored with the instance state, and the right button stays disabled until the star
 * name holds non-blank text.
 */
package com.belnelia.idolclock.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.data.UploadInfo;
import com.belnelia.idolclock.glide.CenterCropRoundCornerTransform;
import com.belnelia.idolclock.glide.GlideApp;
import com.belnelia.idolclock.util.FileUtils;
import com.belnelia.idolclock.util.ToastUtils;
import com.belnelia.idolclock.util.UploadRingHelper;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 上传铃声界面
 */
public class UploadRingActivity extends BaseActivity implements InvokeListener, TakePhoto.TakeResultListener {
    private String TAG = "upload";

    /**
     * Starts at 0, which matches neither request code, so takeSuccess ignores any result until a
     * click has set the type.
     */
    private int currentType = 0;//当前裁剪图片的类型：100表示头像，101表示背景
    /**
     * 100 and 101 also serve as currentType values.
     */
    private final int REQUEST_PICK_HEAD = 100;
    private final int REQUEST_PICK_BG = 101;
    /**
     * Request code for LocalMusicActivity; onActivityResult reads the chosen file from its "url"
     * extra.
     */
    private final int REQUEST_PICK_MUSIC = 102;

    private ScrollView mScrollView;
    private LinearLayout bgLayout;
    private LinearLayout ringLayout;
    private EditText etStarName, etNickname, etContact;
    private LinearLayout ringNameLayout;
    private TextView tvRingName;
    private ImageView ivHeadIcon, ivPreviewBg, ivClear;

    private UploadRingHelper helper;
    /**
     * Filled piecemeal: the load methods and the clear button set the paths, and the text fields
     * are copied in only when the right button is pressed.
     */
    private UploadInfo uploadInfo;

    //TakePhoto
    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    @Override
    protected String getToolBarTitle() {
        return getString(R.string.upload_ring);
    }

    @Override
    protected String getRightBtnTitle() {
        return getString(R.string.complete);
    }

    @Override
    protected void rightBtnOnClick() {
        // Text is trimmed and copied only here, so typing alone never changes uploadInfo.
        uploadInfo.setNickName(etNickname.getText().toString().trim());
        uploadInfo.setStarName(etStarName.getText().toString().trim());
        uploadInfo.setContact(etContact.getText().toString().trim());
        helper.uploadRing(uploadInfo);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // TakePhoto restores its own state first, and currentType is read before super.onCreate so
        // it is already set when the base class runs; the key matches the one in
        // onSaveInstanceState.
        getTakePhoto().onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentType = savedInstanceState.getInt("currentType");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_ring);
        // Stays disabled until the star name watcher sees non-blank text.
        getRightBtn().setEnabled(false);
        uploadInfo = new UploadInfo();
        helper = new UploadRingHelper(UploadRingActivity.this);
        // Without storage permission a request is made, but the page still opens either way.
        if (!checkHasSDCardPermission()) {
            checkSelfPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("上传铃声页面");
        showKeyboard(etStarName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("上传铃声页面");
    }


    @Override
    protected void initView() {
        bgLayout = findViewById(R.id.layout_bg_upload);
        bgLayout.setOnClickListener(listener);
        ringLayout = findViewById(R.id.layout_ring_upload);
        ringLayout.setOnClickListener(listener);

        mScrollView = findViewById(R.id.scrollView_upload_ring);

        ringNameLayout = findViewById(R.id.layout_ring_name_upload);
        etStarName = findViewById(R.id.et_star_name_upload);
        etStarName.addTextChangedListener(textWatcher);
        etStarName.setFocusable(true);
        etStarName.setFocusableInTouchMode(true);
        etStarName.requestFocus();
        etNickname = findViewById(R.id.et_nickname_upload);
        etContact = findViewById(R.id.et_contact_upload);

        tvRingName = findViewById(R.id.tv_ring_name_upload);

        ivHeadIcon = findViewById(R.id.iv_head_upload);
        ivHeadIcon.setOnClickListener(listener);
        ivPreviewBg = findViewById(R.id.iv_preview_bg_upload);
        ivPreviewBg.setOnClickListener(listener);
        ivClear = findViewById(R.id.iv_clear_upload);
        ivClear.setOnClickListener(listener);
    }

    @Override
    protected void initData() {

    }

    /**
     * 当用户点击toolbar时会触发此方法，子类可以实现此方法做相应操作
     */
    @Override
    protected void onToolBarClick() {
        mScrollView.scrollTo(0, 0);
    }

    /**
     * 打开系统相册选择图片，4.4及以上使用 OPEN_DOCUMENT
     */
    private void openAblum(int requestCode) {
        // Below API 19 the plain GET_CONTENT picker is used; from 19 on, OPEN_DOCUMENT with
        // CATEGORY_OPENABLE limits the choice to images that can be opened as streams.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //19
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 打开文件管理器选择音频文件
     */
    private void openFileManager(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 打开指定文件夹
     */
    private void openAssignFolder(String path) {
        File file = new File(path);
        // A missing path returns silently, and a device with no handler for the intent only logs
        // the exception.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "file/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 【直接进入页面】选择音乐
     */
    public void selectMusic(int requestCode) {
        // Without permission this only asks for it and opens nothing, so the user has to tap again
        // after granting.
        if (!checkHasSDCardPermission()) {
            checkSelfPermission();
        } else {
            Intent intent = new Intent(UploadRingActivity.this, LocalMusicActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    //region===========以下是TakePhoto调用部分===========
    public void pickAndCropPhoto() {
        // Compression must be configured before the pick starts, and the limit of 1 means the
        // result holds a single image.
        configCompress(getTakePhoto());
        getCropOptions();
        getTakePhoto().onPickMultipleWithCrop(1, getCropOptions());
    }

    /**
     * 图片压缩
     * 配置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {
        // Head images are capped at 100 * 1024 = 102400 bytes and backgrounds at 204800; maxPixel
        // is the larger side, 100 for a head and 660 for a background.
        int maxSize = currentType == REQUEST_PICK_HEAD ? 100 * 1024 : 200 * 1024;
        int width = getCropAndCompressWidth();
        int height = getCropAndCompressHeight();
        boolean showProgressBar = false;
        boolean enableRawFile = false;
        int maxPixelSize = Math.max(width, height);
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(maxSize)
                .setMaxPixel(maxPixelSize)
                .enableReserveRaw(enableRawFile)
                .create();

        takePhoto.onEnableCompress(config, showProgressBar);
    }

    /**
     * 裁剪参数
     */
    private CropOptions getCropOptions() {
        int width = getCropAndCompressWidth();
        int height = getCropAndCompressHeight();
        CropOptions.Builder builder = new CropOptions.Builder();

        // The ratio comes from the target size: 100:100 (square) for a head and 660:280 for a
        // background. setWithOwnCrop uses TakePhoto's built-in cropper.
        builder.setAspectX(width).setAspectY(height);
        builder.setWithOwnCrop(true);

        return builder.create();
    }

    public int getCropAndCompressWidth() {
        int size = 0;
        // Any type other than head, including the initial 0, falls through to the background size.
        if (currentType == REQUEST_PICK_HEAD) {
            size = 100;
        } else {
            size = 660;
        }
        return size;
    }

    public int getCropAndCompressHeight() {
        int size = 0;
        if (currentType == REQUEST_PICK_HEAD) {
            size = 100;
        } else {
            size = 280;
        }
        return size;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // TakePhoto sees every result first so it can finish its own pick and crop flow; the
            // branch below acts only on REQUEST_PICK_MUSIC with RESULT_OK.
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);


            //处理选择本地音乐的回调
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_PICK_MUSIC:
                        Uri uri = null;
                        if (data != null) {
                            uri = data.getData();
                            // The path arrives as the "url" extra, not as the data URI, and
                            // loadMusicByPath ignores it when it is null or empty.
                            String url = data.getStringExtra("url");
                            loadMusicByPath(url);
                        }

                        break;
                }
            }
        } catch (Exception e) {
            // An exception from either handler is only printed, so a failed result leaves the page
            // unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps the grant result to a permission type and, with the invokeParam saved by invoke,
        // lets TakePhoto resume or drop the call that was waiting.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        // Saved so that takeSuccess can still route the image after the activity is recreated
        // during a pick.
        outState.putInt("currentType", currentType);
        super.onSaveInstanceState(outState);
    }
    //endregion===========以上是TakePhoto调用部分===========

    /**
     * 更换头像
     */
    public void loadIconByPath(String path) {
        // An empty path keeps the current head; the path is stored before Glide loads, so
        // uploadInfo matches what is shown.
        if (TextUtils.isEmpty(path)) return;
        uploadInfo.setHeadPath(path);
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL);
        Glide.with(this).load(path).apply(RequestOptions.bitmapTransform(transformation)).into(ivHeadIcon);
    }

    /**
     * 更换背景
     */
    public void loadBgByPath(String path) {
        if (TextUtils.isEmpty(path)) return;
        uploadInfo.setBgPath(path);
        ivPreviewBg.setVisibility(View.VISIBLE);
        // The picker row is swapped for the preview, which is itself clickable so the background
        // can be picked again.
        bgLayout.setVisibility(View.GONE);

        CenterCropRoundCornerTransform transform = new CenterCropRoundCornerTransform(20);
        GlideApp.with(this)
                .load(path)
                .apply(RequestOptions.bitmapTransform(transform))
                .into(ivPreviewBg);
    }

    /**
     * 加载音乐
     */
    public void loadMusicByPath(String path) {
        if (TextUtils.isEmpty(path)) return;
        // The suffix check is case-sensitive, so a name ending in .MP3 is rejected. Each rejection
        // returns before uploadInfo is touched, which keeps any earlier ring.
        if (!path.endsWith(".mp3")) {
            ToastUtils.show("当前只支持上传MP3格式文件");
            return;
        }
        // The limit passed is 10, matching the 10M in the toast.
        if (FileUtils.fileIsLarge(path, 10)) {
            ToastUtils.show("当前只支持上传小于10M的音乐文件");
            return;
        }
        uploadInfo.setRingPath(path);
        showPickRingView(false);
        tvRingName.setText(FileUtils.getNameFromUrl(path));
    }

    /**
     * 显示 bg_music ring 的视图
     */
    public void showPickRingView(boolean isShowBg) {
        // Exactly one of the two rows is visible: true shows the picker row and false shows the
        // chosen name.
        if (isShowBg) {
            ringLayout.setVisibility(View.VISIBLE);
            ringNameLayout.setVisibility(View.GONE);
        } else {
            ringLayout.setVisibility(View.GONE);
            ringNameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        // Built once; the invocation handler wraps TakePhotoImpl so its calls pass through invoke
        // for permission checks.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * 检查权限，需等待授权时保存调用参数
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // Only a WAIT result stores the parameters, which onRequestPermissionsResult later hands
        // back to PermissionManager.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * 相册图片选取成功
     */
    @Override
    public void takeSuccess(TResult result) {
        // Because the pick is limited to one image, getImage returns that image; the compressed
        // path exists because configCompress enabled compression.
        String compressPath = result.getImage().getCompressPath();//get the first image
        Log.i(TAG, "takeSuccess：" + compressPath);
        // Routes by the type set at click time, and any other value drops the result.
        if (currentType == REQUEST_PICK_HEAD) {//头像
            loadIconByPath(compressPath);
        } else if (currentType == REQUEST_PICK_BG) {//背景
            loadBgByPath(compressPath);
        }
    }

    /**
     * 相册图片选取失败
     */
    @Override
    public void takeFail(TResult result, String msg) {
    }

    /**
     * 相册图片取消选取
     */
    @Override
    public void takeCancel() {
        Log.i(TAG, getResources().getString(R.string.msg_operation_canceled));
    }

    /**
     * 监听器
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The placeholder and the preview both start a background pick. currentType must be
            // set before pickAndCropPhoto, because the crop and compress sizes read it.
            if (v == bgLayout || v == ivPreviewBg) {//背景
                currentType = REQUEST_PICK_BG;
                pickAndCropPhoto();
            } else if (v == ivHeadIcon) {//头像
                currentType = REQUEST_PICK_HEAD;
                pickAndCropPhoto();
            } else if (v == ringLayout) {//选择铃声
                selectMusic(REQUEST_PICK_MUSIC);
            } else if (v == ivClear) {//清空铃声
                // Clearing sets ringPath to an empty string rather than null and brings back the
                // picker row.
                showPickRingView(true);
                tvRingName.setText("");
                uploadInfo.setRingPath("");
            }
        }
    };

    /**
     * star_name 的监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the length after trimming, so input of only spaces, e.g. "   ", gives 0 and
            // keeps the button disabled.
            int maxTextSize = 0;
            if (!TextUtils.isEmpty(s)) {
                String trim = s.toString().trim();
                maxTextSize = trim.length();
            }
            if (maxTextSize > 0) {
                if (!getRightBtn().isEnabled()) getRightBtn().setEnabled(true);
            } else {
                getRightBtn().setEnabled(false);
            }

        }
    };

    @Override
    protected boolean isVisibilityRightBtn() {
        return true;
    }
}
