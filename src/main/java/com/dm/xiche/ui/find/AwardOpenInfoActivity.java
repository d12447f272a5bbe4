/*
 * Shows the details of one drawn lottery item, chosen by the "favid" intent extra: a looping image
 * banner, a head image, the winner and draw fields, and a list of participants. getData sends the
 * stored userId and that id with request code "1023". Its completion listener fills banners and
 * calls initBanner, sets the text views, and appends participant beans to mData. AwardPesonAdapter
 * shows those beans once notifyDataSetChanged runs. The banner fragment is looked up in initView
 * and removed again in onDestroy.
 */
package com.dm.xiche.ui.find;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dm.xiche.util.Glided;
import com.dm.xiche.widget.CircleImageView;
import com.dm.xiche.widget.NoScrollListView;
import com.dm.xiche.widget.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwardOpenInfoActivity extends BaseActivity {

	private ImageView iv_back;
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
	private TextView act_action_personal;
	private TextView act_price;
	private CircleImageView iv_head;
	private TextView tv_user;
	private TextView tv_number;
	private TextView tv_personal;
	private TextView tv_time;
	private View status_bar_fake;

	@Override
	public void initView() {
		setTransparentDarkStatusBar();
		status_bar_fake = findViewById(R.id.status_bar_fake);
		status_bar_fake.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), StatusBarCompat.getStatusBarHeight(this)));
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		act_price = (TextView) findViewById(R.id.act_price);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_personal = (TextView) findViewById(R.id.tv_personal);
		tv_time = (TextView) findViewById(R.id.tv_time);
		act_action = (TextView) findViewById(R.id.act_action);
		act_name = (TextView) findViewById(R.id.act_name);
		act_action_personal = (TextView) findViewById(R.id.act_action_personal);
		// Fetched by id from the platform FragmentManager (getFragmentManager, not the support
		// manager used elsewhere); initBanner gives it data after the response arrives.
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.sy_scrollview_layout);
		// PULL_FROM_END limits the refresh gesture to pulling from the bottom end of the scroll
		// view.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mListview = (NoScrollListView) findViewById(R.id.lv_01);
		mAdapter = new AwardPesonAdapter(AwardOpenInfoActivity.this, mData);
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

	@Override
	public void getData() {
		// The request body is a JSON object holding "userId" from the private "USER" preferences
		// (an empty string if absent) and "fav_Id" from the launching intent's "favid" extra.
		SharedPreferences sp = getSharedPreferences("USER", MODE_PRIVATE);
		JSONObject object = null;
		try {
			object = new JSONObject();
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

					// pic_s holds the banner image URLs. Each one is appended to banners before
					// initBanner turns them into pager views.
					JSONArray imgarry = info.optJSONArray("pic_s");

					for (int i = 0; i < imgarry.length(); i++) {
						banners.add(imgarry.getString(i));
					}

					initBanner();
					Glided.MakeRImage(AwardOpenInfoActivity.this, info.optString("pic"), iv_head);
					// An "open" value of "0" (not yet drawn) shows 进行中. Any other value shows 已揭晓.
					if (info.optString("open").equals("0")) {
						act_action.setText("进行中");
					} else {
						act_action.setText("已揭晓");
					}
					act_name.setText(info.getString("title"));
					// total fills both the "总需" required-count line and the participant-count line
					// below.
					act_action_personal.setText("总需 " + info.optString("total") + " 人次");
					act_price.setText("￥ " + info.optString("pre_price"));
					tv_user.setText("中奖用户： " + info.optString("nickname"));
					tv_personal.setText("本期参与人数： " + info.optString("total"));
					tv_time.setText("揭晓时间： " + info.optString("prize"));
					tv_number.setText("中奖号码： " + info.optString("plate"));
					// Each list entry becomes one JionActUserBean. Fields absent from an entry
					// become empty strings through optString.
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

					// Appends to mData, the list handed to the adapter in initView;
					// notifyDataSetChanged then asks the list view to redraw.
					mAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Wraps each URL in an ADInfo, then builds the view list with one extra view at each end: the
	 * last image first and the first image last. Example: URLs A, B, C give list A, B, C and views
	 * C, A, B, C, A, five views for three items, to go with the cycle mode switched on below. With
	 * no URLs, nothing is passed to the pager.
	 */
	private void initBanner() {
		for (int i = 0; i < banners.size(); i++) {
			ADInfo a = new ADInfo();
			a.setUrl(banners.get(i));
			list.add(a);
		}

		if (list.size() > 0) {
			views.add(ViewFactory.getImageView(AwardOpenInfoActivity.this, list.get(list.size() - 1).getUrl()));
			for (int i = 0; i < list.size(); i++) {
				views.add(ViewFactory.getImageView(AwardOpenInfoActivity.this, list.get(i).getUrl()));
			}
			views.add(ViewFactory.getImageView(AwardOpenInfoActivity.this, list.get(0).getUrl()));
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(views, list, null);
			cycleViewPager.setWheel(true);
			cycleViewPager.setTime(2000);
			cycleViewPager.setIndicatorCenter();
		}
	}

	@Override
	public void initEvent() {
		iv_back.setOnClickListener(this);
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
		// Looks the banner fragment up again and removes it. commitAllowingStateLoss lets the
		// commit go through after the activity state has been saved, and the null check covers a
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
		return R.layout.activity_awardopen_info;
	}
}
