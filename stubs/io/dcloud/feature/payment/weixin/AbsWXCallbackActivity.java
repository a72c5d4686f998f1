// Stand-in for the runtime's WeChat callback entry. WeChat's sign-in and payment service is not
// rebuilt here: the activity finishes at once.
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
