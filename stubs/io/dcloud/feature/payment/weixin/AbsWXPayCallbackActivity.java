// Stand-in for the runtime's WeChat payment callback entry. WeChat's payment service is not
// rebuilt here: the activity reports no payment (RESULT_CANCELED) and finishes at once.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
