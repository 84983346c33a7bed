/*
 * Shows up to six dice, one per seat, that roll for players in occupied seats and then settle on
 * each player's value. updateDice parses the value string into diceValues keyed by uid and links
 * each occupied seat's uid to the dice image at the same index. It starts the roll animation on
 * those images and queues message 1 for diceHandler three seconds later. setDiceValue then stops
 * an image's animation and shows the face for its uid. The layout must be inflated before
 * findViews looks up the six images.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import com.cn.nortenex.andengine.model.SeatInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.util.StringUtils;

public class ChatRoomDiceView extends LinearLayout {
    private ImageView diceImage1;
    private ImageView diceImage2;
    private ImageView diceImage3;
    private ImageView diceImage4;
    private ImageView diceImage5;
    private ImageView diceImage6;
    Context context;

    Handler diceHandler;

    /**
     * Replaced wholesale by updateDice, and must hold at least six SeatInfo entries when
     * updateDice runs.
     */
    private List seatInfos = new ArrayList();

    /**
     * Dice images in seat order, index 0 to 5, filled once by findViews.
     */
    private List diceViews = new ArrayList();

    /**
     * Face drawables indexed by value minus one, so value 1 maps to index 0 and value 6 to index
     * 5.
     */
    private int[] diceResIds = { R.drawable.ic_dice_1, R.drawable.ic_dice_2, R.drawable.ic_dice_3,
            R.drawable.ic_dice_4, R.drawable.ic_dice_5, R.drawable.ic_dice_6 };

    /**
     * Maps uid to dice image for seats whose uid is not empty, "0" or "-1". It is cleared and
     * rebuilt on each updateDice call.
     */
    HashMap seatDiceViews = new HashMap();

    /**
     * Maps uid to dice value. updateDice adds entries but never clears the map, so a uid missing
     * from a later string keeps its old value.
     */
    private HashMap diceValues = new HashMap();

    public ChatRoomDiceView(Context context) {
        super(context);
        init(context);
    }

    public ChatRoomDiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void initHandler() {
        diceHandler = new DiceHandler(this);
    }

    private void findViews() {
        diceImage1 = ((ImageView) findViewById(R.id.img_dice1));
        diceImage2 = ((ImageView) findViewById(R.id.img_dice2));
        diceImage3 = ((ImageView) findViewById(R.id.img_dice3));
        diceImage4 = ((ImageView) findViewById(R.id.img_dice4));
        diceImage5 = ((ImageView) findViewById(R.id.img_dice5));
        diceImage6 = ((ImageView) findViewById(R.id.img_dice6));

        diceViews.add(diceImage1);
        diceViews.add(diceImage2);
        diceViews.add(diceImage3);
        diceViews.add(diceImage4);
        diceViews.add(diceImage5);
        diceViews.add(diceImage6);
    }

    /**
     * Replaces the background with the rolling frame animation, makes it loop and restarts it if
     * already running. Any exception is dropped, so one view cannot stop the others from rolling.
     */
    private void setAnimation(ImageView v) {
        try {
            v.clearAnimation();

            v.setBackgroundResource(R.drawable.ic_dice_action);

            AnimationDrawable anim = (AnimationDrawable) v.getBackground();

            if (anim != null) {
                anim.setOneShot(false);

                if (anim.isRunning()) {
                    anim.stop();
                }

                anim.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflation has to come first because findViews looks up ids inside the inflated layout.
     */
    public void init(Context context) {
        ((LayoutInflater) getContext().getSystemService("layout_inflater"))
                .inflate(R.layout.include_chatroom_dice, this);

        this.context = context;

        initHandler();

        findViews();
    }

    /**
     * Stops the roll and shows the final face. A missing value, or one outside 1 to 6, falls back
     * to the face for 1. If the background is not an AnimationDrawable the cast fails, the
     * exception is swallowed and the face is still set. A null animation returns without setting a
     * face.
     */
    public void setDiceValue(ImageView diceImage, String seatId) {
        if (diceImage == null)
            return;
        try {
            AnimationDrawable anim = (AnimationDrawable) diceImage
                    .getBackground();
            if (anim == null) {
                return;
            }

            anim.stop();
        } catch (Exception e) {
        }

        Integer dice = (Integer) diceValues.get(seatId);

        if ((dice == null) || (dice.intValue() <= 0) || (dice.intValue() >= 7))
            diceImage.setBackgroundResource(diceResIds[0]);
        else
            diceImage.setBackgroundResource(diceResIds[(dice.intValue() - 1)]);
    }

    public void updateDice(List seatInfos, String diceStr) {
        int i = 0;

        // Drops any pending message from an earlier roll so it cannot end this roll early.
        diceHandler.removeCallbacksAndMessages(null);

        this.seatInfos = seatInfos;
        seatDiceViews.clear();

        // 格式: uid@点数@#uid@点数...
        String[] diceArr = diceStr.split("@#");
        // Example: "u1@3@#u2@5" splits into "u1@3" and "u2@5", giving u1 the value 3 and u2 the
        // value 5. Pieces with no "@" or with an empty uid or value are skipped. A non-numeric
        // value makes Integer.valueOf throw NumberFormatException.
        for (String dice : diceArr) {
            String[] info = dice.split("@");
            if ((info.length > 1) && (StringUtils.isNotEmpty(info[0]))
                    && (StringUtils.isNotEmpty(info[1]))) {
                diceValues.put(info[0], Integer.valueOf(info[1]));
            }
        }
        // Visits seats 0 to 5, hides each dice and links it to the seat's uid when that uid is
        // usable.
        while (true) {
            if (i >= 6)
                break;
            SeatInfo seatInfo = (SeatInfo) this.seatInfos
                    .get(i);
            ImageView diceView = (ImageView) diceViews.get(i);

            diceView.setVisibility(View.GONE);

            if ((StringUtils.isNotEmpty(seatInfo.getUid()))
                    && (!seatInfo.getUid().equals("0"))
                    && (!seatInfo.getUid().equals("-1"))) {
                seatDiceViews.put(
                        seatInfo.getUid(),
                        (ImageView) diceViews.get(i));
            }
            i++;
        }
        // Only the linked dice are made visible and set rolling.
        for (String seatId : (Set<String>) seatDiceViews.keySet()) {
            ImageView diceView = (ImageView) seatDiceViews.get(seatId);
            if (diceView != null) {
                diceView.setVisibility(View.VISIBLE);
                setAnimation(diceView);
            }
        }

        // Queues message 1 to reach diceHandler 3000 ms later.
        diceHandler.sendEmptyMessageDelayed(1, 3000L);
    }
}
