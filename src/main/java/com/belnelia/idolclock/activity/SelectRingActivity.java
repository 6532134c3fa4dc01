/*
 * Lets the user pick a ringtone from a paged list and returns it to the calling screen as an
 * activity result. initView reads the caller's extras, builds the RecyclerView and RingAdapter
 * over mRingBeanList, and asks RingListPresenter for page 1. The presenter answers through
 * getRingListSuccess or getRingListFailure, which switch to the UI thread before touching the list
 * or views. pageNum, isRefresh and mRingBeanList are shared by pull-to-refresh, delayed load-more,
 * retry and those callbacks. Storage permissions are requested through EasyPermissions during
 * onCreate.
 */
package com.belnelia.idolclock.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.RingAdapter;
import com.belnelia.idolclock.data.RingList;
import com.belnelia.idolclock.interfaces.RingListContract;
import com.belnelia.idolclock.listener.EndlessRecyclerOnScrollListener;
import com.belnelia.idolclock.presenter.RingListPresenter;
import com.belnelia.idolclock.util.RingHelper;
import com.belnelia.idolclock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * @描述: 选择铃声页面.
 */
public class SelectRingActivity extends BaseActivity implements RingListContract.View, EasyPermissions.PermissionCallbacks {

    private RecyclerView recyclerview_ring_list;
    private RingAdapter mAdapter;
    /**
     * The same list instance is handed to RingAdapter, and getRingListSuccess appends every
     * non-refresh page to it directly.
     */
    private List<RingList.DataBeanX.RingBean> mRingBeanList = new ArrayList<>();
    private RingListContract.Presenter mPresenter;
    /**
     * Page requested from the presenter, starting at 1. Refresh and retry reset it to 1, load-more
     * raises it, and a failed later page lowers it again.
     */
    private int pageNum = 1;
    /**
     * Delays each load-more; cancelled with the screen.
     */
    private final Timer loadMoreTimer = new Timer();
    private String starName = "";//大咖名称
    /**
     * Keeps 0 unless the caller's extras contain "starName"; it is only passed on to RingAdapter.
     */
    private int ringID;//铃声ID
    private SwipeRefreshLayout swipe_refresh_ring_layout;
    /**
     * Set only by pull-to-refresh. The next non-empty page-1 reply clears it and replaces the rows
     * instead of appending them.
     */
    private boolean isRefresh = false;//是否下拉刷新
    private LinearLayout load_failure_layout;
    private TextView tv_load_failure;
    private String background = "";//背景
    private RingHelper helper;
    private static final int RC_MY_PERMISSIONS = 12302;
    private static final String[] MY_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Built ahead of super.onCreate, so helper is already set for anything the base class runs
        // during onCreate. initView hands it to RingAdapter, and onDestroy releases it.
        helper = new RingHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ring);

        //申请权限
        requestMyPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //记录页面
        MobclickAgent.onPageStart("选择铃声页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择铃声页面");
    }

    @Override
    protected void onToolBarClick() {
        // A toolbar tap scrolls back to the first row; the null check covers a tap before initView
        // has found the RecyclerView.
        if (recyclerview_ring_list != null) {
            recyclerview_ring_list.smoothScrollToPosition(0);
        }
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        Bundle extras = getIntent().getExtras();
        // All three extras are read only when "starName" is present; otherwise the fields keep
        // their initial values and the presenter is queried with the initial starName.
        if (extras != null && extras.containsKey("starName")) {
            starName = extras.getString("starName");
            ringID = extras.getInt("ringID");
            background = extras.getString("background");
        }

        load_failure_layout = findViewById(R.id.load_failure_layout);
        tv_load_failure = findViewById(R.id.tv_load_failure);

        //下拉刷新
        swipe_refresh_ring_layout = findViewById(R.id.swipe_refresh_ring_layout);
        //添加监听
        swipe_refresh_ring_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this reply as a refresh so it replaces the rows. The spinner is stopped at
                // once rather than when the reply arrives.
                isRefresh = true;
                pageNum = 1;
                mPresenter.getRingList(pageNum, starName);
                swipe_refresh_ring_layout.setRefreshing(false);
            }
        });

        recyclerview_ring_list = findViewById(R.id.recyclerview_ring_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_ring_list.setLayoutManager(layoutManager);

        mAdapter = new RingAdapter(this, helper, ringID, mRingBeanList);
        mAdapter.setOnItemClickListener(new RingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion, RingList.DataBeanX.RingBean ringBean) {
                // Skips taps that Utils.isFastDoubleClick reports as repeats, so a quick second
                // tap does not set the result again.
                if (!Utils.isFastDoubleClick()) {
                    //友盟埋点-选择铃声
                    MobclickAgent.onEvent(SelectRingActivity.this, "chooseRingtone_event", ringBean.getRingtonename());
                    //将选择的铃声返回给调用页面
                    Intent intent = new Intent();
                    // The caller reads these keys. background is echoed back from the incoming
                    // extras, not taken from the tapped row.
                    Bundle bundle = new Bundle();
                    bundle.putString("tonePath", ringBean.getRingtonePath());
                    bundle.putString("ringHeader", ringBean.getHeadPath());
                    bundle.putString("ringtonename", ringBean.getRingtonename());
                    bundle.putInt("ringID", ringBean.getId());
                    bundle.putString("background", background);
                    bundle.putString("ringSourceName", ringBean.getNickname());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        recyclerview_ring_list.setAdapter(mAdapter);
        // The activity serves as both context and view. The first request is made only after
        // mAdapter exists, because the callbacks write to it.
        mPresenter = new RingListPresenter(this, this);
        mPresenter.getRingList(pageNum, starName);

        recyclerview_ring_list.addOnScrollListener(new EndlessRecyclerOnScrollListener(){
            @Override
            public void onLoadMore() {
                //设置正在加载的视图
                mAdapter.setLoadState(1);
                // Each load-more waits one second on loadMoreTimer. The TimerTask runs off the main
                // thread, so pageNum and the presenter are only touched inside runOnUiThread.
                loadMoreTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The increment runs before the request so that getRingListFailure can
                        // step pageNum back if this page fails.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //分页加载
                                pageNum++;
                                mPresenter.getRingList(pageNum, starName);
                            }
                        });
                    }
                }, 1000);
            }
        });


        //重新加载
        load_failure_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    // Retry restarts at page 1 but leaves isRefresh false, so a success appends to
                    // mRingBeanList. That list is empty whenever this layout is showing.
                    pageNum = 1;
                    mPresenter.getRingList(pageNum, starName);
                }
            }
        });
    }

    /**
     * EasyPermissions calls this method again once all permissions under RC_MY_PERMISSIONS are
     * granted. Below API 23 permissions are granted at install time, so nothing is requested.
     */
    @AfterPermissionGranted(RC_MY_PERMISSIONS)
    private void requestMyPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasMyPermissions()) {
                // 没有权限的话需要申请权限
                // 还可以选择指定Rationale、Theme
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RC_MY_PERMISSIONS, MY_PERMISSIONS)
                        .setRationale("请在接下来弹出的提示框中点击总是允许才能正常运行哦~")
                        .setPositiveButtonText("知道了")
                        .setNegativeButtonText("取消")
                        .build());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions dispatch to onPermissionsGranted, onPermissionsDenied
        // and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog appears only for a permanent denial. An ordinary denial is ignored
        // here, and the request is repeated on the next onCreate.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            //权限设置页面
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setRationale("如果没有请求的权限，该应用程序可能无法正常功能。打开应用设置屏幕来修改应用程序权限。")
                    .setPositiveButton("确定")
                    .setNegativeButton("取消")
                    .build()
                    .show();

        }
    }

    /**
     * The contract's progress callbacks stay empty. Loading is shown by the adapter footer states
     * instead.
     */
    @Override
    public void showProgress() {

    }

    /**
     * 检查App是否有权限处理外部存储
     */
    private boolean hasMyPermissions() {
        return EasyPermissions.hasPermissions(this, MY_PERMISSIONS);
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void getRingListSuccess(final List<RingList.DataBeanX.RingBean> ringBeanList) {
        // The presenter's thread is not assumed, so all list and view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null or empty page is treated as the end of data: the rows already shown stay,
                // and the footer switches to state 3.
                if (ringBeanList != null && ringBeanList.size() > 0) {

                    //加载成功，显示列表
                    load_failure_layout.setVisibility(View.GONE);
                    swipe_refresh_ring_layout.setVisibility(View.VISIBLE);

                    // Only a pull-to-refresh reply replaces the rows. The first page from initView
                    // or retry and every later page are appended. Example: after a refresh, page 1
                    // returns 20 rings; the old rows are cleared, the adapter gets the 20 through
                    // setList, and isRefresh is false again.
                    if (pageNum == 1 && isRefresh) {
                        isRefresh = false;
                        if (mRingBeanList != null && mRingBeanList.size() > 0) {
                            mRingBeanList.clear();
                        }
                        mAdapter.setList(ringBeanList);
                    } else {
                        mRingBeanList.addAll(ringBeanList);
                    }

                    SystemClock.sleep(100);
                    //加载完成
                    mAdapter.setLoadState(2);

                } else {
                    //没有更多数据
                    mAdapter.setLoadState(3);
                }


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel discards the pending load-more task, so no page request fires after the
        // screen is gone.
        loadMoreTimer.cancel();
        if (helper != null) {
            helper.release();
        }
    }

    @Override
    public void getRingListFailure(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure layout replaces the list only when nothing has loaded yet. A failed
                // later page leaves the rows already shown, and the next load-more asks for it
                // again.
                if (mRingBeanList == null || mRingBeanList.size() == 0) {
                    //首页加载失败，页面没有数据时显示加载失败
                    load_failure_layout.setVisibility(View.VISIBLE);
                    swipe_refresh_ring_layout.setVisibility(View.GONE);
                }
                // Example: load-more raised pageNum to 3 and that page failed, so pageNum drops
                // back to 2 and the next load-more requests 3 again. A failed page 1 never drops
                // below 1.
                if (pageNum > 1) {
                    pageNum--;
                }

            }
        });
    }

    @Override
    protected String getToolBarTitle() {
        return "选择铃声";
    }

    /**
     * The right toolbar button is unused: its title is null, it is hidden here, and
     * rightBtnOnClick does nothing.
     */
    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }

    @Override
    protected void rightBtnOnClick() {

    }
}
