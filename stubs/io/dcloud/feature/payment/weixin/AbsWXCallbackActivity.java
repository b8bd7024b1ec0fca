// Stand-in for the app framework's WeChat login/share callback base; WeChat's sign-in service is not
// rebuilt. Opened by WeChat's intent, it hands nothing on and finishes.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
