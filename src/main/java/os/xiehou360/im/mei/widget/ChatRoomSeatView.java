/*
 * Shows six chat room seats, each with an avatar, sign badge and head decoration, and records
 * where each occupied seat's center lies along the row. init(activity) must run first. It inflates
 * the layout, gets the image loader, creates seatHandler and looks up the eighteen views into
 * three lists ordered by seat. It also attaches click and long-click listeners that carry the seat
 * index. updateSeats redraws all six seats from a SeatInfo list and rebuilds the uid-to-x map that
 * getSeatPosition reads. Network results are turned into Messages for seatHandler.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.model.SeatInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.chatroom.GiftOperationListener;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.util.DialogUtils;

public class ChatRoomSeatView extends LinearLayout implements NetworkCallback {
    /**
     * Replaced by updateSeats. With fewer than six entries, getSeatPosition returns null.
     */
    List seatInfos = new ArrayList();

    /**
     * The last seat with a positive sign seen by updateSeats. It is not reset when no seat has a
     * sign, so it can still point into an earlier list.
     */
    SeatInfo activeSeat;
    private ImageView signIcon1;
    private ImageView headImage1;
    private ImageView headDecoration1;
    private ImageView signIcon2;
    private ImageView headImage2;
    private ImageView headDecoration2;
    private ImageView signIcon3;
    private ImageView headImage3;
    private ImageView headDecoration3;
    private ImageView signIcon4;
    private ImageView headImage4;
    private ImageView headDecoration4;
    private ImageView signIcon5;
    private ImageView headImage5;
    private ImageView headDecoration5;
    private ImageView signIcon6;
    private ImageView headImage6;
    private ImageView headDecoration6;
    /**
     * Set by init and changeable through setInit; both constructors leave it false.
     */
    private boolean initialized;
    private Handler seatHandler;
    private ImageLoader imageLoader;
    BaseActivity activity;
    GiftOperationListener operationListener;
    /**
     * Maps uid to horizontal center in pixels, for occupied seats only.
     */
    private HashMap seatPositions = new HashMap();

    /**
     * headImages, signIcons and decorationIcons are parallel lists, so index i in each belongs to
     * seat i.
     */
    private List headImages = new ArrayList();

    private List signIcons = new ArrayList();

    private List decorationIcons = new ArrayList();

    /**
     * Neither constructor inflates the layout or looks up views, so init must be called before
     * use.
     */
    public ChatRoomSeatView(Context context) {
        super(context);
    }

    public ChatRoomSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each listener keeps its seat index, 0 to 5, matching the positions in the view lists.
     */
    private View.OnLongClickListener createLongClickListener(int position) {
        return new SeatLongClickListener(this, position);
    }

    private View.OnClickListener createClickListener(int position) {
        return new SeatClickListener(this, position);
    }

    private void initHandler() {
        seatHandler = new SeatHandler(this);
    }

    private void findViews() {
        signIcon1 = ((ImageView) findViewById(R.id.ic_room_sign1));
        headImage1 = ((ImageView) findViewById(R.id.head_image1));
        headDecoration1 = ((ImageView) findViewById(R.id.img_head_decoration1));

        signIcon2 = ((ImageView) findViewById(R.id.ic_room_sign2));
        headImage2 = ((ImageView) findViewById(R.id.head_image2));
        headDecoration2 = ((ImageView) findViewById(R.id.img_head_decoration2));

        signIcon3 = ((ImageView) findViewById(R.id.ic_room_sign3));
        headImage3 = ((ImageView) findViewById(R.id.head_image3));
        headDecoration3 = ((ImageView) findViewById(R.id.img_head_decoration3));

        signIcon4 = ((ImageView) findViewById(R.id.ic_room_sign4));
        headImage4 = ((ImageView) findViewById(R.id.head_image4));
        headDecoration4 = ((ImageView) findViewById(R.id.img_head_decoration4));

        signIcon5 = ((ImageView) findViewById(R.id.ic_room_sign5));
        headImage5 = ((ImageView) findViewById(R.id.head_image5));
        headDecoration5 = ((ImageView) findViewById(R.id.img_head_decoration5));

        signIcon6 = ((ImageView) findViewById(R.id.ic_room_sign6));
        headImage6 = ((ImageView) findViewById(R.id.head_image6));
        headDecoration6 = ((ImageView) findViewById(R.id.img_head_decoration6));

        headImages.add(headImage1);
        headImages.add(headImage2);
        headImages.add(headImage3);
        headImages.add(headImage4);
        headImages.add(headImage5);
        headImages.add(headImage6);

        signIcons.add(signIcon1);
        signIcons.add(signIcon2);
        signIcons.add(signIcon3);
        signIcons.add(signIcon4);
        signIcons.add(signIcon5);
        signIcons.add(signIcon6);

        decorationIcons.add(headDecoration1);
        decorationIcons.add(headDecoration2);
        decorationIcons.add(headDecoration3);
        decorationIcons.add(headDecoration4);
        decorationIcons.add(headDecoration5);
        decorationIcons.add(headDecoration6);
    }

    private void bindListeners() {
        headImage1.setOnClickListener(createClickListener(0));
        headImage2.setOnClickListener(createClickListener(1));
        headImage3.setOnClickListener(createClickListener(2));
        headImage4.setOnClickListener(createClickListener(3));
        headImage5.setOnClickListener(createClickListener(4));
        headImage6.setOnClickListener(createClickListener(5));

        headImage1.setOnLongClickListener(createLongClickListener(0));
        headImage2.setOnLongClickListener(createLongClickListener(1));
        headImage3.setOnLongClickListener(createLongClickListener(2));
        headImage4.setOnLongClickListener(createLongClickListener(3));
        headImage5.setOnLongClickListener(createLongClickListener(4));
        headImage6.setOnLongClickListener(createLongClickListener(5));
    }

    /**
     * Returns null while fewer than six seats are known. It also returns null when the uid has no
     * entry, as for an empty or locked seat.
     */
    public Integer getSeatPosition(String id) {
        if ((seatPositions == null) || (seatInfos == null)
                || (seatInfos.size() < 6))
            return null;
        return (Integer) seatPositions.get(id);
    }

    /**
     * Passes the text and position to the dialog helper, using the activity set in init.
     */
    public void showMessage(int position, String text) {
        DialogUtils.show(activity, text, position);
    }

    /**
     * Only the request type and manager result reach seatHandler, as what and arg1; obj, the extra
     * objects and the status code are not forwarded.
     */
    @Override
    public void onSuccess(Object obj, Object other, Object other2, int type,
            int managerResult, int statusCode) {
        Message message = new Message();
        message.what = type;
        message.arg1 = managerResult;
        seatHandler.sendMessage(message);
    }

    /**
     * Every failure uses what 100000, with the description as obj.
     */
    @Override
    public void onFailure(String description, int type, int statusCode) {
        Message message = new Message();
        message.what = 100000;
        message.obj = description;
        seatHandler.sendMessage(message);
    }

    /**
     * Needs a prior init call and at least six entries. It subtracts 4 dp of padding, splits the
     * rest into six equal columns and places seat i's center at 2 dp plus i and a half columns.
     * Example at one pixel per dp with width 604: 600 / 6 gives 100 per column, so seat 2 sits at
     * 2 + 100 * 2.5 = 252.
     */
    public void updateSeats(List seatInfos, int width) {
        this.seatInfos = seatInfos;

        width = width - StringUtils.dip2px(activity, 4.0F);
        int position_width = width / 6;

        // Cleared first so uids that have left their seats lose their positions.
        seatPositions.clear();

        for (int i = 0; i < 6; ++i) {
            SeatInfo seatInfo = (SeatInfo) this.seatInfos
                    .get(i);

            // A later signed seat overwrites an earlier one in activeSeat.
            if (seatInfo.getSign() > 0)
                activeSeat = seatInfo;

            // Uid "0" is an empty seat and "-1" a locked one. Both hide the badge and decoration,
            // show a placeholder image and get no position entry.
            if (seatInfo.getUid().equals("0")) {
                ((ImageView) decorationIcons.get(i))
                        .setVisibility(View.GONE);
                ((ImageView) signIcons.get(i))
                        .setVisibility(View.GONE);
                ((ImageView) headImages.get(i))
                        .setImageResource(R.drawable.ic_seat_empty);
            } else if (seatInfo.getUid().equals("-1")) {
                ((ImageView) decorationIcons.get(i))
                        .setVisibility(View.GONE);
                ((ImageView) signIcons.get(i))
                        .setVisibility(View.GONE);

                ((ImageView) headImages.get(i))
                        .setImageResource(R.drawable.ic_seat_lock);
            } else {
                // Loads the avatar with the default avatar drawable as the placeholder. It then
                // shows the sign badge only when sign is positive, where 0 is VISIBLE and 8 is
                // GONE.
                imageLoader.loadImage(seatInfo.getAvatar(),
                        (ImageView) headImages.get(i), R.drawable.avatar);

                ((ImageView) signIcons.get(i))
                        .setVisibility(seatInfo.getSign() > 0 ? 0 : 8);

                StringUtils.setHeadDecoration(seatInfo
                        .getHeadDecoration(),
                        (ImageView) decorationIcons.get(i));
                // 座位中心点的横坐标
                double x = StringUtils.dip2px(activity, 2.0F)
                        + position_width * (0.5D + i);
                // Both the integer division for the column width and this cast to int truncate
                // toward zero.
                seatPositions.put(seatInfo.getUid(),
                        Integer.valueOf((int) x));
            }
        }
    }

    /**
     * Order matters: inflation must precede findViews, and findViews must precede bindListeners,
     * which uses the looked-up head images.
     */
    public void init(BaseActivity activity) {
        ((LayoutInflater) getContext().getSystemService("layout_inflater"))
                .inflate(R.layout.include_chatroom_seat_view, this);

        this.activity = activity;

        this.imageLoader = ImageLoader.getInstance(activity);

        initHandler();

        findViews();
        bindListeners();

        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Dismisses through the same dialog helper that showMessage uses.
     */
    public void release() {
        DialogUtils.dismiss();
    }

    public GiftOperationListener getOperationListener() {
        return operationListener;
    }

    /**
     * Lets callers set or clear the flag without running init again.
     */
    public void setInit(boolean initialized) {
        this.initialized = initialized;
    }

    public void setOperationListener(GiftOperationListener operationListener) {
        this.operationListener = operationListener;
    }
}
