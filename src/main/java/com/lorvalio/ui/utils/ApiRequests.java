/*
 * Gathers the app's POST requests as static methods that differ only in their path. All of them go
 * through post, which joins the path to SystemConfig.BASE_URL and passes the context, the full URL
 * and the parameters to the caller's handler. Many methods are aliases that call another method,
 * so several names lead to one path, and changing the target's path changes every alias with it.
 * Parameters pass through as given: nothing here validates or adds fields. Answers arrive only
 * through the handler's callbacks.
 */
package com.lorvalio.ui.utils;

import android.content.Context;

import com.lorvalio.SystemConfig;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONObject;

/**
 * Requests of the app's newer screens: each posts its JSON to one path under
 * {@link SystemConfig#BASE_URL} through the caller's handler (a {@link BaseHttpClient}).
 */
public class ApiRequests {

	/**
	 * Package-private, so callers outside this package reach it only through the named methods.
	 */
	static void post(Context context, BaseHttpClient handler, String path, JSONObject params) {
		// A null params becomes an empty object, so sendRequest always gets a body. Because the
		// paths have no leading slash, BASE_URL must end with one for the joined URL to be valid.
		handler.sendRequest(context, SystemConfig.BASE_URL + path, params == null ? new JSONObject() : params);
	}

	// region account and settings

	/** Sends an SMS code to phone (type 1 register, 2 find password); as SystemConfig.URL_A1. */
	public static void requestSmsCode(Context context, BaseHttpClient handler, JSONObject params) {
		// No field is checked here; type and phone go out exactly as the caller set them.
		post(context, handler, "user/sms/send", params);
	}

	/** The same request under the name the settings screens use. */
	public static void sendSmsCode(Context context, BaseHttpClient handler, JSONObject params) {
		// A change to requestSmsCode's path applies here too.
		requestSmsCode(context, handler, params);
	}

	/** Checks an invite code: code -> data {signup, invite {user_account_id, phone}}. */
	public static void checkInviteCode(Context context, BaseHttpClient handler, JSONObject params) {
		// params are sent unchanged, and the caller reads the signup flag and the invite object
		// from data.
		post(context, handler, "user/invite/check", params);
	}

	/** Sets the password of phone after the SMS code (creates the account when new):
	 * phone, password, code [, invite_user_account_id, accept_code] -> data {user_account_id, token, phone, award}. */
	public static void setPassword(Context context, BaseHttpClient handler, JSONObject params) {
		// The answer carries the token, and nothing here touches the cached account, so the caller
		// must store it.
		post(context, handler, "user/main/setpassword", params);
	}

	/** Invites a mobile to the current child: phone, relation. */
	public static void sendInvite(Context context, BaseHttpClient handler, JSONObject params) {
		// This method adds no child or account field; whatever the server needs must already be in
		// params.
		post(context, handler, "user/invite/send", params);
	}

	/** Collected articles, newest first: count [, last_create_time] -> data {list}. */
	public static void requestArticleCollections(Context context, BaseHttpClient handler, JSONObject params) {
		// count is the page size; CollectionPaging treats any answer shorter than its PAGE_SIZE of
		// 10 as the last page, so the two should match.
		post(context, handler, "user/collect/article", params);
	}

	/** Collected community posts: count [, last_create_time] -> data {list}. */
	public static void requestCommunityCollections(Context context, BaseHttpClient handler, JSONObject params) {
		// Same page contract as the article collection: count rows per page, with last_create_time
		// optional.
		post(context, handler, "user/collect/community", params);
	}

	/** Collected music cards: count [, last_create_time] -> data {list}. */
	public static void getMusicCollection(Context context, BaseHttpClient handler, JSONObject params) {
		// Same contract again: count, with an optional last_create_time.
		post(context, handler, "user/collect/music", params);
	}

	/** Collected duties of a child: count, user_child_id [, last_create_time] -> data {list}. */
	public static void getTaskCollection(Context context, BaseHttpClient handler, JSONObject params) {
		// Unlike the other collection calls, this one also needs user_child_id.
		post(context, handler, "user/collect/task", params);
	}

