/*
 * Shows a tip dialog whose title, button labels, body and button outcomes all come from a
 * TipDataModel passed in the launching intent under "info". onCreate checks that extra, then
 * initView fills the shared widgets and inflates one ViewStub body chosen by the model's type.
 * Each button can open another activity with its own payload, then optionally sets a result code,
 * and always closes the dialog.
 */
package os.xiehou360.im.mei.activity.tree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.data.TipDataModel;

public class TreeTipDialog extends BaseActivity implements View.OnClickListener{
	
	
	private TextView TitleTv;
	
	private TextView lvlupTextView;
	private TextView tipTextView1;
	private TextView tipTextView2;
	private Button ConfirmBtn;
	
	private TipDataModel tipdata;
	
	/**
	 * Returned when the intent has no extras or no "info" model, so the caller can tell that the
	 * dialog closed without showing anything.
	 */
	public final int ResultCrashCode = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tipdialog);
		
		Bundle bundle = getIntent().getExtras();
		
		// Both guards must finish before initView, because initView and onClick read tipdata with
		// no null checks.
		if (bundle == null) {
			setResult(ResultCrashCode);
			finish();
			return;
		}
		
		tipdata = (TipDataModel)bundle.get("info");
		
		if (tipdata == null) {
			setResult(ResultCrashCode);
			finish();
			return;
		}
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}

	private void initView() {
		// The second button gets a label and this listener only in two-button dialogs, so the
		// tipdg_btn2 branch in onClick can fire only there.
		Button secondBtn = (Button)findViewById(R.id.tipdg_btn2);
		if (!tipdata.getTwoButton()) {
			secondBtn.setVisibility(View.GONE);
		} else {
			secondBtn.setText(tipdata.getSecondBtnName());
			secondBtn.setOnClickListener(this);
		}
		secondBtn.setBackgroundResource(R.drawable.tree_confirm_btn);
		
		ConfirmBtn = (Button)findViewById(R.id.tipdg_btn);
		ConfirmBtn.setOnClickListener(this);
		ConfirmBtn.setBackgroundResource(R.drawable.tree_confirm_btn);
		
		TitleTv	= (TextView)findViewById(R.id.tipdg_tv_title);
		

		
		ConfirmBtn.setText(tipdata.getBtnName());
		TitleTv.setText(tipdata.getTitle());
		
		// A type with no case here gets no body stub, leaving only the title and buttons.
		switch(tipdata.getType()){
		case LOVE_TREE_INFO:
			initTree();
			break;
		case ONE_INFO:
			initLvlup();
			break;
		case TWO_INFO:
			initTips();
			break;
		case NEWORDEAD_TREE:
			initNewOrDeadTree();
			break;
		}
	}
	
	private void initLvlup(){
		// Making a ViewStub visible inflates its layout, so the inner views can be found only
		// after this call; the other init methods keep the same order.
		ViewStub vs = (ViewStub)findViewById(R.id.tipdg_vs_lvlup);
		vs.setVisibility(View.VISIBLE);
		
		lvlupTextView = (TextView)findViewById(R.id.tipdg_tv_lvlup);
		lvlupTextView.setText(tipdata.getInfo1());
	}
	
	
	private void initTips(){
		ViewStub vs = (ViewStub)findViewById(R.id.tipdg_vs_tip);
		vs.setVisibility(View.VISIBLE);
		
		tipTextView1 = (TextView)findViewById(R.id.tipdg_tv_tipinfo1);
		tipTextView2 = (TextView)findViewById(R.id.tipdg_tv_tipinfo2);
		tipTextView1.setText(tipdata.getInfo1());
		tipTextView2.setText(tipdata.getInfo2());
		
	}
	
	
	private void initTree(){
		ViewStub vs = (ViewStub)findViewById(R.id.tipdg_vs_treeqa);
		vs.setVisibility(View.VISIBLE);
	}
	
	private void initNewOrDeadTree(){
		ViewStub vs = (ViewStub)findViewById(R.id.tipdg_vs_imginfo);
		vs.setVisibility(View.VISIBLE);
		
		ImageView bud = (ImageView)findViewById(R.id.treetip_iv_bud);
		
		
		ImageLoader loader = ImageLoader.getInstance(getApplicationContext());
		loader.loadWidthoutResource(tipdata.getImageUrl(), bud);
		
		TextView tv = (TextView)findViewById(R.id.treetip_tv_bud);
		tv.setText(tipdata.getInfo1());
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tipdg_btn:
			
			// The payload is wrapped under the same "info" key that this dialog reads in onCreate.
			if (tipdata.getToClass() != null) {
				Intent intent = new Intent(this, tipdata.getToClass());
				
				if (tipdata.getToClassInfo() != null) {
					Bundle b = new Bundle();
					b.putSerializable("info", (Serializable)tipdata.getToClassInfo());
					intent.putExtras(b);
				}
				
				startActivity(intent);			
			}
			

			
			// -999 means no result: the result is left as it was, which is RESULT_CANCELED unless
			// something set it earlier.
			if (tipdata.getResult() != -999) {
				setResult(tipdata.getResult());
			}

			
			finish();

			break;
		case R.id.tipdg_btn2:
			
			if (tipdata.getToClass2() != null) {
				// 跳转到其他
				Intent intent = new Intent(this, tipdata.getToClass2());
				

				
				if (tipdata.getToClassInfo2() != null) {
					Bundle b = new Bundle();
					b.putSerializable("info", (Serializable)tipdata.getToClassInfo2());
					intent.putExtras(b);
				}
				
				
				startActivity(intent);			
			}
			
			
			// Mirrors the first button, using the model's second target, payload and result code.
			if (tipdata.getResult2() != -999) {
				setResult(tipdata.getResult2());
			}

			finish();

			break;
			
		}
	}

	
}
