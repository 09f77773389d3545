/*
 * Shows the name and ID number that RealNameCheckBefore saved in the CHCEKNAME preferences when
 * the check was submitted.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RealNameCheckSuccess extends SwipeBackActivity {
    private TextView ActionBarText;
    private TextView nameText,idCodeText;
    private SharePre shp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be dropped before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_check_success_layout);
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("实名认证");
        nameText = (TextView)findViewById(R.id.name_text);
        idCodeText = (TextView)findViewById(R.id.idCode_text);
        // Reads the same CHCEKNAME file as RealNameCheckWait; if nothing was saved, both fields
        // show empty text.
        shp = new SharePre(RealNameCheckSuccess.this,"CHCEKNAME", PublicMsg.MODE);
        nameText.setText(shp.getString("RealName",""));
        idCodeText.setText(shp.getString("IDCode",""));
    }
}
