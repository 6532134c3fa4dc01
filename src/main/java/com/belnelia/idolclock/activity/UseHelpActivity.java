/*
 * Shows a vertical RecyclerView of help entries built in memory. initView fills the list with
 * placeholder items and then binds it through UseHelpListAdapter. The page has no right button,
 * and its start and end are reported to MobclickAgent on resume and pause.
 */
package com.belnelia.idolclock.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.UseHelpListAdapter;
import com.belnelia.idolclock.data.UseHelpBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UseHelpActivity extends BaseActivity {

	private RecyclerView rv_use_help;
	private List<UseHelpBean> list;
	private UseHelpListAdapter mAdapter;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_help);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("使用帮助页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("使用帮助页面");
	}

	@Override
	protected String getToolBarTitle() {
		return "使用帮助";
	}

	@Override
	protected void initView() {
		// The list must be filled before setLists hands it to the adapter.
		getData();
		rv_use_help = findViewById(R.id.rv_use_help);
		mAdapter = new UseHelpListAdapter(UseHelpActivity.this);
		mAdapter.setLists(list);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(UseHelpActivity.this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_use_help.setLayoutManager(mLayoutManager);
		rv_use_help.setAdapter(mAdapter);
		// Change and move animations both last 300 ms.
		rv_use_help.getItemAnimator().setChangeDuration(300);
		rv_use_help.getItemAnimator().setMoveDuration(300);
	}

	// 生成占位的帮助条目
	private void getData() {
		// Items are appended without clearing the list, so a second call would grow it from 10 to
		// 20 entries.
		if (list == null) list = new ArrayList<UseHelpBean>();
		for (int i = 0; i < 10; i++) {
			UseHelpBean bean = new UseHelpBean();
			bean.setTitle("标题标题标题标题标题标题标题标题标题标题标题标题标题标题" + i);
			bean.setContent("内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容内容"+i);
			list.add(bean);
		}
	}

	@Override
	protected void initData() {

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
