/*
 * Shows a native page built in code with one large text label. Tapping the label sends back a
 * "respond" string extra and closes the page. ShortcutModule.gotoNativePage starts this page for a
 * result, and its onActivityResult logs the reply.
 */
package com.belvivia.uniplugin_module_shortcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);

        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30);
        textView.setText("点击我将返回 并携带参数返回");
        frameLayout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("respond", "我是原生页面");

                // The result code sent is ShortcutModule.REQUEST_CODE (1000), not RESULT_OK.
                // ShortcutModule.onActivityResult checks only the request code and the extra, so
                // it never reads this value.
                setResult(ShortcutModule.REQUEST_CODE, intent);
                finish();
            }
        });

        setContentView(frameLayout);
    }
}
