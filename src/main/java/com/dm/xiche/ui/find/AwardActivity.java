/*
 * Hosts a two-tab screen that switches between an AwardingFragment and an AwardOpenFragment
 * through a RadioGroup, with a back button and a rules link. initView looks up the views and shows
 * tab 0. initEvent wires the radio group to setTabSelection and swaps the two buttons' colours.
 * getData fetches the rule text into lotteryRule, which the rules link hands to
 * LotteryRuleActivity, and onResume shows or hides that link from a stored audit_state flag each
 * time the screen returns.
 */
package com.dm.xiche.ui.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.ui.fragment.AwardOpenFragment;
import com.dm.xiche.ui.fragment.AwardingFragment;
import com.dm.xiche.util.SPUtils;
import com.dm.xiche.widget.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardActivity extends BaseActivity {


	private ImageView iv_back;
	private RadioGroup rg_radio;
	private RadioButton rb_01;
	private RadioButton rb_02;
	private AwardingFragment mTab01;
	private AwardOpenFragment mTab02;
	private FragmentManager fragmentManager;
	private TextView tv_gz;
	private String lotteryRule;
	private View status_bar_fake;

	@Override
	public void initView() {
		setTransparentDarkStatusBar();
		status_bar_fake = findViewById(R.id.status_bar_fake);
		// Sizes the placeholder view to the full screen width and the status bar's height, so the
		// content sits below the transparent status bar set on the line above.
		status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_gz = (TextView) findViewById(R.id.tv_gz);
		rg_radio = (RadioGroup) findViewById(R.id.rg_radio);
		rb_01 = (RadioButton) findViewById(R.id.rb_01);
		rb_02 = (RadioButton) findViewById(R.id.rb_02);
		fragmentManager = getSupportFragmentManager();
		// Needs fragmentManager to be assigned first, because setTabSelection begins a transaction
		// on it.
		setTabSelection(0);
	}

	@Override
	public void getData() {
		getLotteryRule();
	}

	@Override
	public void initEvent() {
		rg_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Each case reverses the other's colour pair: the checked button gets white text
				// on #FA384F and the other gets #FA384F text on white. Any other id does nothing.
				switch (checkedId) {
				case R.id.rb_01:
					setTabSelection(0);
					rb_01.setTextColor(Color.parseColor("#FFFFFF"));
					rb_01.setBackgroundColor(Color.parseColor("#FA384F"));
					rb_02.setTextColor(Color.parseColor("#FA384F"));
					rb_02.setBackgroundColor(Color.parseColor("#FFFFFF"));
					break;
				case R.id.rb_02:
					setTabSelection(1);
					rb_01.setTextColor(Color.parseColor("#FA384F"));
					rb_01.setBackgroundColor(Color.parseColor("#FFFFFF"));
					rb_02.setTextColor(Color.parseColor("#FFFFFF"));
					rb_02.setBackgroundColor(Color.parseColor("#FA384F"));
					break;
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		tv_gz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AwardActivity.this,LotteryRuleActivity.class);
				// lotteryRule is set only after getLotteryRule's response is parsed, so a tap
				// before then passes a null extra.
				intent.putExtra("lotteryRule",lotteryRule);
				intent.putExtra("title","抽奖规则");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing audit_state reads as the default 1, so the link stays visible unless a
		// different value has been stored.
		int state = SPUtils.getInstance(AwardActivity.this).get("audit_state", 1);
		if (state==1){
			tv_gz.setVisibility(View.VISIBLE);
		}else{
			tv_gz.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		
	}

	/**
	 * Builds a request with code "1038" and an empty body. On completion it reads the "content"
	 * field of the response data into lotteryRule. optString gives an empty string when the field
	 * is absent. Data that is not a JSON object only prints the stack trace and leaves lotteryRule
	 * unchanged.
	 */
	private void getLotteryRule() {
		OKHttpCommon common = new OKHttpCommon(this,"https://app.example/index.php/Api/Index/Index","1038","");
		common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
			@Override
			public void loadComplete(Common result) {
				try {
					JSONObject jsonObject = new JSONObject(result.getResData());
					lotteryRule = jsonObject.optString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Tabs are created lazily and kept: the first visit adds a new fragment into id_content,
		// and later visits only show the instance already held. Example: the initial call with 0
		// adds mTab01, choosing tab 1 hides mTab01 and adds mTab02, and returning to 0 hides both
		// and shows mTab01 again. An index other than 0 or 1 leaves every tab hidden.
		switch (index) {
		case 0:
			if (mTab01 == null) {
				mTab01 = new AwardingFragment();
				transaction.add(R.id.id_content, mTab01);
			} else {
				transaction.show(mTab01);
			}
			break;
		case 1:
			if (mTab02 == null) {
				mTab02 = new AwardOpenFragment();
				transaction.add(R.id.id_content, mTab02);
			} else {
				transaction.show(mTab02);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip a tab that has not been created yet, so the first call from
		// initView hides nothing.
		if (mTab01 != null) {
			transaction.hide(mTab01);
		}
		if (mTab02 != null) {
			transaction.hide(mTab02);
		}

	}

	@Override
	protected void doOther() {

	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_award;
	}
}
