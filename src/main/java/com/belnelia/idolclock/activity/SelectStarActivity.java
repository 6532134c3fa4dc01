/*
 * Lets the user pick a star for an alarm, then hands off to ring selection and returns the updated
 * alarm to the caller. Stars arrive page by page from the presenter into getStarListSuccess or
 * getStarListFailure, which run on the UI thread and share pageNum and isRefresh with the refresh,
 * load-more and retry handlers. Recently used stars are read from the database, refreshed with any
 * matching network data, written back, and added to mStarBeanList. A star click fills in the alarm
 * and opens SelectRingActivity with request code 0, and onActivityResult completes the alarm and
 * finishes with it.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.StarAdapter;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.StarList;
import com.belnelia.idolclock.data.UsedStarRing;
import com.belnelia.idolclock.database.UsedStarRingOperate;
import com.belnelia.idolclock.interfaces.StarListContract;
import com.belnelia.idolclock.listener.EndlessRecyclerOnScrollListener;
import com.belnelia.idolclock.presenter.StarListPresenter;
import com.belnelia.idolclock.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectStarActivity extends BaseActivity implements StarListContract.View {
    private SwipeRefreshLayout swipe_refresh_star_layout;
    private RecyclerView recyclerview_star_list;
    private LinearLayout load_failure_layout;
    private StarList.DataBeanX.StarBean selectedStar;
    private AlarmClock alarmClock;
    private String starName;
    /**
     * Stays -1 unless an alarm extra supplies a star id, and may be replaced by the clicked star's
     * id or by the reset on a cancelled ring pick.
     */
    private int starID = -1;
    private int ringID = -1;
    private StarAdapter mAdapter;
    private List<StarList.DataBeanX.StarBean> mStarBeanList = new ArrayList<>();
    /**
     * Every star received from the network since the last refresh; loadLastUsedStarRing matches
     * stored used stars against it by id.
     */
    private List<StarList.DataBeanX.StarBean> netWorkStarRingList = new ArrayList<>();
    private StarListContract.Presenter mPresenter;
    private int pageNum = 1;//请求页码
    /**
     * Set only by pull-to-refresh, so a page-1 result replaces the list instead of being appended
     * to it.
     */
    private boolean isRefresh = false;
    /**
     * Number of recently used stars found in the database; set by loadLastUsedStarRing.
     */
    private int lastUsedNum = 0;
    private TextView tv_load_failure;
    /**
     * Delays each load-more; cancelled with the screen.
     */
    private final Timer loadMoreTimer = new Timer();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_star);
        //检查应用是否拥有读取sdcard权限
        if (!checkHasSDCardPermission()) {
            checkSelfPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择明星页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择明星页面");
    }

    @Override
    protected String getRightBtnTitle() {
        return "上传";
    }

    @Override
    protected void rightBtnOnClick() {
        Intent intent = new Intent(this, UploadRingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onToolBarClick() {
        if (recyclerview_star_list != null) {
            recyclerview_star_list.smoothScrollToPosition(0);
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        // Posting to the UI thread lets the presenter end the refresh spinner from any thread.
        runOnUiThread(() -> swipe_refresh_star_layout.setRefreshing(false));
    }

    @Override
    protected String getToolBarTitle() {
        return "选择明星";
    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return true;
    }

    @Override
    protected void initView() {
        // Without an "alarm" extra, alarmClock stays null, starID and ringID stay -1, and item
        // clicks change nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("alarm")) {
            alarmClock = bundle.getParcelable("alarm");
        }
        if (alarmClock != null) {
            starID = alarmClock.getStarID();
            ringID = alarmClock.getRingID();
        }
        load_failure_layout = findViewById(R.id.load_failure_layout);
        tv_load_failure = findViewById(R.id.tv_load_failure);
        swipe_refresh_star_layout = findViewById(R.id.swipe_refresh_star_layout);
        // A pull-down resets to page 1 and raises isRefresh, so getStarListSuccess rebuilds the
        // list rather than appending to it.
        swipe_refresh_star_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPresenter != null) {
                    isRefresh = true;
                    pageNum = 1;
                    mPresenter.getStarList(pageNum);
                }
            }
        });
        recyclerview_star_list = findViewById(R.id.recyclerview_star_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_star_list.setLayoutManager(manager);
        // The adapter gets the alarm's star id, lastUsedNum as it stands now, and the list that
        // later pages are added to.
        mAdapter = new StarAdapter(this, starID, lastUsedNum, mStarBeanList);
        mAdapter.setOnItemClickListener(new StarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StarList.DataBeanX.StarBean bean) {
                // Ignores taps that follow too quickly on the previous one.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                selectedStar = bean;
                // Stars can only be picked when the screen was opened with an alarm.
                if (alarmClock != null) {
                    starID = bean.getId();//明星学号
                    starName = bean.getName();//明星名称
                    alarmClock.setStarName(bean.getName());
                    // The star's own background is used when it is non-empty, otherwise its
                    // default one; the ring source name below follows the same rule.
                    if (!TextUtils.isEmpty(bean.getBackground())) {
                        alarmClock.setStarBackground(bean.getBackground());
                    } else {
                        alarmClock.setStarBackground(bean.getDefault_background());
                    }
                    // Only an isset_sole value of exactly 1 marks the alarm as sole; any other
                    // value clears it.
                    if (bean.getIsset_sole() == 1) {
                        alarmClock.setSole(true);
                    } else {
                        alarmClock.setSole(false);
                    }
                    if (!TextUtils.isEmpty(bean.getSource_name())) {
                        alarmClock.setRingSourceName(bean.getSource_name());
                    } else {
                        alarmClock.setRingSourceName(bean.getDefault_source_name());
                    }
                    MobclickAgent.onEvent(SelectStarActivity.this, "chooseStar_event", bean.getName());
                    Intent intent = new Intent();
                    intent.setClass(SelectStarActivity.this, SelectRingActivity.class);
                    intent.putExtra("starName", bean.getName());
                    intent.putExtra("ringID", alarmClock.getRingID());
                    intent.putExtra("background", bean.getBackground());
                    // Request code 0 is the one onActivityResult checks before building the
                    // result.
                    startActivityForResult(intent, 0);
                }
            }
        });
        recyclerview_star_list.setAdapter(mAdapter);
        mPresenter = new StarListPresenter(this, this);
        // Page 1 is requested as soon as the presenter exists; results come back through
        // getStarListSuccess or getStarListFailure.
        mPresenter.getStarList(pageNum);
        recyclerview_star_list.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                //由于加载更多按钮在RecyclerView中是排在最后一位,所以到了这里有两种可能,
                // 第一:已经滑动到最后,并显示出了"正在加载"的View;
                // 第二:已经滑动到最后,并且"沒有更多数据"View已经显示出来了;
                // 1: 正在加载
                mAdapter.setLoadState(1);
                // After 1000 ms the timer thread posts back to the UI thread, so pageNum is only
                // changed there, like in the other handlers. Example: with pages 1 and 2 loaded,
                // pageNum becomes 3 and page 3 is requested.
                loadMoreTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pageNum++;
                                mPresenter.getStarList(pageNum);
                            }
                        });
                    }
                }, 1000);
            }
        });
        // A retry from the failure screen requests page 1 without raising isRefresh, so the result
        // is appended to whatever mStarBeanList holds.
        load_failure_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    pageNum = 1;
                    mPresenter.getStarList(pageNum);
                }
            }
        });
    }

    @Override
    protected void initData() {
        //需变更数据表，将最近使用过的明星的数据变更成最后那一次成功的数据，以备加载使用
        loadLastUsedStarRing();
    }

    @Override
    public void getStarListSuccess(List<StarList.DataBeanX.StarBean> starBeanList) {
        // A non-empty result shows the list again. On a refresh it clears both lists, refills the
        // network list, rebuilds the used stars against it, and gives the page to the adapter. Any
        // other result is appended to both lists. An empty or null result only sets the footer to
        // "no more data". Example: a refresh returning 20 stars with 2 stored used stars leaves
        // mStarBeanList holding those 2 rebuilt stars and netWorkStarRingList holding the 20.
        runOnUiThread(() -> {
            if (starBeanList != null && starBeanList.size() > 0) {
                load_failure_layout.setVisibility(View.GONE);
                swipe_refresh_star_layout.setVisibility(View.VISIBLE);
                if (pageNum == 1 && isRefresh) {
                    isRefresh = false;
                    if (mStarBeanList != null && mStarBeanList.size() > 0) {
                        mStarBeanList.clear();
                    }
                    if (netWorkStarRingList != null && netWorkStarRingList.size() > 0) {
                        netWorkStarRingList.clear();
                    }
                    netWorkStarRingList.addAll(starBeanList);
                    loadLastUsedStarRing();
                    mAdapter.setList(starBeanList);
                } else {
                    mStarBeanList.addAll(starBeanList);
                    netWorkStarRingList.addAll(starBeanList);
                }
                // Pauses the UI thread for 100 ms before the footer switches to the loaded state.
                SystemClock.sleep(100);
                // 2: 加载完成
                mAdapter.setLoadState(2);
            } else {
                // 3: 没有更多数据
                mAdapter.setLoadState(3);
            }
        });
    }

    @Override
    public void getStarListFailure(String message) {
        runOnUiThread(() -> {
            // The failure screen replaces the list only when nothing is shown yet. A failed later
            // page leaves the loaded items visible, and the next load-more asks for it again.
            if (mStarBeanList == null || mStarBeanList.size() == 0) {
                load_failure_layout.setVisibility(View.VISIBLE);
                swipe_refresh_star_layout.setVisibility(View.GONE);
            }
            // Page 1 is never stepped back, so a failed first load leaves pageNum at 1. Example: a
            // failed page 3 sets it to 2, and the next load-more raises it to 3 again.
            if (pageNum > 1) {
                pageNum--;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any delayed load-more that is still pending, so it cannot post to the screen after
        // it is destroyed.
        loadMoreTimer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception in this block is printed and the screen stays open.
        try {
            if (mAdapter != null) {
                // The list is redrawn on every return from ring selection, whatever the result.
                mAdapter.notifyDataSetChanged();
            }
            // A successful ring pick combines the ring extras with the star that the click handler
            // stored in starID, starName and selectedStar. The alarm is returned under "object"
            // and the star under "selectedStar", and the screen then closes.
            if (resultCode == RESULT_OK) {
                if (requestCode == 0) {
                    Bundle bundle = data.getExtras();
                    String tonePath = bundle.getString("tonePath");
                    String ringHeader = bundle.getString("ringHeader");
                    String background = bundle.getString("background");
                    String ringtonename = bundle.getString("ringtonename");
                    String ringSourceName = bundle.getString("ringSourceName");
                    ringID = bundle.getInt("ringID");
                    alarmClock.setStarID(starID);//更新明星学号
                    alarmClock.setRingID(ringID);// 更新铃声学号
                    alarmClock.setRingUrl(tonePath);
                    alarmClock.setStarName(starName);
                    if (selectedStar != null) {
                        // The star's own head image is used when it is non-empty, otherwise its
                        // default head.
                        if (TextUtils.isEmpty(selectedStar.getHead())) {
                            alarmClock.setStarAvatar(selectedStar.getDefault_head());//明星头像
                        } else {
                            alarmClock.setStarAvatar(selectedStar.getHead());//明星头像
                        }
                    }
                    alarmClock.setRingUrl(tonePath);//铃声路径
                    alarmClock.setRingName(ringtonename);//明星铃声中文名
                    alarmClock.setRingSourceName(ringSourceName);//明星铃声名称
                    //触发onActivityResult()返回数据
                    Intent myIntent = new Intent();
                    Bundle myBundle = new Bundle();
                    myBundle.putParcelable("object", alarmClock);
                    // Copies the chosen star field by field into a UsedStarRing, the type
                    // loadLastUsedStarRing reads back from the database.
                    if (selectedStar != null) {
                        UsedStarRing selectedStarRing = new UsedStarRing();
                        selectedStarRing.setStarId(selectedStar.getId());
                        selectedStarRing.setName(selectedStar.getName());
                        selectedStarRing.setDefault_head(selectedStar.getDefault_head());
                        selectedStarRing.setDefault_background(selectedStar.getDefault_background());
                        selectedStarRing.setDefault_source_name(selectedStar.getDefault_source_name());
                        selectedStarRing.setSet_head_id(selectedStar.getSet_head_id());
                        selectedStarRing.setSet_background_id(selectedStar.getSet_background_id());
                        selectedStarRing.setSource_name(selectedStar.getSource_name());
                        selectedStarRing.setCreate_time(selectedStar.getCreate_time());
                        selectedStarRing.setLasttime(selectedStar.getLasttime());
                        selectedStarRing.setIsset_sole(selectedStar.getIsset_sole());
                        selectedStarRing.setBackground(selectedStar.getBackground());
                        selectedStarRing.setHead(selectedStar.getHead());
                        myBundle.putParcelable("selectedStar", selectedStarRing);
                    }
                    myIntent.putExtras(myBundle);
                    setResult(RESULT_OK, myIntent);
                    finish();
                }
            } else {
                // On a cancelled ring pick, the alarm's own star id is kept only when both it and
                // ringID are set, otherwise 0 is used. Example: a new alarm with star id -1 resets
                // the adapter to 0.
                if (alarmClock != null && alarmClock.getStarID() != -1 && ringID != -1) {
                    starID = alarmClock.getStarID();
                } else {
                    starID = 0;
                }
                mAdapter.setStarID(starID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one StarBean per stored used star, in the order the database returns them, and
     * appends each to mStarBeanList. When a network star has the same id, its fields replace both
     * the bean's and the stored row's, and the row is written back, so the database follows the
     * latest network data. A null or empty database result changes nothing, including lastUsedNum.
     * If the network list holds the same id twice, each match overwrites, so the later one wins.
     */
    private void loadLastUsedStarRing() {
        List<UsedStarRing> usedStarRings = UsedStarRingOperate.getInstance().getLastUsedStarRing();
        if (usedStarRings != null && usedStarRings.size() > 0) {
            lastUsedNum = usedStarRings.size();
            for (UsedStarRing usedStarRing : usedStarRings) {
                StarList.DataBeanX.StarBean starBean = new StarList.DataBeanX.StarBean();
                starBean.setId(usedStarRing.getStarId());
                starBean.setName(usedStarRing.getName());
                starBean.setDefault_head(usedStarRing.getDefault_head());
                starBean.setDefault_background(usedStarRing.getDefault_background());
                starBean.setDefault_source_name(usedStarRing.getDefault_source_name());
                starBean.setSet_head_id(usedStarRing.getSet_head_id());
                starBean.setSet_background_id(usedStarRing.getSet_background_id());
                starBean.setSource_name(usedStarRing.getSource_name());
                starBean.setCreate_time(usedStarRing.getCreate_time());
                starBean.setLasttime(usedStarRing.getLasttime());
                starBean.setIsset_sole(usedStarRing.getIsset_sole());
                starBean.setBackground(usedStarRing.getBackground());
                starBean.setHead(usedStarRing.getHead());
                if (netWorkStarRingList != null && netWorkStarRingList.size() > 0) {
                    for (StarList.DataBeanX.StarBean starRing : netWorkStarRingList) {
                        if (starBean.getId() == starRing.getId()) {
                            starBean.setName(starRing.getName());
                            starBean.setDefault_head(starRing.getDefault_head());
                            starBean.setDefault_background(starRing.getDefault_background());
                            starBean.setDefault_source_name(starRing.getDefault_source_name());
                            starBean.setSet_head_id(starRing.getSet_head_id());
                            starBean.setSet_background_id(starRing.getSet_background_id());
                            starBean.setSource_name(starRing.getSource_name());
                            starBean.setCreate_time(starRing.getCreate_time());
                            starBean.setLasttime(starRing.getLasttime());
                            starBean.setIsset_sole(starRing.getIsset_sole());
                            starBean.setBackground(starRing.getBackground());
                            starBean.setHead(starRing.getHead());
                            // 更新明星数据到数据库
                            usedStarRing.setName(starRing.getName());
                            usedStarRing.setDefault_head(starRing.getDefault_head());
                            usedStarRing.setDefault_background(starRing.getDefault_background());
                            usedStarRing.setDefault_source_name(starRing.getDefault_source_name());
                            usedStarRing.setSet_head_id(starRing.getSet_head_id());
                            usedStarRing.setSet_background_id(starRing.getSet_background_id());
                            usedStarRing.setSource_name(starRing.getSource_name());
                            usedStarRing.setCreate_time(starRing.getCreate_time());
                            usedStarRing.setLasttime(starRing.getLasttime());
                            usedStarRing.setIsset_sole(starRing.getIsset_sole());
                            usedStarRing.setBackground(starRing.getBackground());
                            usedStarRing.setHead(starRing.getHead());
                            UsedStarRingOperate.getInstance().updateUsedStarRing(usedStarRing);
                        }
                    }
                }
                mStarBeanList.add(starBean);
            }
        }
    }
}
