/*
 * Builds a reusable confirm dialog from one inflated layout that holds a title view, a content
 * view, a left and a right button, and a divider. Each show method rewrites some of these shared
 * views (visibility, text, backgrounds, listeners, cancelability), attaches the same view tree as
 * the window content at full width and wrapped height, and calls show. Anything a method does not
 * touch keeps the value left by the previous call, such as button text colors and content gravity.
 * The int-typed showDialogComm picks fixed wording and button layouts from a switch, and two
 * countdown variants update the right button's label once a second through a Handler until the
 * dialog closes itself. The show, showDialog, showConfirm, showConfirmDialog, showContent and
 * showTipDialog overloads only forward to the other methods, and the overridden dismiss clears
 * every pending handler message.
 */
package os.xiehou360.im.mei.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * One instance can be shown many times with different setups, because every show method
 * reconfigures the same five views and then calls Dialog.show. A caller that reuses an instance
 * gets any state the current method leaves alone from the earlier call.
 */
public class CommDialog extends Dialog {
    /**
     * The layout is inflated once in the constructor, and every show method passes this same tree
     * to Window.setContentView.
     */
    private ViewGroup mViewGroup = null;
    TextView content_text;
    TextView dialog_text;
    Button btn_dialog1;
    Button btn_dialog2;
    View devide_line;
    Context context;
    /**
     * Read only by the six-argument title/content showDialogComm. There it hides the left button
     * and divider, makes the dialog non-cancelable and gives the right button the full-width
     * background.
     */
    boolean needOneBtn;
    /**
     * The default left-button action, also used as the right-button action for one-button cases
     * that only need to close. It calls the overridden dismiss, so a running countdown stops as
     * well.
     */
    View.OnClickListener dismissClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    /** 倒计时按钮的文字 */
    private String button2;