	// endregion

	// region babies, duties, articles

	/** Duty cards of one category at a month/week position (DutyDetailListFragment). */
	public static void getDutyList(Context context, BaseHttpClient handler, JSONObject params) {
		// The category and month/week position must already be in params; nothing is added here.
		post(context, handler, "task/card/list", params);
	}

	/** The month/week position and age that a birthday gives. */
	public static void getDutyListByBirthday(Context context, BaseHttpClient handler, JSONObject params) {
		// Answers with the position only, not the cards, which need a separate getDutyList call.
		post(context, handler, "task/card/birthday", params);
	}

	/** Music and story cards of a month. */
	public static void getMusicList(Context context, BaseHttpClient handler, JSONObject params) {
		// The month is whatever the caller put in params.
		post(context, handler, "task/music/list", params);
	}

	/** Collects or uncollects a music card ("collect" is the current state). */
	public static void collectMusic(Context context, BaseHttpClient handler, JSONObject params) {
		// Because collect carries the current state, the caller sends the state from before the
		// toggle, not the state wanted.
		post(context, handler, "task/music/collect", params);
	}

	/** The badges the user has earned. */
	public static void getBadgeList(Context context, BaseHttpClient handler, JSONObject params) {
		// params may be null, in which case post sends an empty object.
		post(context, handler, "user/badge/list", params);
	}

	/** One badge: how many people earned it and whether the user did. */
	public static void getBadgeInfo(Context context, BaseHttpClient handler, JSONObject params) {
		// The badge to look up must be named in params; nothing here adds it.
		post(context, handler, "user/badge/info", params);
	}

	/** A page of an article's comments. */
	public static void getArticleComments(Context context, BaseHttpClient handler, JSONObject params) {
		// Its pages fit CommentListModel.addPage, whose getLastCommentId gives "0" as the anchor
		// before any comment is loaded.
		post(context, handler, "article/comment/list", params);
	}

	/** Posts a comment on an article. */
	public static void addArticleComment(Context context, BaseHttpClient handler, JSONObject params) {
		// Posting does not update any loaded CommentListModel, so the new comment appears only
		// after a reload or a manual add.
		post(context, handler, "article/comment/add", params);
	}

	// endregion

	// region community: courtyards, messages

