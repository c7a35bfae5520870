package com.lorvalio.wxapi;

import com.elbbbird.android.socialsdk.sso.wechat.WXCallbackActivity;

/**
 * WeChat callback Activity; all handling is inherited from WXCallbackActivity.
 * @see com.elbbbird.android.socialsdk.sso.wechat.WXCallbackActivity
 **/
public class WXEntryActivity extends WXCallbackActivity {

}
