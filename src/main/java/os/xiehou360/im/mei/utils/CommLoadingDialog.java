/*
 * Shows one shared loading dialog (a spinner plus a line of text) and closes it again. Both show
 * methods build the dialog only while the static field is null, so a second call made while one is
 * still open shows the existing dialog with its first text and Context. A user cancel or
 * closeDialog sets the field back to null, so the next show builds a fresh dialog. The two show
 * methods differ only in layout and spinner drawable.
 */
package os.xiehou360.im.mei.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 创建并处理界面的显示
 */
public class CommLoadingDialog {
    /**
     * Shared by every caller; it keeps the Context of the caller that built it until it is
     * cancelled or closed.
     */
    private static Dialog  dialog   = null;

    /**
     * 以传入的文右作为标题的创建并显示对话框
     */
    public static void showDialog(Context mContext, String title, int resourseid) {

        try {
            // When a dialog already exists, the title and resourseid passed in are ignored and the
            // old view is shown again.
            if (dialog == null) {
                dialog = new Dialog(mContext, R.style.MyDialogStyle);
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.loading_dialog, null);
                TextView dialog_text = (TextView) view
                        .findViewById(R.id.dialog_text);
                ProgressBar progress = (ProgressBar) view
                        .findViewById(R.id.progress);

                progress.setVisibility(View.VISIBLE);
                dialog.setContentView(view);
                // A non-null title always wins; the string resource id is used only when title is
                // null.
                if (title == null)
                    dialog_text.setText(resourseid);
                else
                    dialog_text.setText(title);
            }
            dialog.setCancelable(true);

            // Resetting the static field on cancel (for example the back key) makes the next show
            // build a new dialog from the new caller's Context and text. The listener's parameter
            // hides the static field, which is why the class name is written out on the reset.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null)
                        dialog.dismiss();
                    CommLoadingDialog.dialog = null;
                }
            });

            dialog.show();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while inflating only triggers a GC request, and other exceptions
            // are dropped silently, so a failed show gives the caller no signal.
            System.gc();
        } catch (Exception e) {
        }
    }
    
    /**
     * Same flow as showDialog, but it inflates channel_loading_dialog and swaps in the
     * channel_loading spinner drawable. It shares the same static dialog, so whichever show method
     * runs first fixes the layout until the dialog is closed.
     */
    public static void showDialog2(Context mContext, String title, int resourseid) {

        try {
            if (dialog == null) {
                dialog = new Dialog(mContext, R.style.MyDialogStyle);
                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.channel_loading_dialog, null);
                TextView dialog_text = (TextView) view
                        .findViewById(R.id.dialog_text);
                ProgressBar progress = (ProgressBar) view
                        .findViewById(R.id.progress);
                progress.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.channel_loading));
                progress.setVisibility(View.VISIBLE);
                dialog.setContentView(view);
                if (title == null)
                    dialog_text.setText(resourseid);
                else
                    dialog_text.setText(title);
            }
            dialog.setCancelable(true);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null)
                        dialog.dismiss();
                    CommLoadingDialog.dialog = null;
                }
            });

            dialog.show();
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * 关闭已经显示的对话框
     */
    public static void closeDialog() {
        // Clearing the field after dismiss lets the next show rebuild the dialog; an exception
        // from dismiss is printed, not thrown.
        try {
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
