/*
 * A follow-up dialog with two buttons: one labelled to go back to a named game and one for
 * staying. The constructor inflates and finds the buttons. showGameShareSuccessDialog wires the
 * caller's listeners, sets the label, sizes the window to full width and shows it.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import os.xiehou360.im.mei.R;

// 游戏分享成功对话框
public class GameShareSuccessDialog extends Dialog{
	Context context;
	public GameShareSuccessDialog(Context context) {
		super(context, R.style.GameShareDialogStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_game_share_success,
				null);
		mViewGroup = (ViewGroup)view;
		
		btn_backGame = (Button) mViewGroup.findViewById(R.id.btn_backgame);
		btn_stayLovelove = (Button) mViewGroup.findViewById(R.id.btn_staylianlian);
		
	}
	Button btn_backGame,btn_stayLovelove;
	
	private ViewGroup mViewGroup = null;

	
	public void showGameShareSuccessDialog(View.OnClickListener clickBackGame,View.OnClickListener clickStayLove,String gameName) {

		btn_backGame.setOnClickListener(clickBackGame);
		btn_stayLovelove.setOnClickListener(clickStayLove);
		// The label is a fixed prefix plus gameName. String concatenation turns a null name into
		// "null".
		btn_backGame.setText("返回"+gameName);
		Window dialogWindow = getWindow();
		dialogWindow.setContentView(mViewGroup);
		getWindow()
				.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

}
