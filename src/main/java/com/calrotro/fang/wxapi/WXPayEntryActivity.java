/*
 * Adds nothing of its own; all behavior comes from the inherited AbsWXPayCallbackActivity.
 */
package com.calrotro.fang.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
