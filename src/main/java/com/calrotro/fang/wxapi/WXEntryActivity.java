/*
 * Adds nothing of its own; all behavior comes from the inherited AbsWXCallbackActivity.
 */
package com.calrotro.fang.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
