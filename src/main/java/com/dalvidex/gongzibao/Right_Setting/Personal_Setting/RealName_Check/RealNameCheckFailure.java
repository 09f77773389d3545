/*
 * Screen for a rejected real-name verification. Its one button opens RealNameCheckBefore again
 * with a right-to-left slide and finishes this screen.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RealNameCheckFailure extends SwipeBackActivity {
    private TextView ActionBarText;
    private Button resubmit_name_btn;
    private Intent mIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_check_failure_layout);
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("实名认证");
        resubmit_name_btn = (Button)findViewById(R.id.resubmit_name_btn);
        resubmit_name_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Because this screen finishes after starting the form, Back from the form skips
                // the failure screen.
                mIntent = new Intent(RealNameCheckFailure.this,RealNameCheckBefore.class);
                startActivity(mIntent);
                // overridePendingTransition must follow startActivity to apply the slide to this
                // switch.
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);
                RealNameCheckFailure.this.finish();
            }
        });
    }
}
