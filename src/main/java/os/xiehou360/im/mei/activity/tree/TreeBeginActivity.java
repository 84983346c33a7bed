/*
 * Shows a full-screen start image with a button that closes the screen, and closes straight away
 * when the image cannot be loaded.
 */
package os.xiehou360.im.mei.activity.tree;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 爱情树开始界面
 */
public class TreeBeginActivity extends BaseActivity {

    private ImageView begin_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);
        begin_iv = (ImageView) findViewById(R.id.begin_iv);
        //加载图片
        Bitmap bit = Commtool.getSrcImage(this, R.drawable.begin);
        // A null bitmap calls finish, but the rest of onCreate still runs and sets up the button.
        if(bit == null){
            finish();
        }else{
            begin_iv.setImageBitmap(bit);
        }

        Button button = (Button) findViewById(R.id.begin_btn);
        button.setBackgroundResource(R.drawable.tree_begin_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the view's reference to the bitmap when the screen goes away.
        begin_iv.setImageBitmap(null);
    }
}
