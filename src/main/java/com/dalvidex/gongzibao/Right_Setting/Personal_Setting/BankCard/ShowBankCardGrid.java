/*
 * Displays a grid of banks built from two parallel resource arrays, icons and names, which are
 * handed to BankGridAdapter. Tapping a cell opens AddBankCard with the tapped position and the
 * bank code at that same index in PublicMsg.bankCode, then closes this screen. The icon array, the
 * name array and bankCode must line up index by index, since one position picks from all three.
 */
package com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.BankCard.adapter.BankGridAdapter;
import com.dalvidex.gongzibao.public_message.PublicMsg;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShowBankCardGrid extends SwipeBackActivity {

    private GridView Bank_Grid;

    TypedArray BankIconInfo;
    private TextView ActionBarText;
    String[] BankName;

    private Intent mIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, or Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcard_grid_layout);

        // The title view sits inside the included action bar layout, so the lookup goes through
        // that container.
        ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(R.id.content_text);
        ActionBarText.setText("银行卡列表");
        Bank_Grid = (GridView)findViewById(R.id.bank_Grid);
        BankIconInfo = getResources().obtainTypedArray(R.array.bankicon);
        BankName = getResources().getStringArray(R.array.bankname);

        BankGridAdapter  bga= new BankGridAdapter(ShowBankCardGrid.this, BankIconInfo, BankName);
        Bank_Grid.setAdapter(bga);
        Bank_Grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View arg1,  int position, long arg3)
            {
                mIntent = new Intent(ShowBankCardGrid.this,AddBankCard.class);
                Bundle bundle = new Bundle();
                bundle.putInt("BankPosition",position);
                // position indexes bankCode directly, so bankCode needs at least as many entries
                // as the grid shows.
                bundle.putString("BankNo", PublicMsg.bankCode[position]);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);

                // Finishing here means Back from AddBankCard skips this grid.
                ShowBankCardGrid.this.finish();
            }
        });
    }

}
