package com.mobile.sgame.hykb.wxapi;

import com.fenrotec.activity.QGWXEntryActivity;

/**
 * 微信支付的回调Activity
 *
 */
public class WXPayEntryActivity extends QGWXEntryActivity {

}
