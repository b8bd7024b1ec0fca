// Stand-in for the app framework's WeChat Pay callback base; WeChat Pay is not rebuilt. Opened by
// WeChat's intent, it reports no payment as made and finishes.
package io.dcloud.feature.payment.weixin;

public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}
