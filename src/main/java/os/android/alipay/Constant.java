/*
 * Holds the Alipay server address and one shared loading dialog. msgBox creates and shows the
 * dialog only when none is open, and closemsgBox dismisses it and clears the reference.
 */
package os.android.alipay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import os.xiehou360.im.mei.R;

public class Constant {

	/** 远程服务器指定的 */
	public static final String server_url = "https://msp.alipay.com/x.htm";
	/**进度条或正在加载框**/
	private static Dialog mDialog=null;

	public static void msgBox(Context content){
		if(null==mDialog){
			mDialog=new AlertDialog.Builder(content).create();
		    mDialog.show();
		    mDialog.setContentView(R.layout.color_progressbar);
		}
	}
	
	public static void closemsgBox(){
		try{
			if(null!=mDialog){
				mDialog.dismiss();
				mDialog=null;
			}
		}catch(Exception e){
			
		}
	}
}