	/** Top courtyards, as a list of notes (courtyard, cover). */
	public static void getTopCourtyards(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/courtyard/top", params); }

	/** Posts of the courtyards around the user, newest first, paged by last_entry_id. */
	public static void getAroundPosts(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/around", params); }

	/** Courtyards in the radius around latitude/longitude: {"in":[...],"out":[...]}. */
	public static void getCourtyardsInRadius(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/courtyard/radius", params); }

	/** One courtyard: {"info":{...},"activitys":[...],"members":[...]}. */
	public static void requestCourtyardDetail(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/courtyard/detail", params); }

	/** Posts of a courtyard (optionally of one category or author), paged by last_entry_id. */
	public static void requestEntryList(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/list", params); }

	/** Join (or ask to join) a courtyard. */
	public static void requestJoinCourtyard(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/courtyard/join", params); }

	/** Join an activity of a courtyard. */
	public static void joinActivity(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/activity/join", params); }

	/** The courtyards the user joined. */
	public static void requestMyCourtyards(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/courtyard/mine", params); }

	/** An upload token and key for one file (the qiniu upload). */
	public static void requestUploadToken(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "global/qiniutoken", params); }

	/** Publish one image post in each of the chosen courtyards (courtyard_ids). */
	public static void requestPublishPost(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/publishmany", params); }

	/** Community messages of the user, paged by last_user_message_id. */
	public static void fetchMessages(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/message/community", params); }

	/** System messages of the user, paged by last_user_message_id. */
	public static void fetchSystemMessages(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/message/system", params); }

	// endregion

	// region community: posts, activities, goods, comments, likes, management

	/** Entries of a courtyard (category, author), paged by last_entry_id: data is the array of entries. */
	public static void listEntries(Context context, BaseHttpClient handler, JSONObject params) { requestEntryList(context, handler, params); }

	/** Entries of a courtyard or of one author (mine_user_account_id): {"error_info":{...},"list":[...],"end":..}. */
	public static void queryEntries(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/query", params); }

	/** One entry with the caller's thumbed/collected flags: {"error_info":{...},"entry":{...}}. */
	public static void getEntryDetail(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/detail", params); }

	/**
	 * Alias of getEntryDetail, posting to the same path and getting the same answer with the
	 * caller's flags.
	 */
	public static void queryEntryDetail(Context context, BaseHttpClient handler, JSONObject params) { getEntryDetail(context, handler, params); }

	/** Publish an entry (experience, accompany activity or shared goods): {"error_info":{...},"entry":{...}}. */
	public static void publishEntry(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/publish", params); }

	/**
	 * Alias of publishEntry; publishing into several courtyards at once is requestPublishPost,
	 * which uses a different path despite the similar name.
	 */
	public static void publishPost(Context context, BaseHttpClient handler, JSONObject params) { publishEntry(context, handler, params); }

	/** Remove one's own entry. */
	public static void removeEntry(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/remove", params); }

	/** Record a share of a published entry (file: [{url}], content). */
	public static void shareEntry(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/share", params); }

	/**
	 * Alias of shareEntry, which posts only the params JSON, so file carries urls and not image
	 * bytes.
	 */
	public static void submitImageContent(Context context, BaseHttpClient handler, JSONObject params) { shareEntry(context, handler, params); }

	/**
	 * A third name for shareEntry; all three share one path and one answer.
	 */
	public static void postFileContent(Context context, BaseHttpClient handler, JSONObject params) { shareEntry(context, handler, params); }

	/** The most published accompany activities: {"error_info":{...},"list":["...",...]}. */
	public static void getHotActivities(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/activity/hot", params); }

	/** An upload token for the image host: data is the token text. */
	public static void getUploadToken(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/upload/token", params); }

	/**
	 * Alias of getUploadToken at community/upload/token, not of requestUploadToken, which uses a
	 * different path.
	 */
	public static void requestImageUpload(Context context, BaseHttpClient handler, JSONObject params) { getUploadToken(context, handler, params); }

	/** Upload settings: {"token":"...","image_server":"..."}. */
	public static void getUploadConfig(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/upload/config", params); }

	/** Comments of an entry, newest first: {"error_info":{...},"list":[...]}. */
	public static void listComments(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/comment/list", params); }

	/**
	 * Alias of listComments for community entries; article comments go through getArticleComments
	 * instead.
	 */
	public static void getCommentList(Context context, BaseHttpClient handler, JSONObject params) { listComments(context, handler, params); }

	/**
	 * Another name for listComments, identical to getCommentList.
	 */
	public static void queryCommentList(Context context, BaseHttpClient handler, JSONObject params) { listComments(context, handler, params); }

	/** Comment on an entry: {"error_info":{...},"comment":{...},"comment_count":"n"}. */
	public static void addComment(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/comment/add", params); }

	/**
	 * Alias of addComment; article comments go through addArticleComment instead.
	 */
	public static void postComment(Context context, BaseHttpClient handler, JSONObject params) { addComment(context, handler, params); }

	/**
	 * A third name for addComment, sharing its path and answer.
	 */
	public static void commentEntry(Context context, BaseHttpClient handler, JSONObject params) { addComment(context, handler, params); }

	/** Likes of an entry, newest first: {"error_info":{...},"list":[...]}. */
	public static void listThumbs(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/thumb/list", params); }

	/**
	 * Alias of listThumbs, which answers the likes newest first.
	 */
	public static void getLikeList(Context context, BaseHttpClient handler, JSONObject params) { listThumbs(context, handler, params); }

	/**
	 * Another name for listThumbs.
	 */
	public static void queryThumbList(Context context, BaseHttpClient handler, JSONObject params) { listThumbs(context, handler, params); }

	/**
	 * A fourth name for listThumbs; a path change there reaches all four.
	 */
	public static void requestLikeList(Context context, BaseHttpClient handler, JSONObject params) { listThumbs(context, handler, params); }

	/** Like an entry: {"error_info":{...},"thumb":"n"}. */
	public static void thumbEntry(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/thumb/add", params); }

	/**
	 * Alias of thumbEntry; the answer's thumb field is a number in text form.
	 */
	public static void thumbUp(Context context, BaseHttpClient handler, JSONObject params) { thumbEntry(context, handler, params); }

	/** Collect an entry, or drop it from the collection when "collected" is "1": {"error_info":{...},"collected":"0|1"}. */
	public static void collectEntry(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/entry/collect", params); }

	/**
	 * Alias of collectEntry; the collected value sent decides whether the entry is collected or
	 * dropped.
	 */
	public static void collect(Context context, BaseHttpClient handler, JSONObject params) { collectEntry(context, handler, params); }

	/** A blogger's public profile: {"error_info":{...},"name":..,"portrait":..,"place":..}. */
	public static void queryUserInfo(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/user/info", params); }

	/** Join the courtyard (from its post lists): the same request as requestJoinCourtyard. */
	public static void joinCourtyard(Context context, BaseHttpClient handler, JSONObject params) { requestJoinCourtyard(context, handler, params); }

	/** The managed courtyard's details: {"error_info":{...},"courtyard":{...}}. */
	public static void getCourtyardDetails(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/manage/detail", params); }

	/** Save the courtyard's portrait and/or cover. */
	public static void updateCourtyard(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/manage/update", params); }

	/** Members of a courtyard, paged by index: {"error_info":{...},"list":[...]}. */
	public static void requestMemberList(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/member/list", params); }

	/**
	 * params are sent as given; nothing here adds a courtyard or paging field.
	 */
	public static void requestBlacklist(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/member/blacklist", params); }

	/**
	 * Paired with requestUnforbidMember, which posts to the matching unforbid path.
	 */
	public static void requestForbidMember(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/member/forbid", params); }

	/**
	 * Counterpart of requestForbidMember on its own path.
	 */
	public static void requestUnforbidMember(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/member/unforbid", params); }

	/**
	 * A single request for whatever members params name; nothing here splits or checks the list.
	 */
	public static void requestDeleteMembers(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/member/delete", params); }

	/** Apply to manage a courtyard (name, phone, qq). */
	public static void applyAdministrator(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/manage/apply", params); }

	/** Resign as the courtyard's manager, naming a member to take over. */
	public static void postResign(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "community/manage/resign", params); }

	// endregion

	// region gifts, invite codes, addresses, push

	/** 兑换礼品: gift_id, address {contacter, telephone, region_id, address | user_address_id} */
	public static void exchangeGift(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "gift/swop/submit", params); }

	/** 收货地址（分页）: current -> data {list} */
	public static void fetchAddressList(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/address/list", params); }

	/** 账户的全部收货地址: account -> data {list} */
	public static void fetchAccountAddresses(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/address/mine", params); }

	/** 新增或修改收货地址: contacter, telephone, region_id, address [, user_address_id] */
	public static void modifyAddress(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/address/modify", params); }

	/**
	 * Which address becomes the default is left entirely to params.
	 */
	public static void setDefaultAddress(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/address/default", params); }

	/**
	 * Nothing here checks that params name an address before the request is sent.
	 */
	public static void deleteAddress(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/address/delete", params); }

	/** 邀请码与天赋线索: account_id -> data InviteCodeBean */
	public static void requestGeniusList(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/invite/genius", params); }

	/** 天赋检测的收货地址: talent_detection_id, address {...} */
	public static void submitTalentAddress(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "user/invite/talentaddress", params); }

	/** 个推 client id: user_account_id, cid */
	public static void uploadClientId(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "global/push/cid", params); }

	/** 推送消息回执: status, redirect, content */
	public static void reportMessage(Context context, BaseHttpClient handler, JSONObject params) { post(context, handler, "global/push/report", params); }

	// endregion
}
