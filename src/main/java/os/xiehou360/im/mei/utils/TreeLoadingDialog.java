/*
 * Shows one app-wide loading dialog with an animated image, kept in static fields so any screen
 * can open or close it without holding a reference. showDialog builds the dialog on first use,
 * sets a cancel listener, restarts the frame animation and shows the dialog. closeDialog and a
 * user cancel both stop the animation, dismiss the dialog and clear the field, so the next
 * showDialog builds a new one.
 */
package os.xiehou360.im.mei.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import os.xiehou360.im.mei.R;

public class TreeLoadingDialog {
	private static Dialog dialog;
	private static ImageView tree_loading;
	
	public static void showDialog(Context context) {
		try {
			// A dialog built for an earlier context is reused until closeDialog or a cancel sets it
			// to null, so call closeDialog when leaving the screen.
			if (dialog == null) {
				dialog = new Dialog(context, R.style.MyDialogStyle);
				
				View view = LayoutInflater.from(context).inflate(R.layout.tree_loading_dialog, null);
				tree_loading = (ImageView) view.findViewById(R.id.tree_loading);
				dialog.setContentView(view);
			}
			
			// Being cancelable lets Back or an outside tap fire the cancel listener set below.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					// This dialog parameter hides the static field.
					if(dialog!=null){
						stopAnimation();
						dialog.dismiss();
					}
					TreeLoadingDialog.dialog = null;
				}    
			});
			
			startAnimation();
			dialog.show();
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
		}
	}
	
	public static void closeDialog() {
		try {
			if (dialog != null) {
				stopAnimation();
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// 开启动画
	private static void startAnimation(){
		try {
			// If the image background is not an AnimationDrawable, the cast throws and the
			// exception is silently caught.
			AnimationDrawable animaition = (AnimationDrawable) tree_loading
					.getBackground();
			if (animaition != null) {
				// Not one-shot, so the frames loop until stopAnimation is called.
				animaition.setOneShot(false);
				// start does nothing while the animation is already running, so stopping it first
				// makes each show restart from the first frame.
				if (animaition.isRunning()) {
					animaition.stop();
				}
				animaition.start();
			}
		} catch (Exception e) {
		}
	}
	
	// 关闭动画
	public static void stopAnimation(){
		try {
			AnimationDrawable animaition = (AnimationDrawable) tree_loading
					.getBackground();
			if (animaition != null) {
				animaition.stop();
			}
		} catch (Exception e) {
		}
	}
}
