/*
 * Static wrappers that send a request through a caller-supplied BaseHttpClient, each bound to one
 * SystemConfig URL constant. Every method passes the context and JSON object straight to
 * sendRequest and catches any exception, printing its stack trace and returning normally. A caller
 * therefore gets no failure signal from these methods and must rely on whatever the client does
 * with the request. The chosen constant is the only difference between them, so adding an endpoint
 * means copying the pattern with a new constant.
 */
package com.lorvalio.ui.utils;

import android.content.Context;

import com.lorvalio.SystemConfig;
import com.lorvalio.httpclient.BaseHttpClient;

import org.json.JSONObject;

public class BmbHttpTools {
	
	/**
	 * Sends to URL_GLOBAL_INDEX. The catch covers Exception, so even a runtime error inside the
	 * client is absorbed here rather than reaching the caller.
	 */
	public static void Global_index(Context context,BaseHttpClient httpClient,JSONObject object){
		try {
			httpClient.sendRequest(context,SystemConfig.URL_GLOBAL_INDEX,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Uses URL_GLOBAL1; only the constant picks the endpoint, and the method name is never passed
	 * along.
	 */
	public static void Global1_configuration(Context context,BaseHttpClient httpClient,JSONObject object){
		try {
			httpClient.sendRequest(context,SystemConfig.URL_GLOBAL1,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses URL_GLOBAL2. Nothing here holds state between calls, so one httpClient can be passed to
	 * several of these methods.
	 */
	public static void Global2_gettoken(Context context,BaseHttpClient httpClient,JSONObject object){
		try {
			httpClient.sendRequest(context,SystemConfig.URL_GLOBAL2,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses URL_GLOBAL3; every request parameter must already be in object, because nothing is
	 * added here.
	 */
	public static void Global3_qiniuToken(Context context,BaseHttpClient httpClient,JSONObject object){
		try {
			httpClient.sendRequest(context,SystemConfig.URL_GLOBAL3,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * First of the A group, where each method sends to the URL_A constant with the same number.
	 */
	public static void A1_smsSend(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A1,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Uses URL_A2. A null context or object is handed to sendRequest as given, and anything it
	 * throws is only printed.
	 */
	public static void A2_requestLogin(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A2,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}


	/**
	 * Uses URL_A3; the call returns as soon as sendRequest returns, and no value comes back to the
	 * caller.
	 */
	public static void A3_requestRegist(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A3,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void A4_requestFindPWD(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A4,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void A6_requestModifyChild(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A6,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void A7_requestModifyInfo(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A7,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Uses URL_A8; callers that need the reply must take it from the client, since these wrappers
	 * return void.
	 */
	public static void A8_requestChildren(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A8,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void A9_requestChooseChild(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A9,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}


	public static void A10_requestThirdLogin(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A10,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void A11_requestSignin(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A11,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void A12_requestAccountInfo(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A12,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void A13_requestUserFeedback(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A13,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses URL_A15 and is declared before the A14 wrapper; order in the class has no effect,
	 * because each method names its own constant.
	 */
	public static void A15_requestFeedbackDetail(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A15,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void A14_requestFeedbackList(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A14,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses URL_A17. This method and the next are indented differently, but their behaviour matches
	 * the rest of the group.
	 */
	public static void A17_requestSetting(Context context,
		BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A17,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void A18_requestOrderListOfMine(Context context,
		BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_A18,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start of the B group, which maps each method to the URL_B constant of the same number.
	 */
	public static void B1_requestTaskList(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_B1,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void B2_requestTaskWeekly(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_B2,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void B3_requestTaskDetail(Context context,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_B3,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Uses URL_B4, with the same swallow-and-print handling as the rest, despite the deeper
	 * indentation.
	 */
	public static void B4_requestTaskFinished(Context context,
		BaseHttpClient httpClient, JSONObject object) {
			try {
				httpClient.sendRequest(context,SystemConfig.URL_B4,object);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}


	public static void B5_requestTaskGetBabyAge(Context context,
		BaseHttpClient httpClient, JSONObject object) {
			try {
				httpClient.sendRequest(context,SystemConfig.URL_B5,object);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void B6_requestRecordYouzan(Context context,
		BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(context,SystemConfig.URL_B6,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses URL_C1, the only C-group constant referenced here.
	 */
	public static void C1_requestCommunityList(Context context,BaseHttpClient httpClient,JSONObject object){
		try {
			httpClient.sendRequest(context,SystemConfig.URL_C1,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Start of the D group. Its methods name the context parameter mContext, but it is passed
	 * through unchanged just as in the others.
	 */
	public static void D1_requestDiaryPublish(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D1,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void D3_requestDiaryList(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D3,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void D4_requestTipsList(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D4,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void D5_requestTipAdd(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D5,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void D6_requestTipDel(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D6,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void D7_requestAlbumAdd(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D7,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses URL_D8; like every wrapper here, it changes nothing in object before sending.
	 */
	public static void D8_requestAlbumInfo(Context mContext, BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D8,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static void D10_requestPageEdit(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D10,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses URL_D12. Exceptions are printed and dropped, so a failed send looks the same to the
	 * caller as a successful one.
	 */
	public static void D12_requestAlbumList(Context mContext, BaseHttpClient httpClient,
			JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D12,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void D19_requestCalendarList(Context mContext,BaseHttpClient httpClient,
			JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D19,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void D20_requestDiaryTagList(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D20,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void D21_requestDiaryTagImageList(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D21,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void D22_requestDeleteDiary(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D22,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Uses URL_D23 with the same pass-through call; the result, if any, is left to the client.
	 */
	public static void D23_requestBuyAlbum(Context mContext, BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D23,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses URL_D24, the last D-group constant referenced here.
	 */
	public static void D24_requestBuyCalendar(Context mContext, BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_D24,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Start of the E group, which maps each method to the URL_E constant of the same number.
	 */
	public static void E1_requestArticleList(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_E1,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void E2_requestArticleInfo(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_E2,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void E3_requestArticleDailyPush(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_E3,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static void E4_requestArticleCollect(Context mContext,
			BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_E4,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Uses URL_E5. It is the last wrapper, and it ends the class with the same catch-and-print
	 * handling.
	 */
	public static void E5_requestArticleMyCollect(Context mContext, BaseHttpClient httpClient, JSONObject object) {
		try {
			httpClient.sendRequest(mContext,SystemConfig.URL_E5,object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
