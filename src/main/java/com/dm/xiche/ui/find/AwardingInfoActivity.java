/*
 * Shows one lottery item that is still being drawn, chosen by the "favid" extra, and lets the user
 * join it. getData clears the shared lists and reloads with request code "1023". The response
 * fills the banner, the progress bar and texts, the join button label and the participant list.
 * JoinAct sends request code "1022" with the same body. On result code "1" it marks the item
 * joined and calls getData again. Because getData can run more than once, the banner and list
 * state lives in fields that each call resets.
 */
package com.dm.xiche.ui.find;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.xiche.R;
import com.dm.xiche.adapter.AwardPesonAdapter;
import com.dm.xiche.base.BaseActivity;
import com.dm.xiche.bean.ADInfo;
import com.dm.xiche.bean.JionActUserBean;
import com.dm.xiche.method.Common;
import com.dm.xiche.method.OKHttpCommon;
import com.dm.xiche.method.banner.CycleViewPager;
import com.dm.xiche.method.banner.ViewFactory;
import com.dm.xiche.util.MakeToast;
import com.dm.xiche.widget.NoScrollListView;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardingInfoActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView act_actioned_text;
	private TextView act_action;
	private TextView act_name;
	private AwardPesonAdapter mAdapter;
	private ArrayList<JionActUserBean> mData = new ArrayList<JionActUserBean>();
	private int page = 0;
	private NoScrollListView mListview;
	private PullToRefreshScrollView scrollView;
	private CycleViewPager cycleViewPager;
	private ArrayList<ADInfo> list = new ArrayList<ADInfo>();
	private ArrayList<String> banners = new ArrayList<String>();
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Holds the "is_join" value from the last load, or "1" after a successful join; the join
	 * button reads "已参与" only for "1".
	 */
	private String isJoin;
	private TextView joinactivity;
	private ProgressBar act_progress;
	private TextView act_action_personal;
	private TextView act_price;
	private View status_bar_fake;

	@Override
	public void initView() {
		setTransparentDarkStatusBar();
		status_bar_fake = findViewById(R.id.status_bar_fake);
		status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
		joinactivity = (TextView) findViewById(R.id.joinactivity);
		act_price = (TextView) findViewById(R.id.act_price);
		act_action = (TextView) findViewById(R.id.act_action);
		act_name = (TextView) findViewById(R.id.act_name);
		act_actioned_text = (TextView) findViewById(R.id.act_actioned_text);
		act_action_personal = (TextView) findViewById(R.id.act_action_personal);
		act_progress = (ProgressBar) findViewById(R.id.act_progress);
		// Fetched from the platform FragmentManager rather than the support one; initBanner gives
		// it data after each load.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.sy_scrollview_layout);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mListview = (NoScrollListView) findViewById(R.id.lv_01);
		mAdapter = new AwardPesonAdapter(AwardingInfoActivity.this, mData);
		mListview.setAdapter(mAdapter);
		scrollView.setRefreshDownListener(new PullToRefreshScrollView.RefreshDownListener() {
			@Override
			public void onDownScrollChanged(PullToRefreshScrollView PullToRefreshScrollView, int l, int t, int oldl,
					int oldt) {

			}
		});
		
		scrollView.setRefreshUpListener(new PullToRefreshScrollView.RefreshUpListener() {
			@Override
			public void onUpScrollChanged(PullToRefreshScrollView PullToRefreshScrollView, int l) {
			}
		});
	}

	/**
	 * Uses the same wraparound build as the open-item screen: URLs A and B give views B, A, B, A.
	 * It relies on getData having cleared list and views first, because otherwise a reload would
	 * append a second set.
	 */
	private void initBanner() {
		for (int i = 0; i < banners.size(); i++) {
			ADInfo a = new ADInfo();
			a.setUrl(banners.get(i));
			list.add(a);
		}

		if (list.size() > 0) {
			views.add(ViewFactory.getImageView(AwardingInfoActivity.this, list.get(list.size() - 1).getUrl()));
			for (int i = 0; i < list.size(); i++) {
				views.add(ViewFactory.getImageView(AwardingInfoActivity.this, list.get(i).getUrl()));
			}
			views.add(ViewFactory.getImageView(AwardingInfoActivity.this, list.get(0).getUrl()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, list, null);
			cycleViewPager.setWheel(true);
			cycleViewPager.setTime(2000);
			cycleViewPager.setIndicatorCenter();
		}
	}

	@Override
	public void getData() {
		// Clearing before the request leaves the participant data empty until the response refills
		// it.
		if (mData != null)
			mData.clear();
		// reloads must not append the banner images a second time
		banners.clear();
		list.clear();
		views.clear();
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		JSONObject object = null;
		try {
			object = new JSONObject();
			// The body has the same shape as in JoinAct: the stored userId (an empty string if
			// missing) and the intent's favid extra.
			object.put("userId", sp.getString("userId", ""));
			object.put("fav_Id", getIntent().getStringExtra("favid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OKHttpCommon common = new OKHttpCommon(this, "https://app.example/index.php/Api/Index/Index", "1023", object.toString());

		common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {

			@Override
			public void loadComplete(Common result) {
				try {
					JSONObject obj = new JSONObject(result.getResData());
					JSONObject info = obj.optJSONObject("info");
					JSONArray array = obj.optJSONArray("list");

					isJoin = info.optString("is_join");
					JSONArray imgarry = info.optJSONArray("pic_s");

					for (int i = 0; i < imgarry.length(); i++) {
						banners.add(imgarry.getString(i));
					}

					initBanner();
					// The same mapping as AwardOpenInfoActivity: "0" shows 进行中, and anything else
					// shows 已揭晓.
					if (info.optString("open").equals("0")) {
						act_action.setText("进行中");
					} else {
						act_action.setText("已揭晓");
					}
					// Unlike optString, getString throws JSONException when title or per is
					// absent. The catch then prints it, and every step after that point is
					// skipped.
					act_name.setText(info.getString("title"));
					// per is shown as a ready-made percentage with "%" appended; it is not
					// computed from the counts.
					act_actioned_text.setText("已完成" + info.getString("per") + "%");
					act_action_personal.setText("总需 " + info.optString("total") + " 人次");
					act_price.setText("￥ " + info.optString("pre_price"));
					// The bar uses total as its maximum and lottery as its progress, so total 50
					// and lottery 20 fill two fifths of the bar.
					act_progress.setMax(Integer.valueOf(info.optString("total")));
					act_progress.setProgress(Integer.valueOf(info.optString("lottery")));
					joinactivity.setText("1".equals(isJoin) ? "已参与" : "参与抽奖");
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						JionActUserBean jab = new JionActUserBean();
						jab.setId(ob.optString("id"));
						jab.setNickname(ob.optString("nickname"));
						jab.setPhone(ob.optString("phone"));
						jab.setPlate(ob.optString("plate"));
						jab.setPic(ob.optString("pic"));
						jab.setCreatetime(ob.optString("create_time"));
						jab.setPrice(ob.optString("price"));
						jab.setUserid(ob.optString("user_id"));
						mData.add(jab);
					}

					mAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void initEvent() {
		iv_back.setOnClickListener(this);
	}

	/**
	 * Sends request code "1022" with the same userId and fav_Id body as getData. On result code
	 * "1" it shows the server message, updates the label and isJoin at once, then calls getData so
	 * the counts, progress and participant list are fetched again. Any other code only shows the
	 * message.
	 */
	public void JoinAct(View view) {
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("userId", sp.getString("userId", ""));
			object.put("fav_Id", getIntent().getStringExtra("favid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		OKHttpCommon common = new OKHttpCommon(this, "https://app.example/index.php/Api/Index/Index", "1022", object.toString());

		common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {

			@Override
			public void loadComplete(Common result) {
				if (result.getResCode().equals("1")) {
					MakeToast.showToast(AwardingInfoActivity.this, result.getResMsg());
					joinactivity.setText("已参与");
					isJoin = "1";
					getData();
				} else {
					MakeToast.showToast(AwardingInfoActivity.this, result.getResMsg());
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the banner fragment once the activity is destroyed. commitAllowingStateLoss lets
		// the commit go through after the state has been saved, and the null check covers a
		// fragment that is already gone.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		if (cycleViewPager != null) {
			getFragmentManager().beginTransaction().remove(cycleViewPager).commitAllowingStateLoss();
		}
	}

	@Override
	protected void doOther() {
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_awarding_info;
	}
}
