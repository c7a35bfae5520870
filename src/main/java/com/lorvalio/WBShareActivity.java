/*
 * Subclasses the socialize library's share callback activity and adds or overrides no members.
 */
package com.lorvalio;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
