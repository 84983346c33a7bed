/*
 * Shows how many diamonds were received from a given user, picking one of three diamond images by
 * amount. It also offers a shortcut that opens the square screen aimed at that user.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;

public class ManitoReciveActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv;
    private TextView tv;
    private TextView close;
    private TextView atSmbody;
    private UserInfo inUser;
    private int name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manito_recieve);
        // Both extras are required: a missing UserInfo or a zero amount closes the screen without
        // building the view.
        inUser= (UserInfo) getIntent().getSerializableExtra("info");
        name=getIntent().getIntExtra("other_msg",0);
        if (inUser==null||name==0) {
            finish();
        }else {
            initView();
        }
        
    }

    private void initView() {
        iv = (ImageView) findViewById(R.id.manito_iv);
        tv = (TextView) findViewById(R.id.manito_tv);
        close = (TextView) findViewById(R.id.manito_tv_close);
        atSmbody = (TextView) findViewById(R.id.manito_tv_buyagain);
        atSmbody.setText("@大神广播");
        close.setOnClickListener(this);
        atSmbody.setOnClickListener(this);
        int[] drawableArr = { R.drawable.diamond_1, R.drawable.diamond_2,
                R.drawable.diamond_3 };

        int drawableId;

        // The tiers are: below 50 uses diamond_1, 50 to 99 uses diamond_2, and 100 and up uses
        // diamond_3; for example, 75 picks diamond_2.
        if (name < 50) {
            drawableId = drawableArr[0];
        } else if (name < 100) {
            drawableId = drawableArr[1];
        } else {
            drawableId = drawableArr[2];
        }
        iv.setImageResource(drawableId);
        tv.setText("" + name + "钻石");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.manito_tv_close:{
            finish();
        }
            break;
            // @大神
        case R.id.manito_tv_buyagain:
        {
            // Passes a one-element list holding the sender as userInfos to SquareActivity, then
            // finishes so that going back skips this screen.
            Intent it = new Intent(this, SquareActivity.class);
            List<UserInfo> list=new ArrayList<UserInfo>();
            list.add(inUser);
            it.putExtra("userInfos", (Serializable)list);
            startActivity(it);
            finish();
        }
            break;
        }
    }
}
