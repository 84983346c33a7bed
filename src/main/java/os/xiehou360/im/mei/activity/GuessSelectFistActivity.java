/*
 * Lets the player pick a move for each of three rounds and a stake, then sends that choice as a
 * new challenge or as the answer to an incoming one. initData reads the intent extras and filters
 * the stake list, and initView wires the radio groups and the four bet buttons to the shared
 * mSelectInfo and mSelectCost. clickHandle and the trade-error dialog both end in sendData, and
 * the request reports back through the handler into handleMsg. A successful reply opens the
 * animation screen for request code 1111, and onActivityResult then closes this screen.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.GuessRequest;
import com.cn.nortenex.andengine.factory.HttpMsgTrade;
import com.cn.nortenex.andengine.model.MorraCost;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.mall.PropMarketActivity;
import os.xiehou360.im.mei.activity.unlogin.BindPhoneActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;

//选择出拳
public class GuessSelectFistActivity extends AlinBaseActivity implements HttpMsgTrade {

    /**
     * isDiamon picks which stake type is kept from the cost list, and random only changes the
     * title text.
     */
    private boolean isDiamon, isAgainst, isFirstUse,random;            //是否为钻石场 ,是否为应战， 是否第一次玩（新手）
    /**
     * Holds only the stakes whose cost type matches the chosen arena, in their incoming order;
     * only its first four entries are shown.
     */
    private List<MorraCost> mCosts;                                        //花费列表
    private RadioGroup[] mFistGroups;                                     //各部分猜拳的Group
    private RadioButton[] mFists;                                         //猜拳的按钮
    private TextView[] mBetNums;                                        //花费
    private RelativeLayout[] mBetBgs;                                  //花费按钮背景
    private ImageView[] mBetImgs;                                      //金豆/钻石图片
    private ImageView mRandomBtn, mSelectBtn;                       //随机， 选好

    /**
     * One slot per round, holding 1 to 3 for the checked button, or 0 while that round is still
     * unchosen.
     */
    private int[] mSelectInfo;                                             //选好的信息
    /**
     * Index 0 to 3 into mCosts; sendData reads its code when starting a new challenge.
     */
    private int mSelectCost;                                              //选择的花费下标

    private UserInfo mGuessPerson;                                        //猜拳对象
    private ImageView close_img;
    private CommListviewDialog mListviewDialog;
    /**
     * The challenge being answered, read only when isAgainst is true; its cost preselects the
     * matching stake.
     */
    private MorraMobile inInfo;
    private CommDialog commDialog;
    /**
     * Sent as both the target argument and the id argument when answering, and returned to the
     * caller in the result intent.
     */
    private long inId;
    /**
     * Created in initData for the bind-phone prompt; commDialog is a separate dialog, made lazily
     * for error 1000.
     */
    private CommDialog mCommDialog;

    @Override
    protected void setContView() {
        setContentView(R.layout.activity_guess_bet);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        // Each extra defaults to false, so a plain launch is a new bean-stake challenge.
        isAgainst = getIntent().getBooleanExtra("type", false);
        isFirstUse = getIntent().getBooleanExtra("firstUse", false);
        random = getIntent().getBooleanExtra("random",false);
        urlType = 2101;

        // Answering needs the incoming challenge; without it this sets needCloseActivity and
        // returns before any arrays are built.
        if (isAgainst) {
            inInfo = (MorraMobile) getIntent().getSerializableExtra("other3_msg");
            if (inInfo == null) {
                showToastNomal();
                needCloseActivity = true;
                return;
            }
        }

        // The stake list must be a List; a missing or other serializable value also stops setup
        // here.
        Serializable object = getIntent().getSerializableExtra("other_msg");
        if (object == null || !(object instanceof List<?>)) {
            needCloseActivity = true;
            return;
        }

        List<MorraCost> costs = (List<MorraCost>) object;
        // The full list must hold a non-zero multiple of four entries, e.g. 8 is accepted while 0
        // or 6 are rejected.
        if (costs.size() == 0 || costs.size() % 4 != 0) {
            needCloseActivity = true;
            return;
        }

        // Cost type 1 is kept for the bean arena and type 2 for the diamond arena.
        isDiamon = getIntent().getBooleanExtra("info", false);
        mCosts = new ArrayList<MorraCost>();
        int type = 1;

        if (isDiamon) {
            type = 2;
        }

        for (int i = 0; i < costs.size(); i++) {
            if (costs.get(i).getCostType() == type) {
                mCosts.add(costs.get(i));
            }
        }
        // At least four matching stakes are needed because initView reads mCosts at indexes 0 to
        // 3.
        if (mCosts.size() < 4) {
            needCloseActivity = true;
            return;
        }
        // When this is null, sendData sends an open challenge instead of one aimed at a user.
        mGuessPerson = (UserInfo) getIntent().getSerializableExtra("other2_msg");

        mFistGroups = new RadioGroup[3];
        mFists = new RadioButton[9];
        mBetNums = new TextView[4];
        mBetImgs = new ImageView[4];
        mBetBgs = new RelativeLayout[4];
        mSelectInfo = new int[3];
        mSelectCost = 0;

        // Defaults to 0 when the extra is absent.
        inId = getIntent().getLongExtra("userid", 0);

        mCommDialog = new CommDialog(this);

    }

    @Override
    protected void initView() {
        title_left_tv.setText(R.string.cancel);
        title_left_tv.setCompoundDrawables(null, null, null, null);
        title_right_imagebutton.setVisibility(View.VISIBLE);
        title_right_imagebutton.setOnClickListener(this);
        // The title is set in steps: the random flag first, then the diamond arena overrides it,
        // otherwise answering overrides it.
        title_tv.setText(random?"邂逅猜拳" : "猜拳");

        close_img = (ImageView) this.findViewById(R.id.close_img);
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuessSelectFistActivity.this.finish();
            }
        });
        if (isDiamon) {
            title_tv.setText("钻石场");
        } else {
            if (isAgainst) {
                title_tv.setText("应战");
            }
        }

        title_right_tv.setVisibility(View.GONE);

        /*****************************
         * 初始化数据
         **************************************/

        RelativeLayout bet1Bg = (RelativeLayout) findViewById(R.id.guess_rl_bet1);
        mBetBgs[0] = bet1Bg;
        RelativeLayout bet2Bg = (RelativeLayout) findViewById(R.id.guess_rl_bet2);
        mBetBgs[1] = bet2Bg;
        RelativeLayout bet3Bg = (RelativeLayout) findViewById(R.id.guess_rl_bet3);
        mBetBgs[2] = bet3Bg;
        RelativeLayout bet4Bg = (RelativeLayout) findViewById(R.id.guess_rl_bet4);
        mBetBgs[3] = bet4Bg;
        TextView bet1Num = (TextView) findViewById(R.id.guess_tv_bet1);
        mBetNums[0] = bet1Num;
        TextView bet2Num = (TextView) findViewById(R.id.guess_tv_bet2);
        mBetNums[1] = bet2Num;
        TextView bet3Num = (TextView) findViewById(R.id.guess_tv_bet3);
        mBetNums[2] = bet3Num;
        TextView bet4Num = (TextView) findViewById(R.id.guess_tv_bet4);
        mBetNums[3] = bet4Num;
        ImageView bet1Img = (ImageView) findViewById(R.id.guess_iv_bet1);
        mBetImgs[0] = bet1Img;
        ImageView bet2Img = (ImageView) findViewById(R.id.guess_iv_bet2);
        mBetImgs[1] = bet2Img;
        ImageView bet3Img = (ImageView) findViewById(R.id.guess_iv_bet3);
        mBetImgs[2] = bet3Img;
        ImageView bet4Img = (ImageView) findViewById(R.id.guess_iv_bet4);
        mBetImgs[3] = bet4Img;

        FrameLayout part1Frame = (FrameLayout) findViewById(R.id.guess_fl_1);
        RadioGroup part1Group = (RadioGroup) part1Frame.findViewById(R.id.include_rg_guess);
        ImageView part1Image = (ImageView) part1Frame.findViewById(R.id.include_iv_guess_part);
        mFistGroups[0] = part1Group;
        RadioButton part1Fist1 = (RadioButton) part1Frame.findViewById(R.id.include_rb_guess1);
        mFists[0] = part1Fist1;
        RadioButton part1Fist2 = (RadioButton) part1Frame.findViewById(R.id.include_rb_guess2);
        mFists[1] = part1Fist2;
        RadioButton part1Fist3 = (RadioButton) part1Frame.findViewById(R.id.include_rb_guess3);
        mFists[2] = part1Fist3;

        FrameLayout part2Frame = (FrameLayout) findViewById(R.id.guess_fl_2);
        RadioGroup part2Group = (RadioGroup) part2Frame.findViewById(R.id.include_rg_guess);
        ImageView part2Image = (ImageView) part2Frame.findViewById(R.id.include_iv_guess_part);
        part2Image.setImageResource(R.drawable.pic_secondpart);
        mFistGroups[1] = part2Group;
        RadioButton part2Fist1 = (RadioButton) part2Frame.findViewById(R.id.include_rb_guess1);
        mFists[3] = part2Fist1;
        RadioButton part2Fist2 = (RadioButton) part2Frame.findViewById(R.id.include_rb_guess2);
        mFists[4] = part2Fist2;
        RadioButton part2Fist3 = (RadioButton) part2Frame.findViewById(R.id.include_rb_guess3);
        mFists[5] = part2Fist3;

        FrameLayout part3Frame = (FrameLayout) findViewById(R.id.guess_fl_3);
        RadioGroup part3Group = (RadioGroup) part3Frame.findViewById(R.id.include_rg_guess);
        ImageView part3Image = (ImageView) part3Frame.findViewById(R.id.include_iv_guess_part);
        part3Image.setImageResource(R.drawable.pic_thirdpart);
        mFistGroups[2] = part3Group;
        RadioButton part3Fist1 = (RadioButton) part3Frame.findViewById(R.id.include_rb_guess1);
        mFists[6] = part3Fist1;
        RadioButton part3Fist2 = (RadioButton) part3Frame.findViewById(R.id.include_rb_guess2);
        mFists[7] = part3Fist2;
        RadioButton part3Fist3 = (RadioButton) part3Frame.findViewById(R.id.include_rb_guess3);
        mFists[8] = part3Fist3;

        /* 出拳信息放入到相应数组中 */
        for (int i = 0; i < 3; i++) {
            // The tag stores the round number, so the one shared listener can tell which round
            // changed.
            mFistGroups[i].setTag(i);
            mFistGroups[i].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Turns the round and the checked button into a flat index 0 to 8; e.g. round
                    // 2 with the third button gives 2*3+2 = 8.
                    int realIndex = ((Integer) group.getTag()) * 3;
                    switch (checkedId) {
                        case R.id.include_rb_guess1:
                            realIndex += 0;
                            break;

                        case R.id.include_rb_guess2:
                            realIndex += 1;
                            break;

                        case R.id.include_rb_guess3:
                            realIndex += 2;
                            break;
                    }
                    // Splits the flat index back into a round and a move, e.g. 8 gives
                    // mSelectInfo[2] = 3.
                    mSelectInfo[realIndex / 3] = realIndex % 3 + 1;
                }
            });
        }

        int[] diamon = {R.drawable.ic_diamon_64_1, R.drawable.ic_diamon_64_2,
                R.drawable.ic_diamon_64_3, R.drawable.ic_diamon_64_4};
        int[] bean = {R.drawable.ic_bean_64_1, R.drawable.ic_bean_64_2, R.drawable.ic_bean_64_3,
                R.drawable.ic_bean_64_4};

        int[] betImg;
        if (isDiamon) {
            betImg = diamon;
        } else {
            betImg = bean;
        }
        // cost is the stake to preselect: the incoming challenge's cost when answering, 100 for a
        // first-time player, otherwise 0.
        int index = 0;
        int cost = 0;
        if (isAgainst) {
            cost = inInfo.getCost();
        } else if (isFirstUse) {
            cost = 100;
        }

        // Each bet button stores its index in its tag, and a click repaints all four so only that
        // one looks selected.
        for (int i = 0; i < 4; i++) {
            mBetBgs[i].setTag(i);
            mBetBgs[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    // Clicking updates mSelectCost and the colours together, so the highlighted
                    // stake is always the one sendData uses.
                    int tempIndex = (Integer) clicked.getTag();
                    for (int j = 0; j < 4; j++) {
                        if (j != tempIndex) {
                            mBetBgs[j].setBackgroundResource(R.drawable.btn_money_unclick);
                            mBetNums[j].setTextColor(getResources().getColor(
                                    R.color.yellow_light));
                        }
                    }
                    mSelectCost = tempIndex;
                    mBetBgs[tempIndex].setBackgroundResource(R.drawable.btn_money_clicked);
                    mBetNums[tempIndex].setTextColor(getResources().getColor(R.color.yellow_dark));
                }
            });

            mBetImgs[i].setImageResource(betImg[i]);
            // A later entry with the same cost wins the preselection; if no entry matches, index
            // stays 0.
            int costTmp = mCosts.get(i).getCost();
            mBetNums[i].setText(costTmp + "");
            if (cost == costTmp) {
                index = i;
            }
            // Answering and first use fix the stake, so the buttons are disabled and the
            // preselected index cannot change.
            if (isAgainst || isFirstUse) {
                mBetBgs[i].setEnabled(false);
            }
        }
        // This repaints the matching bet and moves mSelectCost to it, so sendData reads the code
        // of the bet shown.
        mSelectCost = index;
        // Only an index other than 0 needs repainting, which turns bet 0 back to the unselected
        // look.
        if (index != 0) {
            mBetBgs[0].setBackgroundResource(R.drawable.btn_money_unclick);
            mBetNums[0].setTextColor(getResources().getColor(R.color.yellow_light));
            mBetBgs[index].setBackgroundResource(R.drawable.btn_money_clicked);
            mBetNums[index].setTextColor(getResources().getColor(R.color.yellow_dark));
        }

        mRandomBtn = (ImageView) findViewById(R.id.guess_iv_random_btn);
        mSelectBtn = (ImageView) findViewById(R.id.guess_iv_select_btn);
        mRandomBtn.setOnClickListener(this);
        mSelectBtn.setOnClickListener(this);
    }

    @Override
    protected void handleMsg(Message msg) {
        // The loading indicator shown by sendData is hidden first, whatever message arrives.
        hideLoading();
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 52101:
                if (bundle == null) {
                    showToastNomal();
                    break;
                }
                Serializable obj = bundle.getSerializable("info");
                if (obj == null) {
                    showToastNomal();

                    break;
                }
                // A Boolean reply means the challenge was sent and now waits for the other player,
                // so the screen closes at once.
                if (obj instanceof Boolean) {
                    showToast("已向对方发送猜拳挑战， 等待对方回应");
                    finish();
                    break;
                }
                // Any other reply is taken as a finished match, which is played out in the
                // animation screen.
                MorraMobile data = (MorraMobile) obj;
                if (data != null) {
                    // The broadcast tells listeners for this action to reload their data after the
                    // match.
                    Intent refreshIntent = new Intent("com.xiehou.morra.main_fresh");
                    sendBroadcast(refreshIntent);

                    Intent it = new Intent(this, GuessFistAnimationActivity.class);
                    it.putExtra("info", data);
                    // Request code 1111 makes onActivityResult close this screen once the
                    // animation screen returns.
                    startActivityForResult(it, 1111);

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("info", inId);
                    resultIntent.putExtra("other_msg", data);
                    // Result code 1211 carries inId and the match data to whoever started this
                    // screen.
                    setResult(1211, resultIntent);
                }

                break;

            case 52102:
                if (bundle == null) {
                    showToast();
                    break;
                }
                // Error 1000 shows a dialog whose button opens the blacklist settings screen.
                if (bundle.getInt("error_code") == 1000) {
                    if (commDialog == null) {
                        commDialog = new CommDialog(this);
                    }
                    commDialog.showDialogComm(blackOnClickListener, -6,
                            bundle.getString("error_msg"), null);
                } else if (bundle.getInt("error_code") == 601 ||
                        bundle.getInt("error_code") == 600) {
                    // Errors 600 and 601 are both passed on to the account dialog with their own
                    // code.
                    showAccountDialog(bundle.getInt("error_code"));
                } else if (bundle.getInt("error_code") == 711) {
                    // Error 711 shows the server's message, asks listeners to refresh, and closes
                    // the screen.
                    showToast(bundle);
                    Intent it = new Intent("com.xiehou.morra.main_fresh");
                    sendBroadcast(it);
                    finish();
                } else if (bundle.getInt("error_code") == 834) {
                    // Error 834 means the challenge was already answered, so the screen closes
                    // after the toast.
                    XiehouApplication.getInstance().showToast("猜拳已被应战");
                    finish();
                } else {
                    // Other error codes only show the server's message and leave the screen open.
                    showToast(bundle);
                }

                break;

            case 1000001:
                // These values come from handlerTradeError; -1 marks a value that was never put in
                // the bundle.
                int costJewel = msg.getData().getInt("costJewel", -1);
                int costBean = msg.getData().getInt("costBean", -1);

                // A negative jewel cost is handled like error 601; otherwise the bean dialog lets
                // the player confirm the cost.
                if (costJewel < 0) {
                    showAccountDialog(601);
                } else {
                    // Confirming this dialog sends the same choice again, now with the jewel cost
                    // attached.
                    showBeanDialog(costJewel, costBean, getClickListener(costJewel));

                }
                break;

        }

    }

    /**
     * costJewel is final so the listener keeps the value from this error when it is clicked later.
     */
    private View.OnClickListener getClickListener(final int costJewel) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before the retry, which shows the loading indicator again.
                if (beanDialog != null)
                    beanDialog.dismiss();
                sendData(costJewel);
            }
        };
    }

    @Override
    protected void clickHandle(View view) {
        switch (view.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.title_right_imagebutton:
                showCommListDlg();
                break;

            case R.id.guess_iv_random_btn:
                // Math.random() is below 1, so each value lies in 0 up to but not including 3 and
                // becomes a move of 1, 2 or 3.
                double i = Math.random() * 3;
                double j = Math.random() * 3;
                double k = Math.random() * 3;
                if (i > 2) {
                    i = 2;
                }
                if (j > 2) {
                    j = 2;
                }
                if (k > 2) {
                    k = 2;
                }
                // A new array replaces the old one, and the checked-change listeners then write
                // the same values back into it.
                mSelectInfo = new int[]{
                        (int) (1 + i),
                        (int) (1 + j),
                        (int) (1 + k)};

                // The offsets -1, +2 and +5 map moves 1 to 3 onto the button slots of each round;
                // e.g. moves (2,1,3) check mFists[1], mFists[3] and mFists[8].
                mFists[mSelectInfo[0] - 1].setChecked(true);
                mFists[mSelectInfo[1] + 2].setChecked(true);
                mFists[mSelectInfo[2] + 5].setChecked(true);
                break;

            case R.id.guess_iv_select_btn:

                // Only a stored bind flag of exactly 1 counts as bound; the default 0 shows the
                // bind-phone prompt.
                boolean bindState = getBindphoneFromShare();
                if (!bindState) {
                    showCommDlg();
                    return;
                }
                // The first send passes -1 as the jewel cost; a real cost is passed only on the
                // retry from the bean dialog.
                sendData(-1);

                break;
            default:
                break;
        }
    }

    /**
     * The dialog is reused, but its item listener is set again each time it is shown.
     */
    private void showCommListDlg() {
        if (mListviewDialog == null) {
            mListviewDialog = new CommListviewDialog(this);
        }
        String[] content = new String[]{"猜拳记录", "更换手型"};
        mListviewDialog.showDialogList(content, R.string.other);
        // Item 0 opens the match records, item 1 opens the prop market with info set to true, and
        // either closes the dialog.
        mListviewDialog.setOnitemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                switch (position) {
                    case 0:
                        Intent it = new Intent(GuessSelectFistActivity.this, GuessRecordActivity.class);
                        startActivity(it);
                        break;
                    case 1:
                        Intent intent = new Intent(GuessSelectFistActivity.this,
                                PropMarketActivity.class);
                        intent.putExtra("info", true);
                        startActivity(intent);
                        break;
                }
                mListviewDialog.dismiss();
            }
        });
    }

    /**
     * Confirming opens the phone binding screen and closes this one, so the choice made here is
     * dropped.
     */
    private void showCommDlg() {
        mCommDialog.showDialogComm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mCommDialog.dismiss();
                Intent it = new Intent(GuessSelectFistActivity.this, BindPhoneActivity.class);
                startActivity(it);
                finish();
            }
        }, null, "请先绑定手机才能进行猜拳", "绑定手机", null);
    }

    /**
     * The flag is read from stored user config on every call, so a new binding counts on the next
     * tap.
     */
    private boolean getBindphoneFromShare() {
        UserconfigShareprefence mShareference = new UserconfigShareprefence(this);
        int i = mShareference.getIntConfig("bind_phone", 0);
        return (i == 1);
    }

    /**
     * The request is built before the checks, but nothing is sent while any round is still 0.
     */
    private void sendData(int costJewel) {

        GuessRequest request = new GuessRequest(this, this, urlType);

        // Each round must be chosen; the toast asks the player to pick a move first.
        for (int i = 0; i < 3; i++) {
            if (mSelectInfo[i] == 0) {
                showToast("请先选择出拳");

                return;
            }

        }
        showLoading();
        StringBuilder sb = new StringBuilder();

        // The moves are joined with a trailing separator, e.g. moves 2, 1 and 3 give "2;1;3;".
        sb.append(mSelectInfo[0]).append(";").append(mSelectInfo[1])
                .append(";").append(mSelectInfo[2])
                .append(";");

        if (isAgainst) {
            // Answering sends no stake code, since the stake is the incoming challenge's.
            request.requestGuessAcceptDekaron(selfUid, selfPassword, inId + "", inId, sb.toString(),
                    costJewel);

        } else {
            // mSelectCost is within 0 to 3 and mCosts holds at least four entries, so this lookup
            // stays in range.
            int code = mCosts.get(mSelectCost).getCode();
            // A first-time player always sends the open challenge form, with the extra true
            // argument.
            if (isFirstUse) {
                request.requestGuessDekaronRandom(selfUid, selfPassword, code, sb.toString(), true,
                        costJewel);
            } else {
                // With a target user the challenge goes to that user's uid; without one it is sent
                // as an open challenge.
                if (mGuessPerson != null) {
                    request.requestGuessDekaronSb(selfUid, selfPassword, mGuessPerson.getUid(),
                            code, sb.toString(), costJewel);
                } else {
                    request.requestGuessDekaronRandom(selfUid, selfPassword, code, sb.toString(),
                            costJewel);
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the animation screen's return closes this screen; other results are just passed on
        // to the base class.
        if (requestCode == 1111) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // 移除所有消息, 防止内存泄露
        if (mHandler != null) {
            // Clearing the handler makes handlerTradeError drop any later error instead of posting
            // to a closed screen.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mCommDialog != null) {
            mCommDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Used only for error 1000; it closes that dialog before opening the blacklist settings
     * screen.
     */
    View.OnClickListener blackOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (commDialog != null) {
                commDialog.dismiss();
            }
            Intent it = new Intent(GuessSelectFistActivity.this, SettingBlackListActivity.class);
            startActivity(it);
        }
    };

    /**
     * Packs the error and both costs into a message, so the dialog is shown from handleMsg on the
     * handler's thread.
     */
    @Override
    public void handlerTradeError(Object obj, int op, int p1, int costJewel, int costBean) {
        final Message message = new Message();
        message.what = 1000001;
        message.obj = obj;
        message.arg1 = op;
        message.arg2 = p1;
        message.getData().putInt("costJewel", costJewel);
        message.getData().putInt("costBean", costBean);
        // After onDestroy the handler is null and the message is dropped.
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }
}
