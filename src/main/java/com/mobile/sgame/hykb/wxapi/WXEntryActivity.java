package com.mobile.sgame.hykb.wxapi;

import com.fenrotec.activity.QGWXEntryActivity;

/**
 * 微信登录的回调Activity
 *
 */
public class WXEntryActivity extends QGWXEntryActivity {

}
