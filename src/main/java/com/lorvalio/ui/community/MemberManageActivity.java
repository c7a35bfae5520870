package com.lorvalio.ui.community;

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

import com.lorvalio.R;
import com.lorvalio.bean.UserBean;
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

/**
 * Screen that lists a courtyard's members or its blacklist, chosen by the "member_type" extra, and
 * lets a manager pick members for deletion.
 */
public class MemberManageActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Values of the "member_type" extra. TYPE_NORMAL loads the same list as TYPE_MEMBER but never
	 * shows the more button.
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
	
	int memberCount;
	
	int memberType = TYPE_MEMBER;
	
	String courtyardId;
	/**
	 * While false, list requests send an empty "index" instead of pageIndex, so they always ask
	 * for the first page.
	 */
	boolean useIndex = false;
	boolean isManager;
	
	int pageIndex = 0;
	
	List<UserBean> members = new ArrayList<>();
	
	boolean isResign = false;
	
	/**
	 * Account ids checked in select mode. The delete button sends exactly this list, and
	 * exitSelectMode empties it.
	 */
	List<String> selectedIds = new ArrayList<>();
	List<String> removedIds = new ArrayList<>();
	
	boolean selectMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manage);
		// An intent without "member_type" opens the member list. An unknown value loads nothing
		// and leaves the default title.
		memberType = getIntent().getIntExtra("member_type", TYPE_MEMBER);
		courtyardId = getIntent().getStringExtra("courtyard_id");
		isManager = getIntent().getBooleanExtra("isManager", false);
		isResign = getIntent().getBooleanExtra("isResign", false);
		pageIndex = 0;
		// pageIndex and the flags must be read before initViews, since it sends the first request
		// from them.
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
		emptyView.setText(getResources().getString(R.string.no_member));
		// The load is started before the adapter exists. This relies on the response arriving
		// later, on the main thread, after the adapter below is set.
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
				
		refreshLayout	= (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(new MemberRefreshListener(this));
		
		recyclerView	= (RecyclerView)findViewById(R.id.recyclerview);
		layoutManager	= new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		memberAdapter = new MemberAdapter(this, members, memberType);
		memberAdapter.setOnItemActionListener(new MemberItemListener(this));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(memberAdapter);
		recyclerView.setOnScrollListener(new MemberScrollListener(this));
		
		// Runs after the switch, so the reassign title and a hidden more button override what the
		// switch set for any type.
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
		case R.id.relativelayout_reload:
			// Reload repeats the same per-type branches as initViews. Keep the two in step when
			// one changes.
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
	
	/**
	 * Does nothing unless the "isManager" extra was true, so non-managers can never reach select
	 * mode.
	 */
	public void enterSelectMode(){
		if(isManager){
			cancelView.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
		
			selectMode = true;
			// The dialog's listeners, not this method, decide whether check mode and the delete
			// button actually appear.
			memberDialog = new MemberDialog(this, 1);
			memberDialog.setOnItemSelectListener(new MemberDialogListener(this));
			memberDialog.setOnCancelListener(new MemberDialogCancelListener(this));
			memberDialog.show();
		}
	}
	
	public void exitSelectMode(){
		selectMode = false;
		cancelView.setVisibility(View.GONE);
		
		// Shows the more button again whatever the type or reassign flag. It is only reachable
		// after enterSelectMode, which requires a manager.
		moreButton.setVisibility(View.VISIBLE);
		
		memberAdapter.setCheckMode(false);
		// Clears the check flag on every loaded row so that re-entering select mode starts with
		// nothing checked.
		int size = memberAdapter.getData().size();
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
			// Page size is fixed at 15 per request, for both the member list and the blacklist.
			params.put("count", 15);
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
			params.put("forbid_user_account_id", user.getUser_account_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestForbidMember(this, handler, params);
	}
	
	/**
	 * An empty ids list is still sent, as an empty "del_user_account_id" array.
	 */
	private void deleteMembers(String courtyardId, List<String> ids){
		JSONArray array = new JSONArray();
		int size = ids.size();
		for(int i=0; i<size; i++){
			try {
				// put(i, value) fills the JSON array in list order. Index i is never negative
				// here, so the JSONException cannot arise.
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
			// Unforbidding uses the same "forbid_user_account_id" key as forbidMember, with the id
			// given as a plain string.
			params.put("forbid_user_account_id", userAccountId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiRequests.requestUnforbidMember(this, handler, params);
	}
}
