/*
 * Shows a courtyard's member list or blacklist, fifteen rows a page, and lets a manager blacklist
 * members, take them off the blacklist or delete several at once. Every load goes through
 * loadMembers or loadBlacklist, which read the useIndex and pageIndex fields when they build the
 * request. The response handler writes into the same members list the adapter was given, so the
 * two share one list. The nested listeners and handlers hold the activity and reach into its
 * fields, and each write action's handler loads the first page again when it is done. Select mode
 * is entered through the manager's dialog, and the delete button is made visible only while
 * selectedIds holds at least one id.
 */
package com.lorvalio.ui.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalio.R;
import com.lorvalio.bean.UserBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.community.adapter.MemberAdapter;
import com.lorvalio.ui.community.dialog.ActionDialog;
import com.lorvalio.ui.community.dialog.MemberDialog;
import com.lorvalio.ui.utils.ApiRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberManageActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Values of the member_type extra; TYPE_MEMBER and TYPE_NORMAL both load members, and
	 * TYPE_BLACKLIST loads the blacklist.
	 */
	public final static int TYPE_MEMBER 	= 0;
	public final static int TYPE_BLACKLIST = 1;
	public final static int TYPE_NORMAL   	= 2;
	
	ImageButton backButton;
	ImageView moreButton;
	TextView titleView;
	TextView cancelView;
	Button deleteButton;
	TextView emptyView;
	RelativeLayout reloadLayout;
	
	SwipeRefreshLayout refreshLayout;
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	
	MemberAdapter memberAdapter;
	MemberDialog memberDialog;
	ActionDialog actionDialog;
	
	/**
	 * Number of rows loaded so far, set again after each page arrives.
	 */
	int memberCount;
	
	int memberType = TYPE_MEMBER;
	
	String courtyardId;
	/**
	 * When false, requests send an empty index, and the list handler treats the response as a
	 * first page; loadPage sets it together with pageIndex.
	 */
	boolean useIndex = false;
	boolean isManager;
	
	/**
	 * Page number sent as the index when useIndex is true; with 15 rows a page, page n starts at
	 * row 15*n.
	 */
	int pageIndex = 0;
	
	List<UserBean> members = new ArrayList<>();
	
	/**
	 * Set when the screen is opened to pick a member (the isResign extra): a tap then returns that
	 * member instead of showing actions.
	 */
	boolean isResign = false;
	
	/**
	 * Account ids of checked members, in the order they were checked; sent by the delete button,
	 * and emptied whenever select mode ends or the first page is loaded again.
	 */
	List<String> selectedIds = new ArrayList<>();
	List<String> removedIds = new ArrayList<>();
	
	boolean selectMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manage);
		// A missing member_type extra falls back to the member list, and a missing isManager to a
		// plain member's view.
		memberType = getIntent().getIntExtra("member_type", TYPE_MEMBER);
		courtyardId = getIntent().getStringExtra("courtyard_id");
		isManager = getIntent().getBooleanExtra("isManager", false);
		isResign = getIntent().getBooleanExtra("isResign", false);
		pageIndex = 0;
		initViews();
	}

	private void initViews(){
		backButton		= (ImageButton)findViewById(R.id.imgbutton_back);
		backButton.setOnClickListener(this);
		moreButton		= (ImageView)findViewById(R.id.imageview_more);
		moreButton.setOnClickListener(this);
		titleView 		= (TextView)findViewById(R.id.textview_title);
		cancelView 		= (TextView)findViewById(R.id.textview_cancel);
		cancelView.setOnClickListener(this);
		deleteButton	= (Button)findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);
		reloadLayout	= (RelativeLayout)findViewById(R.id.relativelayout_reload);
		reloadLayout.setOnClickListener(this);
		
		emptyView		= (TextView)findViewById(R.id.textview_nodata);
		// The default empty text; only the blacklist case below replaces it.
		emptyView.setText(getResources().getString(R.string.no_member));
		switch(memberType){
			case TYPE_MEMBER:
				// The request starts before the list views and adapter below are created; the list
				// handler's null checks on the adapter and refresh layout cover a response that
				// arrives before them.
				loadMembers(courtyardId);
				if(isManager){
					moreButton.setVisibility(View.VISIBLE);
					titleView.setText(getResources().getString(R.string.member_management));
				}else{
					moreButton.setVisibility(View.GONE);
					titleView.setText(getResources().getString(R.string.member_list));
				}
				break;
			case TYPE_BLACKLIST:
				loadBlacklist(courtyardId);
				moreButton.setVisibility(View.GONE);
				titleView.setText(getResources().getString(R.string.blacklist));
				emptyView.setText(getResources().getString(R.string.no_one_in_blacklist));
				break;
			// TYPE_NORMAL does not touch the more button, unlike the other two cases.
			case TYPE_NORMAL:
				loadMembers(courtyardId);
				titleView.setText(getResources().getString(R.string.member_list));
				break;
			default:
				break;
		}
				
		refreshLayout	= (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(new MemberRefreshListener(this));
		
		recyclerView	= (RecyclerView)findViewById(R.id.recyclerview);
		layoutManager	= new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// The adapter gets the members list itself, so handlers that change members only need
		// notifyDataSetChanged.
		memberAdapter = new MemberAdapter(this, members, memberType);
		memberAdapter.setOnItemActionListener(new MemberItemListener(this));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(memberAdapter);
		// layoutManager is assigned above, before the scroll listener's constructor reads it.
		recyclerView.setOnScrollListener(new MemberScrollListener(this));
		
		// Runs after the switch, so picking a member overrides the title and hides the more button
		// whatever the list type.
		if(isResign){
			moreButton.setVisibility(View.GONE);
			titleView.setText(getResources().getString(R.string.assign_to_member_title));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbutton_back:
			closeActivity();
			break;
		case R.id.imageview_more:
			enterSelectMode();
			break;
		case R.id.textview_cancel:
			exitSelectMode();
			break;
		case R.id.button_delete:
			deleteMembers(courtyardId, selectedIds);
			break;
		// Same loading and titles as initViews; the request uses whatever useIndex and pageIndex
		// the last load left.
		case R.id.relativelayout_reload:
			switch(memberType){
			case TYPE_MEMBER:
				loadMembers(courtyardId);
				if(isManager){
					moreButton.setVisibility(View.VISIBLE);
					titleView.setText(getResources().getString(R.string.member_management));
				}else{
					moreButton.setVisibility(View.GONE);
					titleView.setText(getResources().getString(R.string.member_list));
				}
				break;
			case TYPE_BLACKLIST:
				loadBlacklist(courtyardId);
				moreButton.setVisibility(View.GONE);
				titleView.setText(getResources().getString(R.string.blacklist));
				emptyView.setText(getResources().getString(R.string.no_one_in_blacklist));
				break;
			case TYPE_NORMAL:
				loadMembers(courtyardId);
				titleView.setText(getResources().getString(R.string.member_list));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	public void closeActivity(){
		finish();
	}
	
	public void enterSelectMode(){
		// Only a manager gets the menu; selectMode turns on now, but rows become checkable only
		// once the dialog's delete item is chosen.
		if(isManager){
			cancelView.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
		
			selectMode = true;
			memberDialog = new MemberDialog(this, 1);
			memberDialog.setOnItemSelectListener(new MemberDialogListener(this));
			// Cancelling the dialog leaves select mode again through exitSelectMode.
			memberDialog.setOnCancelListener(new MemberDialogCancelListener(this));
			memberDialog.show();
		}
	}
	
	public void exitSelectMode(){
		selectMode = false;
		cancelView.setVisibility(View.GONE);
		
		moreButton.setVisibility(View.VISIBLE);
		
		memberAdapter.setCheckMode(false);
		int size = memberAdapter.getData().size();
		// Every loaded row is unchecked, not only those in selectedIds, so no row stays checked
		// once check mode is off.
		for(int i = 0; i < size; i++){
			((UserBean) memberAdapter.getData().get(i)).setChecked(false);
		}
		selectedIds.clear();
		deleteButton.setVisibility(View.GONE);
	}
	
	private void loadMembers(String courtyardId){
		MemberListHandler handler = new MemberListHandler(this);
		
		JSONObject params = new JSONObject();
		
		try {
			params.put("courtyard_id", courtyardId);
			// Page size 15 is the same size MemberScrollListener is given and divides by to get
			// its page number.
			params.put("count", 15);
			// Example: reload sends the index as an empty string, while after 30 rows the scroll
			// listener sends index 2.
			if(useIndex){
				params.put("index", pageIndex);
			}else{
				params.put("index", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestMemberList(this, handler, params);
	}
	
	private void loadBlacklist(String courtyardId){
		BlacklistHandler handler = new BlacklistHandler(this);
		
		JSONObject params = new JSONObject();
		
		try {
			params.put("courtyard_id", courtyardId);
			// Same paging parameters as loadMembers.
			params.put("count", 15);
			if(useIndex){
				params.put("index", pageIndex);
			}else{
				params.put("index", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestBlacklist(this, handler, params);
	}
	
	private void forbidMember(String courtyardId, UserBean user){
		ForbidMemberHandler handler = new ForbidMemberHandler(this, courtyardId);
		
		JSONObject params = new JSONObject();
		
		try {
			params.put("courtyard_id", courtyardId);
			// The blacklisting call and the unforbid call both use the forbid_user_account_id key;
			// only the request differs.
			params.put("forbid_user_account_id", user.getUser_account_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestForbidMember(this, handler, params);
	}
	
	private void deleteMembers(String courtyardId, List<String> ids){
		// The ids are copied in order into a JSON array; the delete button that leads here is made
		// visible only with at least one id checked.
		JSONArray array = new JSONArray();
		int size = ids.size();
		for(int i=0; i<size; i++){
			try {
				array.put(i, ids.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		DeleteMembersHandler handler = new DeleteMembersHandler(this, courtyardId);
		JSONObject params = new JSONObject();
		
		try {
			params.put("courtyard_id", courtyardId);
			params.put("del_user_account_id", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestDeleteMembers(this, handler, params);
	}
	
	private void unforbidMember(String courtyardId, String userAccountId){
		UnforbidMemberHandler handler = new UnforbidMemberHandler(this, courtyardId);
		
		JSONObject params = new JSONObject();
		
		try {
			params.put("courtyard_id", courtyardId);
			params.put("forbid_user_account_id", userAccountId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestUnforbidMember(this, handler, params);
	}

	/** Loads the shown list (members or blacklist) again from its first page. */
	static void reload(MemberManageActivity activity) {
		// Index off and page 0 make the next list handler treat the response as a first page, so
		// the rows are replaced.
		loadPage(activity, false, 0);
	}

	/** Loads one page of the shown list (members or blacklist); without the index, the first. */
	static void loadPage(MemberManageActivity activity, boolean useIndex, int pageIndex) {
		// Both fields are set before the load because the load reads them for the index, and the
		// new handler's constructor reads them to decide firstPage.
		activity.useIndex = useIndex;
		activity.pageIndex = pageIndex;
		// Any type other than the blacklist, TYPE_NORMAL included, loads members.
		if (activity.memberType == TYPE_BLACKLIST) {
			activity.loadBlacklist(activity.courtyardId);
		} else {
			activity.loadMembers(activity.courtyardId);
		}
	}

	/** Pull to refresh: the list is loaded again from its first page. */
	static class MemberRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		private final MemberManageActivity activity;

		MemberRefreshListener(MemberManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			reload(activity);
		}
	}

	/** At the last row of a full page of 15 the next page is asked for (again after a reload). */
	static class MemberScrollListener extends PostListParts.NextPageListener {
		private final MemberManageActivity activity;

		MemberScrollListener(MemberManageActivity activity) {
			// The live members list, the page size and the layout manager go to the base listener.
			super(activity.members, 15, activity.layoutManager);
			this.activity = activity;
		}

		@Override
		void loadNext() {
			// The page number is the rows loaded divided by 15: 15 rows ask for page 1, 30 for
			// page 2.
			loadPage(activity, true, activity.members.size() / 15);
		}
	}

	/**
	 * A tap on a member: in select mode it checks or unchecks the member; when picking a new
	 * manager it returns the member; a manager gets the member's actions (blacklist, or take off
	 * the blacklist); anyone else sees the member's profile.
	 */
	static class MemberItemListener implements MemberAdapter.OnItemActionListener {
		private final MemberManageActivity activity;

		MemberItemListener(MemberManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemAction(View view, final UserBean member, int position) {
			// Branch order matters: checking rows comes before picking a member, and picking comes
			// before the manager's actions.
			if (activity.selectMode && activity.memberAdapter.isCheckMode()) {
				member.setChecked(!member.isChecked());
				if (member.isChecked()) {
					activity.selectedIds.add(member.getUser_account_id());
				} else {
					// remove(Object) drops the id by equality, not by position.
					activity.selectedIds.remove(member.getUser_account_id());
				}
				// The delete button follows whether any id is still checked.
				activity.deleteButton.setVisibility(activity.selectedIds.isEmpty() ? View.GONE : View.VISIBLE);
				activity.memberAdapter.notifyDataSetChanged();
			} else if (activity.isResign) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", member);
				Intent data = new Intent();
				data.putExtra("bundle", bundle);
				// Result code 10000 carries the member as a Serializable under "data" inside a
				// Bundle under "bundle"; the caller must read the same keys.
				activity.setResult(10000, data);
				activity.finish();
			} else if (activity.isManager && activity.memberType == TYPE_BLACKLIST) {
				// The blacklist dialog has one action, so any index takes the member off.
				activity.actionDialog = new ActionDialog(activity, new String[]{activity.getString(R.string.cmnt_unforbid_member)},
						new ActionDialog.OnActionClickListener() {
							@Override
							public void onActionClick(int index) {
								activity.unforbidMember(activity.courtyardId, member.getUser_account_id());
							}
						});
				activity.actionDialog.show();
			} else if (activity.isManager && activity.memberType == TYPE_MEMBER) {
				activity.actionDialog = new ActionDialog(activity, new String[]{activity.getString(R.string.cmnt_forbid_member),
						activity.getString(R.string.cmnt_view_blogger)}, new ActionDialog.OnActionClickListener() {
					@Override
					public void onActionClick(int index) {
						// Index 0 is the first label, blacklisting; any other index opens the
						// profile.
						if (index == 0) {
							activity.forbidMember(activity.courtyardId, member);
						} else {
							openBlogger(activity, member);
						}
					}
				});
				activity.actionDialog.show();
			} else {
				openBlogger(activity, member);
			}
		}

		private static void openBlogger(MemberManageActivity activity, UserBean member) {
			Intent intent = new Intent(activity, BloggerInfoActivity.class);
			// The profile screen gets the id, name and portrait as extras.
			intent.putExtra("user_account_id", member.getUser_account_id());
			intent.putExtra("user_name", member.getName());
			intent.putExtra("portrait", member.getPortrait());
			activity.startActivity(intent);
		}
	}

	/** "Delete members" turns on check mode; the delete button shows once a member is checked. */
	static class MemberDialogListener implements MemberDialog.OnItemSelectListener {
		private final MemberManageActivity activity;

		MemberDialogListener(MemberManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelect(int item) {
			// Other dialog items do nothing here; select mode stays on until the dialog is
			// cancelled or cancel is tapped.
			if (item == MemberDialog.ITEM_DELETE_MEMBERS) {
				activity.memberAdapter.setCheckMode(true);
			}
		}
	}

	/** Cancelling the manager's menu leaves select mode. */
	static class MemberDialogCancelListener implements DialogInterface.OnCancelListener {
		private final MemberManageActivity activity;

		MemberDialogCancelListener(MemberManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			activity.exitSelectMode();
		}
	}

	/**
	 * A page of members: the first page replaces the list, later pages are added; the empty
	 * text shows when there is nobody.
	 */
	static class MemberListHandler extends BaseHttpClient {
		final MemberManageActivity activity;
		private final boolean firstPage;

		MemberListHandler(MemberManageActivity activity) {
			this.activity = activity;
			// Read at construction, so it reflects the fields set just before the request: no
			// index, or page 0, means a first page.
			this.firstPage = !activity.useIndex || activity.pageIndex == 0;
		}

		@Override
		protected void onSuccess(int statusCode, String responseString) {
			List<UserBean> page = CmntJson.list(responseString, UserBean.class);
			if (firstPage) {
				activity.members.clear();
				// Old selections are dropped along with the rows they pointed at.
				activity.selectedIds.clear();
				activity.deleteButton.setVisibility(View.GONE);
			}
			activity.members.addAll(page);
			activity.memberCount = activity.members.size();
			activity.reloadLayout.setVisibility(View.GONE);
			// The empty text shows only when no rows are loaded after this page.
			activity.emptyView.setVisibility(activity.members.isEmpty() ? View.VISIBLE : View.GONE);
			if (activity.memberAdapter != null) {
				activity.memberAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onFailure(int statusCode, String responseString) {
			// The reload view shows only when nothing is loaded, so a failed later page keeps the
			// current rows on screen.
			if (activity.members.isEmpty()) {
				activity.reloadLayout.setVisibility(View.VISIBLE);
			}
			Toast.makeText(activity, responseString, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onFinish() {
			// Stops the pull-to-refresh spinner; refreshLayout is null-checked because the first
			// request is sent before it is assigned.
			if (activity.refreshLayout != null) {
				activity.refreshLayout.setRefreshing(false);
			}
		}
	}

	/** A page of the blacklist, shown like the member list. */
	static class BlacklistHandler extends MemberListHandler {
		/**
		 * Paging, replacement and empty handling are the same; only the empty text, set in
		 * initViews, differs.
		 */
		BlacklistHandler(MemberManageActivity activity) {
			super(activity);
		}
	}

	/** The member is on the blacklist now: the member list is loaded again. */
	static class ForbidMemberHandler extends CmntCallbacks.ReportCallback {
		private final MemberManageActivity activity;

		ForbidMemberHandler(MemberManageActivity activity, String courtyardId) {
			super(activity);
			this.activity = activity;
		}

		@Override
		void done(String responseString) {
			// reload picks the list by memberType, so blacklisting from the member list loads
			// members again from the first page.
			reload(activity);
		}
	}

	/** The member is off the blacklist: the blacklist is loaded again. */
	static class UnforbidMemberHandler extends ForbidMemberHandler {
		/**
		 * Inherits done, whose reload loads the blacklist again on the blacklist screen.
		 */
		UnforbidMemberHandler(MemberManageActivity activity, String courtyardId) {
			super(activity, courtyardId);
		}
	}

	/** The checked members are gone: select mode ends and the list is loaded again. */
	static class DeleteMembersHandler extends CmntCallbacks.ReportCallback {
		private final MemberManageActivity activity;

		DeleteMembersHandler(MemberManageActivity activity, String courtyardId) {
			super(activity);
			this.activity = activity;
		}

		@Override
		void done(String responseString) {
			// Select mode ends first, clearing the checks and selectedIds, and then the first page
			// is loaded.
			activity.exitSelectMode();
			reload(activity);
		}
	}
}
