/*
 * Shows a week-by-week task pager for a child's age and lets the user pick another age from a
 * year/month expandable list. onCreate reads the week id and the age text from the intent.
 * initView then wires four pager pages, the picker and the refresh receiver, and sends a first
 * weekly-task request. requestBabyAge sets the picker's upper limit from the intent text or from a
 * server reply. Every weekly-task request goes through requestTaskWeekly, whose reply
 * updateTaskList spreads over the four pages. The request body is one shared JSONObject field, so
 * a month put there by a picker choice stays in later requests, including broadcast refreshes.
 */
package com.lorvalio.ui.duty_details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.AgeBean;
import com.lorvalio.bean.WeekTaskBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.BmbHttpTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DutyDetailListActivity extends BaseActivity implements View.OnClickListener {
	ImageView imageviewBack;
	LinearLayout linearLayoutAge;
	TextView textViewAge;

	ExpandableListView expandableListView;
	private List<String> groupData;
	private List<List<String>> childData;
	DutyExpandableListViewAdapter dutyExpandableListViewAdapter;

	DutyCustomViewPager dutyCustomViewPager;
	List<View> viewList = new ArrayList<View>();

	DutyItemView dutyItemViewOne;
	DutyItemView dutyItemViewTwo;
	DutyItemView dutyItemViewThree;
	DutyItemView dutyItemViewFour;
	
	/**
	 * Holds the intent's age text with its month number raised by one; it is built in onCreate and
	 * shown only when the account has no child id.
	 */
	StringBuffer ageTemp = new StringBuffer();
	/**
	 * Shared by the initial request, picker choices and broadcast refreshes; put only overwrites
	 * keys, so nothing removes "month" once it is set.
	 */
	JSONObject jsonObjectRequest = new JSONObject();

	int shaft_week_id;
	AgeBean ageBean;
	String currentBabyAge;
	public int getShaft_week_id() {
		return shaft_week_id;
	}

	public void setShaft_week_id(int shaft_week_id) {
		this.shaft_week_id = shaft_week_id;
	}
	

	public AgeBean getAgeBean() {
		return ageBean;
	}

	public void setAgeBean(AgeBean ageBean) {
		this.ageBean = ageBean;
	}
	
	public String getCurrentBabyAge() {
		return currentBabyAge;
	}

	public void setCurrentBabyAge(String currentBabyAge) {
		this.currentBabyAge = currentBabyAge;
	}

	Context context;
	private DutyListReceiver dutyListReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duty_detail_list);
		// Defaults to 1 when the extra is absent.
		setShaft_week_id(this.getIntent().getIntExtra("shaft_week_id", 1));
		String age = this.getIntent().getStringExtra("current_baby_age");
		setCurrentBabyAge(age);
		// The age extra must contain 岁 followed later by 个, with only digits between them;
		// otherwise substring or parseInt throws. For "1岁3个月" the number 3 becomes 4.
		int ageInt = Integer.parseInt(age.substring(age.indexOf("岁") + 1, age.indexOf("个"))) + 1;
		// Rebuilds the text around the raised number, so "1岁3个月" becomes "1岁4个月".
		ageTemp.append(age.substring(0, age.indexOf("岁") + 1)).append(ageInt).append(age.substring(age.indexOf("个"), age.length()));
		// initView must run first, because requestBabyAge uses the text view, adapter and list it
		// creates.
		initView(this);
		requestBabyAge();
	}

	private void initView(Context context) {
		this.context = context;
		dutyCustomViewPager = (DutyCustomViewPager) findViewById(R.id.viewpager_weekduty);

		// Unfolding a page's tip hides the pager's bottom and locks swiping; folding restores
		// both.
		dutyItemViewOne = new DutyItemView(context, new DutyItemView.onTipStatusListener() {

			@Override
			public void unfold() {
				hideBottom(dutyCustomViewPager);
			}

			@Override
			public void fold() {
				showBottom(dutyCustomViewPager);
			}
		});
		dutyItemViewOne.setTitle("1");
		dutyItemViewTwo = new DutyItemView(context, new DutyItemView.onTipStatusListener() {

			@Override
			public void unfold() {
				hideBottom(dutyCustomViewPager);
			}

			@Override
			public void fold() {
				showBottom(dutyCustomViewPager);
			}
		});
		dutyItemViewTwo.setTitle("2");
		dutyItemViewThree = new DutyItemView(context, new DutyItemView.onTipStatusListener() {

			@Override
			public void unfold() {
				hideBottom(dutyCustomViewPager);
			}

			@Override
			public void fold() {
				showBottom(dutyCustomViewPager);
			}
		});
		dutyItemViewThree.setTitle("3");
		dutyItemViewFour = new DutyItemView(context, new DutyItemView.onTipStatusListener() {

			@Override
			public void unfold() {
				hideBottom(dutyCustomViewPager);
			}

			@Override
			public void fold() {
				showBottom(dutyCustomViewPager);
			}
		});
		// This replaces the view built just above, so the fourth page added to the pager has a
		// null listener.
		dutyItemViewFour = new DutyItemView(context, null);
		dutyItemViewFour.setTitle("4");

		// Page order here is the index order that updateTaskList fills, 0 to 3.
		viewList.add(dutyItemViewOne);
		viewList.add(dutyItemViewTwo);
		viewList.add(dutyItemViewThree);
		viewList.add(dutyItemViewFour);
		dutyCustomViewPager.setmListView(viewList);

		imageviewBack = (ImageView) findViewById(R.id.imageview_back);
		imageviewBack.setOnClickListener(this);
		linearLayoutAge = (LinearLayout) findViewById(R.id.linearlayout_age);
		linearLayoutAge.setOnClickListener(this);

		initData();
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview_age);
		dutyExpandableListViewAdapter = new DutyExpandableListViewAdapter(this);
		dutyExpandableListViewAdapter.setOnGridviewItemSelectedListener(new DutyExpandableListViewAdapter.onGridviewItemSelectedListener() {

			@Override
			public void onSelectedPos(int curGroupPos, int curChildPos) {
				// Checks the adapter's currentGroupPosition, not curGroupPos. With a limit of year
				// 1, month 3, group 0 allows every child, group 1 allows children 0 to 3, and
				// group 2 allows none.
				boolean flag;
				if (dutyExpandableListViewAdapter.currentGroupPosition < dutyExpandableListViewAdapter.getLimitedSelectedParentPostion()) {
					flag = true;
				} else if (dutyExpandableListViewAdapter.currentGroupPosition == dutyExpandableListViewAdapter.getLimitedSelectedParentPostion()) {
					if (curChildPos <= dutyExpandableListViewAdapter.getLimitedSelectedChildPosition()) {
						flag = true;
					} else
						flag = false;
				} else {
					flag = false;
				}
				if (flag) {
					// Child positions are 0-based, so the label adds one to the month.
					textViewAge.setText(curGroupPos + getResources().getString(R.string.year) + (curChildPos + 1) + getResources().getString(R.string.month));
					try {
						jsonObjectRequest.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
						jsonObjectRequest.put("shaft_week_id", getShaft_week_id());
						jsonObjectRequest.put("birthday", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
						// The age is sent as a month count; for example, group 1, child 3 gives 12
						// + 3 = 15.
						int tempMonth = curGroupPos * 12 + curChildPos;
						jsonObjectRequest.put("month", tempMonth);
						requestTaskWeekly(jsonObjectRequest);
						// Returns to the first page; the reply's updateTaskList can move it again.
						dutyCustomViewPager.getViewPager().setCurrentItem(0);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} else {
					displayMsg(R.string.duty_not_permit);
				}
				// The picker closes whether or not the choice was allowed.
				Animation animation = AnimationUtils.loadAnimation(DutyDetailListActivity.this, R.anim.shrink_top_out);
				expandableListView.startAnimation(animation);
				expandableListView.setVisibility(View.GONE);
			}
		});
		expandableListView.setAdapter(dutyExpandableListViewAdapter);
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one of the three year groups open.
				for (int i = 0; i < 3; i++) {
					if (groupPosition != i) {
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
		// The first load sends no "month" key.
		try {
			jsonObjectRequest.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
			jsonObjectRequest.put("shaft_week_id", getShaft_week_id());
			jsonObjectRequest.put("birthday", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
			requestTaskWeekly(jsonObjectRequest);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		textViewAge = (TextView) findViewById(R.id.textview_age);
		
		//注册任务列表刷新广播
		dutyListReceiver = new DutyListReceiver();
		// Unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(dutyListReceiver, new IntentFilter("BROADCAST_RECEIVER_DUTYLIST_REFRESH"));
	}

	/**
	 * Builds three year labels, 0 to 2, each with twelve month labels, 0 to 11.
	 */
	private void initData() {
		groupData = new ArrayList<String>();
		childData = new ArrayList<List<String>>();
		for (int i = 0; i < 3; i++) {
			groupData.add(i + "岁");
			List<String> child = new ArrayList<String>();
			for (int j = 0; j < 12; j++) {
				child.add(j + "月");
			}
			childData.add(child);
		}
	}
	/**
	 * hideBottom and showBottom are the pair that the page listeners call on unfold and fold.
	 */
	private void hideBottom(DutyCustomViewPager viewPager) {
		viewPager.hideBottom();
		viewPager.setViewPagerCanScroll(false);
	}

	private void showBottom(DutyCustomViewPager viewPager) {
		viewPager.showBottom();
		viewPager.setViewPagerCanScroll(true);
	}

	@Override
	public void onClick(View v) {
		// Back and the age header share this handler. Back closes an open picker before leaving
		// the screen, while the header toggles the picker with a shrink-in or shrink-out
		// animation.
		switch (v.getId()) {
		case R.id.imageview_back:
			if(expandableListView.isShown()){
				expandableListView.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		case R.id.linearlayout_age:
			if(expandableListView.isShown()){
				Animation animation = AnimationUtils.loadAnimation(DutyDetailListActivity.this, R.anim.shrink_top_out);
				expandableListView.startAnimation(animation);
				expandableListView.setVisibility(View.GONE);
			} else {
				Animation animation = AnimationUtils.loadAnimation(DutyDetailListActivity.this, R.anim.shrink_top_in);
				expandableListView.startAnimation(animation);
				expandableListView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the given body and updates the pages from the reply. Failures are ignored, and the
	 * progress dialog opens only while the activity is not finishing.
	 */
	private void requestTaskWeekly(JSONObject jsonObject) {
		BaseHttpClient httpClient = new BaseHttpClient() {

			@Override
			protected void onStart() {
				if (!isFinishing() && progressDialog != null) {
					progressDialog.show();
				}
			}

			@Override
			protected void onFinish() {
				// Runs on every finish before the dialog is dismissed; any error from dismissing
				// is swallowed.
				onFinishedRefresh();
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception ex) {
				}
			}

			@Override
			protected void onSuccess(int statusCode, String responseString) {
				try {
					System.out.println(responseString);
					// The data field is read as a string and parsed again as an object holding
					// "age" and "week_tasks". An empty or missing data field leaves the pages
					// untouched.
					String data = new JSONObject(responseString).optString("data", "");
					if (!TextUtils.isEmpty(data)) {
						JSONObject obj = new JSONObject(data);
						AgeBean ageBean = com.alibaba.fastjson.JSONObject.parseObject(obj.optString("age"), AgeBean.class);
						// A missing week_tasks array throws JSONException, which is caught below,
						// and nothing is updated.
						List<WeekTaskBean> listTasks = com.alibaba.fastjson.JSONObject.parseArray(obj.getJSONArray("week_tasks").toString(), WeekTaskBean.class);
						updateTaskList(listTasks, ageBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailure(int statusCode, String responseString) {
			}
		};
		BmbHttpTools.B2_requestTaskWeekly(this, httpClient, jsonObject);
	}
	/**
	 * Sets the picker's upper limit and selection to the child's age. The age is computed from the
	 * intent text when the account has no child id, and fetched from the server otherwise.
	 */
	private void requestBabyAge(){
		if(TextUtils.isEmpty(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id())){
			textViewAge.setText(ageTemp.toString());
			AgeBean ageBean = new AgeBean();
			// For "1岁3个月" the year is 1 and the month 3, so the label shows 4 while the adapter
			// limit uses 3.
			ageBean.setYear(Integer.parseInt(getCurrentBabyAge().substring(0, getCurrentBabyAge().indexOf("岁"))));
			int month = Integer.parseInt(getCurrentBabyAge().substring(getCurrentBabyAge().indexOf("岁") + 1, getCurrentBabyAge().indexOf("个")));
			ageBean.setMonth(month);
			setAgeBean(ageBean);
			dutyExpandableListViewAdapter.setLimitedSelectedParentPostion(getAgeBean().getYear());
			dutyExpandableListViewAdapter.setLimitedSelectedChildPosition(getAgeBean().getMonth());
			dutyExpandableListViewAdapter.setSelectedItem(getAgeBean().getYear(), getAgeBean().getMonth());
			dutyExpandableListViewAdapter.notifyDataSetChanged();
			// Opens the year group for that age; the group expand listener collapses the others.
			expandableListView.expandGroup(getAgeBean().getYear());			
		}else{
			// If putting the id fails, the request goes out with an empty body.
			JSONObject jsonObjectAge = new JSONObject();
			try {
				jsonObjectAge.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			BaseHttpClient httpClientAge = new BaseHttpClient() {
				
				@Override
				protected void onStart() {
				}
				
				@Override
				protected void onFinish() {
				}
				
				@Override
				protected void onSuccess(int statusCode, String responseString) {
					try {
						String data = new JSONObject(responseString).optString("data", "");
						if (!TextUtils.isEmpty(data)) {
							AgeBean ageBean = com.alibaba.fastjson.JSONObject.parseObject(data, AgeBean.class);
							// Uses the same 1-based label as the picker, so a reply with month 3
							// shows 4.
							textViewAge.setText(ageBean.getYear() + getResources().getString(R.string.year) + (ageBean.getMonth() + 1) + getResources().getString(R.string.month));
							setAgeBean(ageBean);
							dutyExpandableListViewAdapter.setLimitedSelectedParentPostion(getAgeBean().getYear());
							dutyExpandableListViewAdapter.setLimitedSelectedChildPosition(getAgeBean().getMonth());
							dutyExpandableListViewAdapter.setSelectedItem(getAgeBean().getYear(), getAgeBean().getMonth());
							dutyExpandableListViewAdapter.notifyDataSetChanged();
							expandableListView.expandGroup(getAgeBean().getYear());			
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				protected void onFailure(int statusCode, String responseString) {
				}
			};
			BmbHttpTools.B5_requestTaskGetBabyAge(this, httpClientAge, jsonObjectAge);			
		}
	}
	/**
	 * Fills page i from task i for the first four tasks; the switch skips any later tasks.
	 */
	private void updateTaskList(List<WeekTaskBean> listWeekTasks, AgeBean ageBean) {
		int len = listWeekTasks.size();
		for (int i = 0; i < len; i++) {
			WeekTaskBean tempWeekTaskBean = listWeekTasks.get(i);
			// Moves the pager to the task whose week id matches the age's; when several match, the
			// last one wins.
			if (ageBean.getShaft_week_id().equals(tempWeekTaskBean.getShaft_week_id())) {
				dutyCustomViewPager.getViewPager().setCurrentItem(i);
			}
			switch (i) {
			case 0:
				dutyItemViewOne.setTitle(tempWeekTaskBean.getWeek());
				dutyItemViewOne.setContent(tempWeekTaskBean.getDescribe());
				dutyItemViewOne.setShaft_week_id("" + tempWeekTaskBean.getShaft_week_id());
				dutyItemViewOne.setDutylistStatus(tempWeekTaskBean.getTasks(), "" + tempWeekTaskBean.getShaft_week_id());
				break;
			case 1:
				dutyItemViewTwo.setTitle(tempWeekTaskBean.getWeek());
				dutyItemViewTwo.setContent(tempWeekTaskBean.getDescribe());
				dutyItemViewTwo.setShaft_week_id("" + tempWeekTaskBean.getShaft_week_id());
				dutyItemViewTwo.setDutylistStatus(tempWeekTaskBean.getTasks(), "" + tempWeekTaskBean.getShaft_week_id());
				break;
			case 2:
				dutyItemViewThree.setTitle(tempWeekTaskBean.getWeek());
				dutyItemViewThree.setContent(tempWeekTaskBean.getDescribe());
				dutyItemViewThree.setShaft_week_id("" + tempWeekTaskBean.getShaft_week_id());
				dutyItemViewThree.setDutylistStatus(tempWeekTaskBean.getTasks(), "" + tempWeekTaskBean.getShaft_week_id());
				break;
			case 3:
				dutyItemViewFour.setTitle(tempWeekTaskBean.getWeek());
				dutyItemViewFour.setContent(tempWeekTaskBean.getDescribe());
				dutyItemViewFour.setShaft_week_id("" + tempWeekTaskBean.getShaft_week_id());
				dutyItemViewFour.setDutylistStatus(tempWeekTaskBean.getTasks(), "" +tempWeekTaskBean.getShaft_week_id());
				break;
			default:
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(expandableListView.isShown()){
				expandableListView.setVisibility(View.GONE);
				return true;
			} else {
				finish();
			}
			break;

		default:
			break;
		}
		// The event is still passed to the superclass after finish is called.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Null only if onCreate did not reach registration.
		if (dutyListReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(dutyListReceiver);
		}
		super.onDestroy();
	}

	//收到刷新广播后重新请求本周任务数据
	class DutyListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				jsonObjectRequest.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
				jsonObjectRequest.put("shaft_week_id", getShaft_week_id());
				jsonObjectRequest.put("birthday", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getBirthday());
				requestTaskWeekly(jsonObjectRequest);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
}