    /**
     * The views are looked up once here and then reused by every show call. Because the
     * constructor never reads them, their starting state is whatever the layout file declares.
     */
    public CommDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        // Inflating with a null parent drops the root element's layout params. Each show call
        // therefore sizes the window itself with setLayout(-1, -2).
        mViewGroup = (ViewGroup) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.include_comm_dialog, null);
        btn_dialog1 = (Button) mViewGroup.findViewById(R.id.btn_dialog1);
        btn_dialog2 = (Button) mViewGroup.findViewById(R.id.btn_dialog2);
        dialog_text = ((TextView) mViewGroup.findViewById(R.id.dialog_text));
        content_text = ((TextView) mViewGroup.findViewById(R.id.content_text));
        devide_line = mViewGroup.findViewById(R.id.devide_line);
        // Two-button mode is the starting state. Only needOneBtn switches it on, and only
        // needTwoBtn switches it back.
        needOneBtn = false;
        // Touching outside closes the dialog only while it is cancelable. The setCancelable call
        // made by each show method decides this for that showing, as well as for the back key.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Sets the flag without changing any view. The effect shows up at the next six-argument
     * title/content showDialogComm call, and it stays in force for later calls until needTwoBtn
     * runs.
     */
    public void needOneBtn() {
        needOneBtn = true;
    }

    /**
     * Besides clearing the flag, this makes the left button visible at once. The next
     * showDialogComm would also set it visible before it checks the flag.
     */
    public void needTwoBtn() {
        needOneBtn = false;
        btn_dialog1.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the five-argument showDialogComm with the default left action, but the content is
     * left-aligned. The gravity is set after show has run, and it stays left for later calls
     * through the title/content, one-button, account and CharSequence methods, since none of them
     * set gravity.
     */
    public void showDialogCommLeft(View.OnClickListener onClickListener,
                                   String title, String content, String rightBtnName) {
        // The null passed as the left listener makes the left button only dismiss. The right
        // button runs onClickListener.
        showDialogComm(onClickListener, title, content, rightBtnName, null);
        content_text.setGravity(Gravity.LEFT);
    }

    /**
     * A null leftBtnName in the six-argument overload makes the left label fall back to the cancel
     * string resource.
     */
    public void showDialogComm(View.OnClickListener onClickListener, String title,
                               String content, String rightBtnName,
                               View.OnClickListener disClickListener) {
        showDialogComm(onClickListener, title, content, rightBtnName,
                disClickListener, null);
    }

    /**
     * Right button runs onClickListener. The left button runs disClickListener, or just dismisses
     * when that is null. A null title hides the title view, and a non-null title shows it.
     */
    public void showDialogComm(View.OnClickListener onClickListener, String title,
                               String content, String rightBtnName,
                               View.OnClickListener disClickListener, String leftBtnName) {
        // Both buttons and the divider are made visible first, so a button hidden by an earlier
        // one-button call comes back before the needOneBtn check decides what to hide again.
        btn_dialog1.setVisibility(View.VISIBLE);
        btn_dialog2.setVisibility(View.VISIBLE);
        devide_line.setVisibility(View.VISIBLE);
        // For example, leftBtnName "Later" labels the left button "Later", and null keeps
        // R.string.cancel.
        if (leftBtnName == null) {
            btn_dialog1.setText(R.string.cancel);
        } else {
            btn_dialog1.setText(leftBtnName);
        }
        // The one-button branch uses the btn_dialog_comm background on the right button, while the
        // two-button branch uses the _right variant so the pair looks split. The divider is hidden
        // only in the one-button case.
        if (needOneBtn) {
            devide_line.setVisibility(View.GONE);
            btn_dialog1.setVisibility(View.GONE);
            // Once needOneBtn is set, neither back nor an outside touch closes the dialog, so the
            // caller's right-button listener has to close it.
            setCancelable(false);
            btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
        } else {
            devide_line.setVisibility(View.VISIBLE);
            setCancelable(true);
            btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
        }
        // The left background is applied even when the left button is hidden, so it is already in
        // place when two-button mode returns.
        btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
        // The right listener is attached as given. If onClickListener is null, the right button
        // has no click action and, with needOneBtn set, the dialog cannot be closed by the user.
        btn_dialog2.setOnClickListener(onClickListener);
        if (title == null) {
            dialog_text.setVisibility(View.GONE);
        } else {
            dialog_text.setVisibility(View.VISIBLE);
            dialog_text.setText(title);
        }
        content_text.setVisibility(View.VISIBLE);
        // Content is always shown on this path. A null content gives an empty content view,
        // because TextView.setText treats null as empty text.
        content_text.setText(content);
        // A null rightBtnName leaves the right button with no label; this path has no default like
        // the one the left button gets.
        btn_dialog2.setText(rightBtnName);
        // With a null disClickListener the left button falls back to plain dismiss, which also
        // clears any pending countdown messages.
        if (disClickListener != null) {
            btn_dialog1.setOnClickListener(disClickListener);
        } else {
            btn_dialog1.setOnClickListener(dismissClickListener);
        }
        // The same view tree is set as content on every call. The layout is then set to -1 (match
        // parent) by -2 (wrap content), so the dialog fills the width and fits its text in height.
        // show comes last so the dialog opens fully configured.
        Window window = getWindow();
        window.setContentView(mViewGroup);
        getWindow().setLayout(-1, -2);
        show();
    }

    /**
     * 只有一个按钮的对话框
     */
    public void showOneButtonDialog(String content, String button,
                                    String tip, View.OnClickListener onClickListener) {
        // The left button is hidden but the divider stays visible here, unlike the needOneBtn path
        // of showDialogComm, which hides both.
        btn_dialog1.setVisibility(View.GONE);
        btn_dialog2.setVisibility(View.VISIBLE);
        devide_line.setVisibility(View.VISIBLE);
        // The left label is reset to cancel even though the button is hidden, so a later caller
        // that only makes it visible again does not show a stale label.
        btn_dialog1.setText(R.string.cancel);
        // The sure string is the fallback. For example, button "OK" replaces it, and null keeps
        // R.string.sure.
        btn_dialog2.setText(R.string.sure);
        setCancelable(true);
        content_text.setVisibility(View.VISIBLE);
        content_text.setText(content);
        // Content gravity and button text colors are not set here, so they keep whatever an
        // earlier show call left.
        if (button != null) {
            btn_dialog2.setText(button);
        }
        // The tip plays the role of a title. A null tip hides the title view instead of leaving an
        // old title showing.
        if(tip != null){
            dialog_text.setVisibility(View.VISIBLE);
            dialog_text.setText(tip);
        }else{
            dialog_text.setVisibility(View.GONE);
        }
        btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
        // A null listener makes the single button just close the dialog, so a tip-only dialog can
        // be shown without wiring any callback.
        if (onClickListener != null) {
            btn_dialog2.setOnClickListener(onClickListener);
        } else {
            btn_dialog2.setOnClickListener(dismissClickListener);
        }
        Window window = getWindow();
        window.setContentView(mViewGroup);
        getWindow().setLayout(-1, -2);
        show();
    }

    /**
     * A two-button dialog with optional labels. The sure and cancel labels are set first and
     * replaced only by non-null button1 and button2. The content gravity and both text colors are
     * set explicitly here, and those colors stay on the buttons for later calls that do not set
     * colors.
     */
    public void showDialogComm2(View.OnClickListener onClickListener,
                                String content, View.OnClickListener disClickListener, String button1,
                                String button2, String tip) {
        btn_dialog1.setVisibility(View.VISIBLE);
        btn_dialog2.setVisibility(View.VISIBLE);
        devide_line.setVisibility(View.VISIBLE);
        btn_dialog1.setText(R.string.cancel);
        btn_dialog2.setText(R.string.sure);
        // Stops a countdown started by showDialogCommTime on this instance. Otherwise the next
        // tick would overwrite the right label set below with the old countdown text.
        if (handler != null) {
            handler.removeMessages(10);
        }
        btn_dialog1.setTextColor(Color.parseColor("#878377"));
        btn_dialog2.setTextColor(Color.parseColor("#333333"));
        // Only when tip is exactly one of the two titles compared here is the content
        // left-aligned; any other tip, including null, centers it.
        if (tip != null
                && (tip.equals("亲密值说明") || tip.equals("恩爱等级说明"))) {
            content_text.setGravity(Gravity.LEFT);
        } else {
            content_text.setGravity(Gravity.CENTER);
        }
        setCancelable(true);
        content_text.setVisibility(View.VISIBLE);
        // A null tip hides the title view; a non-null tip shows it with that text.
        if (tip == null) {
            dialog_text.setVisibility(View.GONE);
        } else {
            dialog_text.setVisibility(View.VISIBLE);
            dialog_text.setText(tip);
        }
        btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
        btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
        btn_dialog2.setOnClickListener(onClickListener);
        content_text.setText(content);
        // With a null disClickListener the left button falls back to dismissing the dialog.
        if (disClickListener != null) {
            btn_dialog1.setOnClickListener(disClickListener);
        } else {
            btn_dialog1.setOnClickListener(dismissClickListener);
        }
        // Labels are applied after the listeners and defaults. A null argument keeps the cancel or
        // sure text set at the top of this method.
        if (button1 != null) {
            btn_dialog1.setText(button1);
        }
        if (button2 != null) {
            btn_dialog2.setText(button2);
        }
        Window window = getWindow();
        window.setContentView(mViewGroup);
        getWindow().setLayout(-1, -2);
        show();
    }

    /**
     * The handler is created during field initialization with the no-argument constructor, so it
     * runs on the looper of the thread that builds the dialog. The countdown methods send what 10
     * to it, and only that value is handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only what 10 is acted on. Any other message reaching this handler is ignored.
            switch (msg.what) {
                case 10:
                    // The count is lowered before it is drawn. For example, with time 3, the first
                    // tick shows 2, the second 1, and the third 0 and then dismisses, three
                    // seconds after show.
                    mTime--;
                    // 拼接秒字
                    btn_dialog2.setText(Html.fromHtml(button2
                            + "<font color='#666666'>&nbsp;" + mTime
                            + "S</font>"));
                    // Each tick schedules only the next one, so there is at most one pending tick
                    // per chain. The start methods remove message 10 before sending a new one, so
                    // they never run two chains at once.
                    if (mTime > 0) {
                        handler.sendEmptyMessageDelayed(10, 1000);
                    } else {
                        // When the count reaches zero or below, the dialog closes itself. The
                        // right-button listener does not run in this case.
                        dismiss();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Every close path that goes through dismiss, including close and the default left-button
     * listener, first drops all pending handler messages. This stops a countdown and keeps ticks
     * from changing the label of a closed dialog.
     */
    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    /** 剩余秒数 */
    private int mTime = 0;

    /** 右按钮带倒计时的对话框，倒计时结束自动关闭 */
    public void showDialogCommTime(View.OnClickListener onClickListener,
                                   String content, String button1, String button2, String tip,
                                   int time) {
        // Clears any countdown already running on this instance, so restarting does not leave two
        // chains that would each lower mTime once a second.
        handler.removeMessages(10);
        // mTime is seeded before the first message is sent, and the handler counts down from this
        // value.
        mTime = time;
        // Kept in a field because the handler rebuilds the label on every tick long after this
        // call has returned.
        this.button2 = button2;
        btn_dialog1.setVisibility(View.VISIBLE);
        btn_dialog2.setVisibility(View.VISIBLE);
        devide_line.setVisibility(View.VISIBLE);
        // Centered content is set explicitly here, undoing a left alignment left by
        // showDialogCommLeft or showDialogComm2.
        content_text.setGravity(Gravity.CENTER);
        setCancelable(true);
        // The title view is always shown on this path. A null tip gives an empty title, because
        // TextView.setText treats null as empty.
        dialog_text.setVisibility(View.VISIBLE);
        dialog_text.setText(tip);
        btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
        btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
        btn_dialog2.setOnClickListener(onClickListener);
        content_text.setVisibility(View.VISIBLE);
        content_text.setText(content);
        // The left button always just dismisses here. showDialogCommTime2 is the variant that
        // accepts a custom left listener.
        btn_dialog1.setOnClickListener(dismissClickListener);
        // Both buttons get the same fixed text color, which stays on these buttons for later show
        // calls that do not set colors.
        btn_dialog1.setTextColor(Color.parseColor("#007AFF"));
        btn_dialog2.setTextColor(Color.parseColor("#007AFF"));
        // This method never resets the labels to cancel and sure. A null button1 or button2 keeps
        // the label from the previous call on this instance.
        if (button1 != null) {
            btn_dialog1.setText(button1);
        }
        if (button2 != null) {
            // The label is HTML so the seconds part can be drawn in a separate color. For example,
            // button2 "Send" with time 5 shows "Send 5S", with a non-breaking space before the
            // count.
            btn_dialog2.setText(Html.fromHtml(button2
                    + "<font color='#666666'>&nbsp;" + time + "S</font>"));
            // The countdown starts only when button2 is non-null. With a null button2 there is no
            // auto-close and no tick ever reads the null label.
            handler.sendEmptyMessageDelayed(10, 1000);
        }
        Window window = getWindow();
        window.setContentView(mViewGroup);
        getWindow().setLayout(-1, -2);
        show();
    }

    /** 右按钮带倒计时、可指定左按钮监听的对话框 */
    public void showDialogCommTime2(View.OnClickListener onClickListener,
                                    View.OnClickListener disClickListener, String content,
                                    String button1, String button2, String tip, int time) {
        // Same steps as showDialogCommTime, except that the left button runs disClickListener when
        // it is given. The same rules apply: a restart clears the old chain, and the countdown and
        // auto-dismiss run only with a non-null button2.
        handler.removeMessages(10);
        mTime = time;
        this.button2 = button2;
        btn_dialog1.setVisibility(View.VISIBLE);
        btn_dialog2.setVisibility(View.VISIBLE);
        devide_line.setVisibility(View.VISIBLE);
        content_text.setGravity(Gravity.CENTER);
        setCancelable(true);
        content_text.setVisibility(View.VISIBLE);
        dialog_text.setVisibility(View.VISIBLE);
        dialog_text.setText(tip);
        btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
        btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
        btn_dialog2.setOnClickListener(onClickListener);
        content_text.setText(content);
        // A custom left listener is responsible for closing the dialog itself. A null one falls
        // back to dismiss, which also stops the countdown.
        if (disClickListener != null) {
            btn_dialog1.setOnClickListener(disClickListener);
        } else {
            btn_dialog1.setOnClickListener(dismissClickListener);
        }
        btn_dialog1.setTextColor(Color.parseColor("#007AFF"));
        btn_dialog2.setTextColor(Color.parseColor("#007AFF"));
        if (button1 != null) {
            btn_dialog1.setText(button1);
        }
        // For example, time 10 shows the count 10 now, reaches 0 after ten ticks and then closes
        // the dialog.
        if (button2 != null) {
            btn_dialog2.setText(Html.fromHtml(button2
                    + "<font color='#666666'>&nbsp;" + time + "S</font>"));
            handler.sendEmptyMessageDelayed(10, 1000);
        }
        Window window = getWindow();
        window.setContentView(mViewGroup);
        getWindow().setLayout(-1, -2);
        show();
    }

    /** 按类型显示预设内容的对话框 */
    public void showDialogComm(View.OnClickListener onClickListener, int type,
                               String content, View.OnClickListener disClickListener) {
        // Defaults come first: both buttons and the title visible, cancel and sure labels,
        // centered content and a cancelable dialog. Each case below then changes only what it
        // needs on top of these.
        btn_dialog1.setVisibility(View.VISIBLE);
        btn_dialog2.setVisibility(View.VISIBLE);
        devide_line.setVisibility(View.VISIBLE);
        btn_dialog1.setText(R.string.cancel);
        btn_dialog2.setText(R.string.sure);
        dialog_text.setVisibility(View.VISIBLE);
        content_text.setVisibility(View.VISIBLE);
        // This left listener is temporary. The step after the switch replaces it with
        // disClickListener or dismiss in every case.
        btn_dialog1.setOnClickListener(dismissClickListener);
        content_text.setGravity(Gravity.CENTER);
        setCancelable(true);

        // The right listener and both backgrounds are set inside the cases. Types without a case
        // keep the right button's listener and backgrounds from the previous show call, and also
        // the previous content text.
        switch (type) {
            // When Commtool.stringValid rejects content, the fixed prompt written here is shown
            // instead. This case also sets its own title and right label.
            case -12:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                btn_dialog2.setText("继续");
                content_text.setText(!Commtool.stringValid(content)
                        ? "被邀请注册需要主动发送短信验证手机，是否继续？" : content);
                dialog_text.setVisibility(View.VISIBLE);
                dialog_text.setText("验证提醒");
                break;
            // Keeps the default sure label on the right, renames only the left button, and shows
            // the caller's content without a title.
            case -11:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                btn_dialog1.setText("重新选择");
                dialog_text.setVisibility(View.GONE);
                content_text.setText(content);
                break;
            case -10:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                btn_dialog2.setText("分享");
                dialog_text.setVisibility(View.GONE);
                content_text.setText(content);
                // This dialog cannot be closed with back or an outside tap, so one of its two
                // buttons has to end it.
                setCancelable(false);
                break;
            // One-button and non-cancelable: the caller's listener on the single button is the
            // only way out. The divider stays visible, because only the left button is hidden.
            case -9:
                dialog_text.setVisibility(View.GONE);
                content_text.setText(content);
                btn_dialog1.setVisibility(View.GONE);
                setCancelable(false);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(onClickListener);
                break;
            // One-button and cancelable. The single button only dismisses, so onClickListener is
            // not used in this case.
            case -8:
                dialog_text.setVisibility(View.GONE);
                content_text.setText(content);
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;
            case -7:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                content_text.setText(content);
                btn_dialog2.setText("求婚");
                break;
            case -6:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                btn_dialog2.setText("移除");
                content_text.setText(content);
                break;
            case -5:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                content_text.setText(content);
                btn_dialog2.setOnClickListener(onClickListener);
                break;
            // Along with -3, this case ignores content only if its text is fixed; -4 itself shows
            // the caller's content. The left listener set here does not last, because the step
            // after the switch replaces it.
            case -4:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                dialog_text.setVisibility(View.GONE);
                content_text.setText(content);
                btn_dialog2.setText("放弃");
                btn_dialog1.setText("继续编辑");
                btn_dialog2.setOnClickListener(onClickListener);
                btn_dialog1.setOnClickListener(dismissClickListener);
                break;
            case -3:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                // The content argument is ignored, and the fixed text written here is always
                // shown.
                content_text.setText("更换新的物品需要重新购买，旧物品将丢失，是否更换？");
                btn_dialog2.setText("更换");
                break;
            case -2:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                // When Commtool.stringValid rejects the given content, a fixed fallback prompt is
                // used; otherwise the content is shown as given.
                if (Commtool.stringValid(content)) {
                    content_text.setText(content);
                } else {
                    content_text.setText("3条验证短信已用完，是否使用快速验证？");
                }
                btn_dialog2.setText("快速验证");
                break;
            case -1:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                btn_dialog2.setText("注册");
                dialog_text.setVisibility(View.GONE);
                // Fixed text is used and content is ignored.
                content_text.setText("该帐号不存在，是否注册帐号？");
                dialog_text.setVisibility(View.GONE);
                break;
            case 1:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                btn_dialog2.setText(R.string.sure);
                dialog_text.setVisibility(View.GONE);
                // The content comes from a string resource, so the content argument is ignored.
                content_text.setText(R.string.exit_regist_remind);
                break;
            case 2:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                // The title stays visible from the defaults, and only its text is set here.
                dialog_text.setText("退出登录");
                content_text.setText(R.string.exit_remind);
                break;
            case 3:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("确认手机号码");
                content_text.setText(content);
                break;
            // One-button and non-cancelable. The caller's listener must close the dialog, and the
            // fixed resource text replaces the content argument.
            case 4:
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(onClickListener);
                content_text.setText(R.string.forget_password_send_success);
                dialog_text.setVisibility(View.GONE);
                setCancelable(false);
                break;
            // Same layout as case 4 with a different string resource.
            case 5:
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(onClickListener);
                content_text.setText(R.string.bind_phone_success);
                dialog_text.setVisibility(View.GONE);
                setCancelable(false);
                break;
            // The right button is relabeled with the save string. The left button keeps cancel
            // unless disClickListener gives it other behavior.
            case 7:// 退出编辑我的资料
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.exit_edit_info);
                content_text.setText(R.string.exit_edit_tip);
                btn_dialog2.setText(R.string.save);
                break;
            case 8:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("更换封面");
                content_text.setText(R.string.change_background_vip_alert);
                btn_dialog2.setText("开通");
                break;
            case 9:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                content_text.setText(R.string.signature_dialog);
                btn_dialog2.setText(R.string.save);
                break;
            case 10:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.me_set_password);
                content_text.setText(R.string.me_password_bind_tip);
                btn_dialog2.setText(R.string.bind);
                break;
            case 11:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                content_text.setText(R.string.me_silent_time_exit_tip);
                btn_dialog2.setText(R.string.save);
                break;
            case 13:// 关注
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                content_text.setText(R.string.follow_dialog_tip);
                btn_dialog2.setText(R.string.sure);
                break;
            case 14:// 取消关注
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                content_text.setText(R.string.unfollow_dialog_tip);
                btn_dialog2.setText(R.string.sure);
                break;
            case 15:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("清除记录");
                content_text.setText(R.string.clear_visit_tip);
                btn_dialog2.setText(R.string.sure);
                break;
            case 16:// 移除黑名单
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                content_text.setText(R.string.remove_blacklist_tip);
                btn_dialog2.setText(R.string.sure);
                break;
            case 17:// 开通语音介绍
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("语音介绍");
                content_text.setText(R.string.record_voice_vip_tip);
                btn_dialog2.setText(R.string.sure);
                break;
            case 18:// 语音介绍_保存||取消
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("语音介绍");
                content_text.setText(R.string.record_voice_save_tip);
                btn_dialog2.setText(R.string.sure);
                break;
            case 19:// 忽略未读消息
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                content_text.setText(R.string.ignore_unread_tip);
                btn_dialog2.setText(R.string.sure);
                break;
            case 20:// 清除打招呼记录
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                content_text.setText(R.string.clear_greet_message);
                btn_dialog2.setText(R.string.sure);
                break;
            case 21:// 广播发布提示
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                content_text.setText(R.string.broadcast_change_mode_content2);
                btn_dialog2.setText(R.string.me_setting);
                break;
            // The title stays visible with fixed text, and the single button only dismisses, so
            // the caller's onClickListener is ignored.
            case 23:// 确认性别
                dialog_text.setText("确认性别");
                content_text.setText(R.string.gender_confirm);
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;
            case 24:// 验证超时
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.vertify_timeout);
                btn_dialog2.setText(R.string.retry);
                content_text.setText(R.string.vertify_timeout_content);
                break;
            case 25:// 验证失败
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.vertify_faild);
                btn_dialog2.setText(R.string.modify);
                content_text.setText(R.string.vertify_faild_content);
                break;
            case 26:// 退出
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.quit);
                btn_dialog2.setText(R.string.confirm);
                content_text.setText(R.string.quit_tip);
                break;
            case 27:// 退出地址编辑提示
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.confirm);
                content_text.setText(R.string.address_quit_tip);
                break;
            case 28:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                btn_dialog2.setText(R.string.sure);
                content_text.setText(R.string.delete_picture_tip);
                break;
            case 29:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                // The title text is set and then hidden, so only the content and the two relabeled
                // buttons show.
                dialog_text.setVisibility(View.GONE);
                btn_dialog1.setText(R.string.modify);
                btn_dialog2.setText("继续注册");
                // When Commtool.stringValid rejects content, the invite-code resource string is
                // shown instead.
                if (Commtool.stringValid(content)) {
                    content_text.setText(content);
                } else {
                    content_text.setText(R.string.invate_code_error);
                }
                break;
            case 30:
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("是否升级");
                btn_dialog2.setText(R.string.upgrade_now);
                content_text
                        .setText("高级隐身模式只有会员1及以上用户可使用，是否升级？");
                break;
            case 31:// 清理缓存
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("清理缓存");
                btn_dialog2.setText(R.string.sure);
                content_text.setText("根据缓存文件的大小，清理时间从几秒到几分钟不等，请耐心等待。");
                break;
            case 32:// 搭讪设定
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("是否升级");
                btn_dialog2.setText(R.string.upgrade_now);
                content_text
                        .setText("搭讪设定需要会员1级以上用户才可使用，是否升级？");
                break;
            case 33:// 任务未开启
                dialog_text.setText("任务未开启");
                content_text.setText(content);
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;
            case 34:// 任务未完成
                dialog_text.setText("任务未完成");
                content_text.setText(content);
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;
            case 35:// 清空消息
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("清空消息");
                btn_dialog2.setText("清空");
                content_text.setText("确定要清空所有消息吗？");
                break;
            // One-button and non-cancelable. The caller's listener on the single button is the
            // only way to close this dialog.
            case 36:// 领取成功
                dialog_text.setText("领取成功");
                content_text.setText(content);
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(onClickListener);
                setCancelable(false);

                break;
            case 37:// 放弃发布
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                btn_dialog2.setText("放弃");
                btn_dialog1.setText("继续编辑");
                content_text.setText("要放弃发布吗？");
                break;
            case 38:// 移除黑名单
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setVisibility(View.GONE);
                btn_dialog2.setText("移除");
                content_text
                        .setText("对方在你的黑名里，无法发起聊天，是否从黑名单移除？");
                break;
            case 39:// 不符合对方的搭讪条件，不能发起聊天
                dialog_text.setVisibility(View.GONE);
                content_text.setText("对方设置了搭讪条件，你不符合对方的要求，无法发起聊天。");
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;
            case 40:// 在对方黑名单中，不能发起聊天
                dialog_text.setVisibility(View.GONE);
                content_text.setText("你在对方的黑名单，无法发起聊天。");
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;

            case 41:// 未达到出师条件
                dialog_text.setVisibility(View.VISIBLE);
                dialog_text.setText("未达到出师条件");
                content_text.setText("出师进度达到100%才可出师");
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;
            case 42:// 叛师
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("叛师");
                content_text.setText(content);
                btn_dialog2.setText(R.string.sure);
                break;
            case 43:// 徒弟修炼未完成，不能出师
                dialog_text.setVisibility(View.GONE);
                content_text.setText("该徒弟修炼尚未完成，不能出师。待出师进度达到100%再来吧。");
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;
            case 44:// 逐出师门
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("逐出师门");
                content_text.setText(content);
                btn_dialog2.setText(R.string.sure);
                break;
            case 45:// 解除婚约
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("确定解除婚约吗？");
                content_text.setText("确定解除婚约后将有消息通知对方，对方同意后解除婚姻关系。");
                btn_dialog2.setText("解除婚约");
                break;
            case 46:// 离婚
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText("确定离婚吗？");
                content_text.setText("确定离婚后将有消息通知对方，对方同意后解除婚姻关系。");
                btn_dialog2.setText("离婚");
                break;
            case 47:// 强制离婚或强制解除婚约
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                dialog_text.setText(R.string.remind);
                // content must not be null here, since startsWith is called on it. The earlier
                // remind text is replaced at once by one of two titles chosen by the prefix, and
                // the same check picks the right label.
                dialog_text.setText(content.startsWith("强制离婚") ? "强制离婚" : "强制解除婚约");
                content_text.setText(content);
                btn_dialog2.setText(content.startsWith("强制离婚") ? "强制离婚" : "强制解除");
                break;
            // The single button only dismisses, and the message is fixed text, so both
            // onClickListener and content are ignored.
            case 48:// 账号禁用
                dialog_text.setText("帐号被禁用");
                content_text
                        .setText("由于你在使用中违反了恋恋《用户协议》，帐号已被禁用。详细原因及申诉请登录恋恋官网 www.app-site.example 查询");
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText(R.string.sure);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(dismissClickListener);
                break;
            // Both labels are replaced. The left button still gets disClickListener or dismiss
            // from the step after the switch.
            case 49:// 帐号异常登录退出
                dialog_text.setText("帐号异常登录退出");
                content_text
                        .setText("你的帐号已在另外一台手机登录，请确认是否为本人操作。如非本人操作请尽快登录修改密码。");
                btn_dialog2.setText("登录");
                btn_dialog1.setText("关闭");
                btn_dialog2.setOnClickListener(onClickListener);
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                break;
            // The title is hidden and only the right label changes; the left button keeps cancel.
            case 50:// 会员5级以上才有高级搭讪设定
                dialog_text.setVisibility(View.GONE);
                content_text.setText("高级搭讪设定需要会员5级以上用户才可使用，是否升级？");
                btn_dialog2.setText("升级");
                btn_dialog2.setOnClickListener(onClickListener);
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                break;
            // One-button and non-cancelable. The right label is fixed, and the caller's listener
            // must close the dialog.
            case 51:// 领证结婚
                dialog_text.setVisibility(View.GONE);
                content_text.setText(content);
                btn_dialog1.setVisibility(View.GONE);
                btn_dialog2.setText("开始结婚");
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
                btn_dialog2.setOnClickListener(onClickListener);
                setCancelable(false);
                break;
            case 52:// 删除恋爱日记
                dialog_text.setVisibility(View.GONE);
                content_text.setText("确定要删除该日记吗？");
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                break;
            case 53:// 删除纪念日
                dialog_text.setVisibility(View.GONE);
                content_text.setText("确定要删除该纪念日吗？");
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                break;
            case 54:// 取消管理员
                dialog_text.setText("取消管理员");
                content_text.setText("是否取消该名管理员？\n(若取消，该管理员今日任务将被清空)");
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                break;

            // Reached only for type 99. Any type with no case falls through to default and keeps
            // most of the previous state, as described at the switch.
            case 99:// 绑定手机号码提示
                dialog_text.setText("绑定手机");
                content_text.setText("亲，请先绑定手机号才再进行该操作哦！");
                btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
                btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
                btn_dialog2.setOnClickListener(onClickListener);
                break;
            // The defaults set before the switch still apply here, along with the left listener
            // set just after it.
            default:
                break;
        }
        // This runs after every case, so it decides the left button's action even where a case set
        // one. A null disClickListener means the left button only closes the dialog.
        if (disClickListener != null) {
            btn_dialog1.setOnClickListener(disClickListener);
        } else {
            btn_dialog1.setOnClickListener(dismissClickListener);
        }
        Window window = getWindow();
        window.setContentView(mViewGroup);
        getWindow().setLayout(-1, -2);
        show();
    }

    /**
     * A plain two-button dialog with no optional labels. The left button always reads cancel and
     * only dismisses, and the title is always shown. Gravity and colors are left as earlier calls
     * set them.
     */
    public void showAccountDialog(View.OnClickListener onClickListener,
                                  String content, String button, String title) {
        btn_dialog1.setVisibility(View.VISIBLE);
        btn_dialog2.setVisibility(View.VISIBLE);
        devide_line.setVisibility(View.VISIBLE);
        btn_dialog1.setText(R.string.cancel);
        // A null button leaves the right button without a label, because the sure default is not
        // applied here.
        btn_dialog2.setText(button);
        dialog_text.setVisibility(View.VISIBLE);
        dialog_text.setText(title);
        setCancelable(true);
        content_text.setVisibility(View.VISIBLE);
        content_text.setText(content);
        btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
        btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
        btn_dialog2.setOnClickListener(onClickListener);
        btn_dialog1.setOnClickListener(dismissClickListener);
        Window window = getWindow();
        window.setContentView(mViewGroup);
        getWindow().setLayout(-1, -2);
        show();
    }

    /**
     * Same as showDialogComm2 except that button2 is a CharSequence, so a styled label such as
     * Html.fromHtml output keeps its formatting. Gravity, colors and the pending countdown are not
     * touched.
     */
    public void showDialogComm(View.OnClickListener onClickListener, String content,
                               View.OnClickListener disClickListener, String button1,
                               CharSequence button2, String tip) {
        btn_dialog1.setVisibility(View.VISIBLE);
        btn_dialog2.setVisibility(View.VISIBLE);
        devide_line.setVisibility(View.VISIBLE);
        btn_dialog1.setText(R.string.cancel);
        btn_dialog2.setText(R.string.sure);
        setCancelable(true);

        // The content view is hidden on this path. Every show method makes it visible again.
        dialog_text.setVisibility(View.VISIBLE);
        // A null tip moves the content into the title view. For example, content "Delete?" with
        // tip null shows "Delete?" as the only text, and with tip "Notice" it shows "Notice" above
        // "Delete?".
        if (tip == null) {
            content_text.setVisibility(View.GONE);
            // A null content becomes an empty string on both paths, so the text view never
            // receives null.
            dialog_text.setText(content == null ? "" : content);
        } else {
            content_text.setVisibility(View.VISIBLE);
            content_text.setText(content == null ? "" : content);
            dialog_text.setText(tip);

        }
        btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
        btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
        btn_dialog2.setOnClickListener(onClickListener);
        if (disClickListener != null) {
            btn_dialog1.setOnClickListener(disClickListener);
        } else {
            btn_dialog1.setOnClickListener(dismissClickListener);
        }
        // Labels are replaced only by non-null arguments. Otherwise the cancel and sure text set
        // at the top of this method stays.
        if (button1 != null) {
            btn_dialog1.setText(button1);
        }
        if (button2 != null) {
            btn_dialog2.setText(button2);
        }
        Window window = getWindow();
        window.setContentView(mViewGroup);
        getWindow().setLayout(-1, -2);
        show();
    }


    /** 同showDialogComm(OnClickListener, String, OnClickListener, String, CharSequence, String) */
    public void show(View.OnClickListener onClickListener, String content,
                     View.OnClickListener disClickListener, String button1,
                     CharSequence button2, String tip) {
        // This is an overload of the inherited no-argument Dialog.show, which every show method
        // still calls itself. The parameter types pick which showDialogComm runs.
        showDialogComm(onClickListener, content, disClickListener, button1, button2, tip);
    }

    /** 同showDialogComm(OnClickListener, String, String, String, OnClickListener, String) */
    public void show(View.OnClickListener onClickListener, String title, String content,
                     String rightBtnName, View.OnClickListener disClickListener, String leftBtnName) {
        showDialogComm(onClickListener, title, content, rightBtnName, disClickListener, leftBtnName);
    }

    /** 同showDialogComm(OnClickListener, String, String, String, OnClickListener) */
    public void show(View.OnClickListener onClickListener, String title, String content,
                     String rightBtnName, View.OnClickListener disClickListener) {
        showDialogComm(onClickListener, title, content, rightBtnName, disClickListener);
    }

    /** 按类型显示预设内容，同showDialogComm(OnClickListener, int, String, OnClickListener) */
    public void show(View.OnClickListener onClickListener, int type, String content,
                     View.OnClickListener disClickListener) {
        showDialogComm(onClickListener, type, content, disClickListener);
    }

    /** 同showAccountDialog */
    public void show(View.OnClickListener onClickListener, String content, String button,
                     String title) {
        showAccountDialog(onClickListener, content, button, title);
    }

    /**
     * Forwards to the int-typed showDialogComm, so the type codes and their cases apply unchanged.
     */
    public void showDialog(View.OnClickListener onClickListener, int type, String content,
                           View.OnClickListener disClickListener) {
        showDialogComm(onClickListener, type, content, disClickListener);
    }

    /**
     * Forwards to the CharSequence variant, where a null tip puts the content into the title view.
     */
    public void showDialog(View.OnClickListener onClickListener, String content,
                           View.OnClickListener disClickListener, String button1,
                           CharSequence button2, String tip) {
        showDialogComm(onClickListener, content, disClickListener, button1, button2, tip);
    }

    /**
     * The same forwarding as showDialog with a CharSequence label, under another name.
     */
    public void showConfirm(View.OnClickListener onClickListener, String content,
                            View.OnClickListener disClickListener, String button1,
                            CharSequence button2, String tip) {
        showDialogComm(onClickListener, content, disClickListener, button1, button2, tip);
    }

    /**
     * Forwards to the six-argument title/content showDialogComm, so the needOneBtn flag set on
     * this instance applies.
     */
    public void showConfirm(View.OnClickListener onClickListener, String title, String content,
                            String rightBtnName, View.OnClickListener disClickListener,
                            String leftBtnName) {
        showDialogComm(onClickListener, title, content, rightBtnName, disClickListener, leftBtnName);
    }

    /**
     * Forwards to the five-argument variant, which passes a null leftBtnName so the left label is
     * the cancel string.
     */
    public void showConfirm(View.OnClickListener onClickListener, String title, String content,
                            String rightBtnName, View.OnClickListener disClickListener) {
        showDialogComm(onClickListener, title, content, rightBtnName, disClickListener);
    }

    /**
     * Another name for the int-typed showDialogComm.
     */
    public void showConfirmDialog(View.OnClickListener onClickListener, int type, String content,
                                  View.OnClickListener disClickListener) {
        showDialogComm(onClickListener, type, content, disClickListener);
    }

    /**
     * Another name for the six-argument title/content showDialogComm, including its needOneBtn
     * handling.
     */
    public void showConfirmDialog(View.OnClickListener onClickListener, String title,
                                  String content, String rightBtnName,
                                  View.OnClickListener disClickListener, String leftBtnName) {
        showDialogComm(onClickListener, title, content, rightBtnName, disClickListener, leftBtnName);
    }

    /**
     * Another name for the CharSequence variant.
     */
    public void showContent(View.OnClickListener onClickListener, String content,
                            View.OnClickListener disClickListener, String button1,
                            CharSequence button2, String tip) {
        showDialogComm(onClickListener, content, disClickListener, button1, button2, tip);
    }

    /** 同showOneButtonDialog */
    public void showTipDialog(String content, String button, String tip,
                              View.OnClickListener onClickListener) {
        showOneButtonDialog(content, button, tip, onClickListener);
    }

    /**
     * Goes through the overridden dismiss, so a running countdown is cancelled before the dialog
     * closes.
     */
    public void close() {
        dismiss();
    }

    /** A button listener that tells the cancel button (refuse) from the confirm button (comfirm). */
    public static abstract class DialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the view with id btn_dialog1 maps to refuse. A click from any other view,
            // including one outside this dialog, runs comfirm. To reach refuse, the same instance
            // has to be passed as both the right and the left listener.
            if (v.getId() == R.id.btn_dialog1)
                refuse();
            else
                comfirm();
        }

        public abstract void refuse();

        public abstract void comfirm();
    }
}
