/*
 * Lets the current user edit their profile and save the changes. It reads a UserInfo from the
 * launching intent, fills three UserBasicListview sections, a draggable photo grid and a row of
 * badge icons, and records each edited field in dataHashMap as child screens and picker dialogs
 * return. Saving sends the changed fields (result code 1302) and, if photos were reordered, the
 * new order (result code 1309) through operation objects. These report back through despatch or
 * handleErrorInfo, which post Messages to the handler, and resultOperation closes the screen only
 * after both halves are marked done. Photo and head uploads return through ImgHandler in
 * onActivityResult, and broadcasts keep this screen in step with other screens.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UserPhotoOperation;
import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.authenhead.AuthenHeadEnterActivity;
import os.xiehou360.im.mei.activity.vip.VipBuyActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.DraggableGridView;
import os.xiehou360.im.mei.widget.FreshScrollView;
import os.xiehou360.im.mei.widget.HightEducationDialog;
import os.xiehou360.im.mei.widget.OnRearrangeListener;
import os.xiehou360.im.mei.widget.UserBasicListview;

/**
 * Views and values used here but not declared, such as title_ll, fresh_scrollview, imageLoader,
 * screenWidth and loading, are inherited from UserinfoBaseActivity. The class is also the HttpMsg
 * callback for every network operation it starts.
 */
public class UserInfoEditActivity extends UserinfoBaseActivity implements View.OnClickListener,HttpMsg,IBroadcastReceiveListener {

    private UserInfo userInfo;
    private BaseReceiver baseReceiver;
    private UserInfoDao userInfoDao;
    /**
     * Pending field edits keyed by the server field name. An empty map means no unsaved field
     * edits, so the save path and the leave checks use isEmpty; it is cleared only after a
     * successful 1302 reply.
     */
    private HashMap<String, Object> dataHashMap;
    private CommDialog commDialog;
    private CommListviewDialog commListviewDialog;
    private UserBasicListview basicListview3;
    private DraggableGridView gridview;
    private TextView imageTip;
    /**
     * Checked together with dataHashMap and imageSort to decide whether leaving needs a
     * confirmation dialog.
     */
    private boolean change;
    /**
     * Shared by the head and background pickers; each of them installs its own item listener
     * before showing it.
     */
    CommListviewDialog mCommListviewDialog;
    /**
     * Recreated on every pick with type userPic or userHead, and onActivityResult uses getmType to
     * decide whether a finished upload is an album photo or a new head image.
     */
    private ImgHandler mImgHandler;
    private TextView mTvPrcent;
    /**
     * Shows the count for the basicListview3 section as "n/3".
     */
    private TextView mTvPrcent2;
    /**
     * Shows the count for the userbasic_listview1 section as "n/6".
     */
    private TextView mTvPrcent1;
    private LinearLayout mLlPrcent1;
    private LinearLayout mLlPrcent2;
    /**
     * Created once on first use and reused for later height picks.
     */
    private HightEducationDialog mHightDialog;
    private HightEducationDialog mEducationDialog;
    UserconfigShareprefence userconfigShareprefence;

    /**
     * Set when the grid order changes locally; the server only learns the new order when
     * changeSort runs during save.
     */
    private boolean imageSort;
    /**
     * updateImage and updateInfo each mark one half of a save as done, and resultOperation needs
     * both to be true.
     */
    private boolean updateImage;
    private boolean updateInfo;
    /**
     * Item 0 cancels authentication and item 1 restarts it, matching the cases in
     * authOnItemClickListener.
     */
    private String []authOperation={"取消认证","重新认证"};
    /**
     * Created in initHandler and set to null in onDestroy, so the callbacks check it before
     * posting.
     */
    private Handler handler;
    /**
     * Fades title_ll out at startup and is handed to the scroll view once message 20 arrives.
     */
    ViewPropertyAnimator viewPropertyAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        userconfigShareprefence=new UserconfigShareprefence(getApplicationContext());
        // Needs the intent extras to hold a UserInfo under the key "userifno"; without an extras
        // bundle this line throws.
        userInfo=(UserInfo) getIntent().getExtras().get("userifno");
        dataHashMap=new HashMap<String, Object>();
        userInfoDao=new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
        baseReceiver=new BaseReceiver(this,this);
        // These two actions are handled in onReceive; the receiver is unregistered in onDestroy.
        String[] fiter={"com.xiehou.action.userinfo.change_album","com.xiehou.action.me.change_data"};
        baseReceiver.register(fiter);
        // 没有相册数据时从本地数据库读取
        if (userInfo.getUserPhotos()!=null) {
            // An empty list is treated like a null one, so both cases load the album from the
            // local database for this user.
            if (userInfo.getUserPhotos().size()==0) {
                userInfo.setUserPhotos(userInfoDao.getUserPhotosByUid(getMyUid()));
            }
        }else {
            userInfo.setUserPhotos(userInfoDao.getUserPhotosByUid(getMyUid()));
        }
        // The handler must exist before initWidget runs, because initWidget posts the delayed
        // message 20.
        initHandler();
        findWidget();
        initWidget();
        // Runs after findWidget because it sets images on the badge buttons found there.
        setStarInfo(userInfo.getStarIcons());
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Receives the delayed message 20 and the result codes passed on by despatch and
        // handleErrorInfo, so all UI updates after a network reply run here.
        handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Posted 500 ms after initWidget. It shows the title bar and hands it, the
                // wallpaper and the animator to the scroll view, which then controls the bar as
                // the page scrolls.
                if (msg.what==20) {
                    title_ll.setVisibility(View.VISIBLE);
                    fresh_scrollview.setRelativeLayout(title_ll);
                    fresh_scrollview.setWallpaper_rl(wallpaper_rl,Commtool.getStatusBarHeight(),viewPropertyAnimator,screenWidth);
                }
                // Sent by handleErrorInfo for any failed operation. It hides the loading view and
                // shows the server's message.
                if (msg.what==100000) {
                    setUnloading();
                    XiehouApplication.getInstance().showToast((String)msg.obj);
                }else if (msg.what == 1302) {
                    if(dataHashMap.containsKey("height")){
                        userconfigShareprefence.addOneClick(ClickAnalysisConfigs.ME_SAVE_HEIGHT,0);
                    }
                    if(dataHashMap.containsKey("education")){
                        userconfigShareprefence.addOneClick(ClickAnalysisConfigs.ME_SAVE_EDUCATION,0);
                    }
                    if(dataHashMap.containsKey("wish")){
                        userconfigShareprefence.addOneClick(ClickAnalysisConfigs.ME_SAVE_WISH,0);
                    }
                    userconfigShareprefence.setValue_int("user_info_complete", msg.arg2);
                    // saveTolocal walks dataHashMap, so it has to run before the clear below.
                    saveTolocal();
                    updateInfo = true;
                    dataHashMap.clear();
                    resultOperation();
                } else if (msg.what == 1309) {
                    userInfoDao.insertPictureList(userInfo.getUserPhotos(), SharedPreEditor.getUserInfo(getApplicationContext(),"Uid"));
                    imageSort = false;
                    updateImage = true;
                    resultOperation();
                }else if(msg.what==1336){
                	setUnloading();
                	userInfo.setIsAuth(0);
                	userbasic_listview2.setContentEditOther(userInfo);
                	userconfigShareprefence.setValue_int("isAuth", 0);
                	Intent itIntent = new Intent("com.xiehou.action.userinfo.change_auth");
                    sendBroadcast(itIntent);
                }
            }

        };
    }

    /**
     * Builds eight badge icons into images, with all lit icons first and the grey ones after them,
     * then assigns them to the eight buttons by position. Each branch adds exactly one icon per
     * badge, 3 fixed plus 5 from the star string, so indexes 0 to 7 always exist. For example, a
     * user who is not a VIP but is authenticated gets the auth icon at index 0 on vip_img, and the
     * grey VIP icon moves behind every lit icon.
     */
    private void setStarInfo(String star){
        images.clear();
        images_grey.clear();
        if(Commtool.isVip(userInfo.getVipLevel()))
            images.add(R.drawable.ic_vip_circle_tag3);
        else
            images_grey.add(R.drawable.ic_vip_circle_tag3_grey);
        if(userInfo.getIsAuth()>0)
            images.add(R.drawable.ic_auth_circle_tag);
        else
            images_grey.add(R.drawable.ic_auth_circle_tag_grey);
        if(userInfo.getGodIcon()>0)
            images.add(R.drawable.ic_god_circle_red);
        else
            images_grey.add(R.drawable.ic_god_circle_grey);
        // The star string holds ";"-separated flags: parts 0 to 3 are rich, charm, love and gift,
        // part 4 is the optional celebrity flag, and "1" means lit. For example, "1;0;0;1" has 4
        // parts, so celebrity is grey, rich and gift are lit, and charm and love are grey. A
        // string with fewer than 4 parts makes all five grey.
        if(Commtool.stringValid(star)){
            String[] stars=star.split(";");
            if(stars.length>3){
                if(stars.length>4){
                    if(stars[4].equals("1"))
                        images.add(R.drawable.ic_celebrity_circle_tag);
                    else
                        images_grey.add(R.drawable.ic_celebrity_circle_tag_grey);
                }else
                    images_grey.add(R.drawable.ic_celebrity_circle_tag_grey);
                if(stars[0].equals("1"))
                    images.add(R.drawable.ic_rich_circle_tag);
                else
                    images_grey.add(R.drawable.ic_rich_circle_tag_grey);
                if(stars[1].equals("1"))
                    images.add(R.drawable.ic_charm_circle_tag);
                else
                    images_grey.add(R.drawable.ic_charm_circle_tag_grey);
                if(stars[2].equals("1"))
                    images.add(R.drawable.ic_love_circle_tag);
                else
                    images_grey.add(R.drawable.ic_love_circle_tag_grey);
                if(stars[3].equals("1"))
                    images.add(R.drawable.ic_gift_circle_tag);
                else
                    images_grey.add(R.drawable.ic_gift_circle_tag_grey);
            }else{
                images_grey.add(R.drawable.ic_celebrity_circle_tag_grey);
                images_grey.add(R.drawable.ic_rich_circle_tag_grey);
                images_grey.add(R.drawable.ic_charm_circle_tag_grey);
                images_grey.add(R.drawable.ic_love_circle_tag_grey);
                images_grey.add(R.drawable.ic_gift_circle_tag_grey);
            }

        }else{
            images_grey.add(R.drawable.ic_celebrity_circle_tag_grey);
            images_grey.add(R.drawable.ic_rich_circle_tag_grey);
            images_grey.add(R.drawable.ic_charm_circle_tag_grey);
            images_grey.add(R.drawable.ic_love_circle_tag_grey);
            images_grey.add(R.drawable.ic_gift_circle_tag_grey);
        }
        // Grey icons go after the lit ones, which gives the combined eight-entry order used below.
        images.addAll(images_grey);
        vip_img.setImageResource(images.get(0));
        auth_img.setImageResource(images.get(1));
        god_img.setImageResource(images.get(2));
        star_celebrity_img.setImageResource(images.get(3));
        star_rich_img.setImageResource(images.get(4));
        star_charm_img.setImageResource(images.get(5));
        star_love_img.setImageResource(images.get(6));
        star_gift_img.setImageResource(images.get(7));
    }

    /**
     * Called after each half of a save completes. It finishes with result 1301 only once both
     * updateInfo and updateImage are true, so a save that changes both waits for both replies.
     */
    private void resultOperation() {
        if (updateImage && updateInfo) {
            setUnloading();
            loading = false;
            XiehouApplication.getInstance().showToast("保存成功");
            setResult(1301);
            finish();
        }
    }

    /**
     * 查找控件
     */
    @SuppressLint("InflateParams")
    private void findWidget(){
        // findTitleView must run first because initWidget uses the title views it sets up.
        findTitleView();
        fresh_scrollview=(FreshScrollView)findViewById(R.id.fresh_scrollview);
        // Inflated without a parent and then added as the scroll view's first child, so every
        // lookup below except the ones on the activity itself goes through this view.
        view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.include_userinfo_view_edit, null);
        fresh_scrollview.setMarginHieght(Commtool.dip2px(this, 32));
        fresh_scrollview.addChild(view,0);
        wallpaper_rl=(RelativeLayout)view.findViewById(R.id.wallpaper_rl);
        level_title_ll = (LinearLayout) view.findViewById(R.id.level_title_ll);
        level_tv = (TextView) view.findViewById(R.id.level_tv);
        titel_tv = (TextView) view.findViewById(R.id.titel_tv);
        level_tag_tv = (TextView) view.findViewById(R.id.level_tag_tv);
        gridview=(DraggableGridView)view.findViewById(R.id.gridview);
        imageTip=(TextView)view.findViewById(R.id.image_tip);
        userbasic_listview1=(UserBasicListview)view.findViewById(R.id.userbasic_listview1);
        // Field names and layout ids cross here: userbasic_listview2 binds
        // R.id.userbasic_listview3, and basicListview3 below binds R.id.userbasic_listview2.
        userbasic_listview2 = (UserBasicListview)view.findViewById(R.id.userbasic_listview3);
        userbasic_listview1.setOnitemClick(onItemClickListener1);
        userbasic_listview2.setOnitemClick(onItemClickListener2);
        head_img=(ImageView)view.findViewById(R.id.head_img);
        basicListview3 = (UserBasicListview)view.findViewById(R.id.userbasic_listview2);
        mTvPrcent1=(TextView)view.findViewById(R.id.tv_prcent_1);
        mTvPrcent2=(TextView)view.findViewById(R.id.tv_prcent_2);
        basicListview3.setOnitemClick(onItemClickListener3);
        title_ll = (LinearLayout) findViewById(R.id.title_ll);
        vip_img = (ImageButton)view.findViewById(R.id.vip_img);
        auth_img = (ImageButton)view.findViewById(R.id.auth_img);
        god_img = (ImageButton)view.findViewById(R.id.god_img);
        star_rich_img = (ImageButton)view.findViewById(R.id.star_rich_img);
        star_charm_img = (ImageButton)view.findViewById(R.id.star_charm_img);
        star_celebrity_img = (ImageButton)view.findViewById(R.id.star_celebrity_img);
        star_love_img = (ImageButton)view.findViewById(R.id.star_love_img);
        star_gift_img = (ImageButton)view.findViewById(R.id.star_gift_img);
        // The completeness views are looked up on the activity layout, not on the inflated content
        // view.
        mTvPrcent = (TextView) findViewById(R.id.tv_userinfo_complete);
        mTvPrcent.setVisibility(View.VISIBLE);
        mLlPrcent1 = (LinearLayout) findViewById(R.id.ll_prcent1);
        mLlPrcent2 = (LinearLayout) findViewById(R.id.ll_prcent2);
    }
    
    /**
     * 设置头像下的信息
     */
    private void setTitelView(){
        setTitleInfo(userInfo);
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        // Makes the wallpaper area a square as wide as the screen.
        LinearLayout.LayoutParams layoutParams_parent=new LinearLayout.LayoutParams(screenWidth, screenWidth);
        wallpaper_rl.setLayoutParams(layoutParams_parent);
        title_left_tv.setText(R.string.cancel);
        title_right_tv.setText(R.string.save);
        title_right_tv.setVisibility(View.VISIBLE);
        title_left_tv.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        wallpaper_rl.setOnClickListener(this);
        head_img.setOnClickListener(this);
        title_tv.setText(R.string.edit_info);
        userbasic_listview1.setContentEdit(userInfo);
        userbasic_listview2.setContentEditOther(userInfo);
        basicListview3.setContentEditMF(userInfo);
        imageTip.setText(R.string.image_tip);
        
        gridview.setScrollView(fresh_scrollview);
        // The photo is moved in userInfo's list only when both indexes fall inside the list and
        // differ. Any other drop, such as one involving the add tile, rebuilds the grid to undo
        // the drag. For example, with 3 photos the add tile is at index 3, and dragging photo 0
        // onto it gives newIndex 3, which is not below 3, so setImage runs.
        gridview.setOnRearrangeListener(new OnRearrangeListener() {  
            public void onRearrange(int oldIndex, int newIndex) {  
                if (newIndex<userInfo.getUserPhotos().size()&&userInfo.getUserPhotos().size()>oldIndex&&newIndex!=oldIndex) {  
                    UserPhoto UserPhoto = userInfo.getUserPhotos().remove(oldIndex);  
                    userInfo.getUserPhotos().add(newIndex, UserPhoto);  
                    imageSort=true;
                }else {
                    setImage();
                }
                
            }
        });
        wallpaper_rl.setBackgroundDrawable(new BitmapDrawable(Commtool.getDefaultImage(getApplicationContext(), R.drawable.bg_test)));
        setImage();
        title_tv.setFocusable(true);  
        title_tv.setFocusableInTouchMode(true);  
        title_tv.requestFocus();
        
        // setImage appends the add tile after the photos, so a position equal to the photo count
        // is the add tile and opens the source menu. Any other position opens the album at that
        // photo with the current list. Exceptions are swallowed.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {  
                try {
                	if (position == userInfo.getUserPhotos().size()) {
                        showPhotoDialog();
					}else {
						Intent itIntent=new Intent(UserInfoEditActivity.this, UserPhotoAlbumActivity.class);
						itIntent.putExtra("self", true);
						itIntent.putExtra("uid", SharedPreEditor.getUserInfo(getApplicationContext(),"Uid"));
						itIntent.putExtra("position", position);
						itIntent.putExtra("userPhotos", (Serializable)userInfo.getUserPhotos());
						startActivity(itIntent);
					}
				} catch (Exception e) {
				}
                
            }  
        });
        loadWall_paper(userInfo.getBackground());
        setTitelView();
        imageLoader.download(userInfo.getHead(), head_img);
        level_title_ll.setOnClickListener(this);
        title_split.setVisibility(View.GONE);
        // Hides the title bar almost at once (alpha 0 over 1 ms); message 20 later makes it
        // visible and passes it to the scroll view.
        viewPropertyAnimator = ViewPropertyAnimator.animate(title_ll);  
	    viewPropertyAnimator.setDuration(1);  
	    viewPropertyAnimator.alpha(0f);
	    handler.sendEmptyMessageDelayed(20, 500);
	    auth_img.setOnClickListener(this);
	    vip_img.setOnClickListener(this);
	    god_img.setOnClickListener(this);
	    star_charm_img.setOnClickListener(this);
	    star_rich_img.setOnClickListener(this);
	    star_love_img.setOnClickListener(this);
	    star_gift_img.setOnClickListener(this);
	    star_celebrity_img.setOnClickListener(this);
        // Reads the completeness value that the 1302 handler stores from arg2, with 0 when none is
        // saved.
        mTvPrcent.setText("完整度" + userconfigShareprefence.getIntValue("user_info_complete", 0)+"%");
        // Shows 6 minus userbasic_listview1.getSize() over 6; for example, a getSize of 2 gives
        // "4/6". The same formula is repeated after each edit.
        mTvPrcent1.setText(6 - userbasic_listview1.getSize()+"/6");
        mTvPrcent2.setText((3 - basicListview3.getSize())+"/3");
        // Only mLlPrcent1 gets these margins: 12 dp on top and 0 below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Commtool.dip2px(this, 12);
        params.bottomMargin = Commtool.dip2px(this, 0);
        mLlPrcent1.setLayoutParams(params);
    }
    
    /**
     * 设置相册图片
     */ 
    private void setImage() {
        gridview.removeAllViews();
        List<UserPhoto> userPhotos = userInfo.getUserPhotos();
        int size = userPhotos.size();
        // Four tiles per row after 8 dp of padding. For example, a 1080 px screen at density 3
        // gives (1080 - 24) / 4 = 264 px per tile.
        int item_width = (screenWidth - Commtool.dip2px(getApplicationContext(), 8)) / 4;
        gridview.setChildSize(item_width);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(item_width,
                item_width);
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            imageLoader.download(userPhotos.get(i).getImageSmall(), imageView, R.drawable.commhead);
            gridview.addView(imageView);
        }
        // The photo cap depends on the VIP level value: 14045 allows 32, 14041 or 14037 allow 16,
        // and any other value allows 8. The add tile appears only while the album is below its
        // cap, so a full album has no add tile.
        boolean add = false;
        if(userInfo.getVipLevel() == 14045){
            if(size < 32){
                add = true;
            }
        }else if(userInfo.getVipLevel() == 14041||userInfo.getVipLevel() == 14037){
            if(size < 16){
                add = true;
            }
        }else{
            if(size < 8){
                add = true;
            }
        }
        if(add){
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.btn_add_pic);
            // The add tile carries an empty tag under R.string.app_name, which sets it apart from
            // photo tiles that have no such tag.
            imageView.setTag(R.string.app_name, "");
            gridview.addView(imageView);
        }
        LinearLayout.LayoutParams linLayoutParams;
        // The height is rows × tile width plus (rows × 3 + 6) dp. A count divisible by 4 gives
        // exact rows; otherwise one partial row is added. For example, 5 children at 264 px and
        // density 3 make 2 rows: 528 + 36 = 564 px.
        if ((gridview.getChildCount()) % 4 == 0) {
            linLayoutParams = new LinearLayout.LayoutParams(
                    screenWidth, gridview.getChildCount() * item_width / 4 + Commtool.dip2px(getApplicationContext(), gridview.getChildCount() / 4 * 3 + 6));
        } else {
            linLayoutParams = new LinearLayout.LayoutParams(
                    screenWidth, ( gridview.getChildCount() / 4 + 1) * item_width
                            + Commtool.dip2px(getApplicationContext(), (( gridview.getChildCount() / 4 + 1))* 3 + 6));
        }
        gridview.setLayoutParams(linLayoutParams);
    }
    
    
    /**
     * A back press with pending edits opens confirmation dialog 7 and returns false without
     * calling super, so the activity stays open. With no edits the key is handled as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if (event.getAction() == KeyEvent.ACTION_DOWN  
    	                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if (dataHashMap.isEmpty()&&!change&&!imageSort) {//没有数据被更改
                return super.dispatchKeyEvent(event); 
    		}else {
    			if (commDialog==null) {
    	    		commDialog=new CommDialog(this);
    	    	}
    	    	commDialog.showDialogComm(onClickListener, 7,null,dissmissClickListener);
    	    	return false;
    		}
    	}else {
    		return super.dispatchKeyEvent(event);
		}
    }/**
     * 确认修改按钮监听
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	if (commDialog!=null) {
        		commDialog.dismiss();
        	}
        	// Reached when only the change flag is set, so nothing needs sending and the screen
        	// closes with result 1301.
        	if (dataHashMap.isEmpty()&&!imageSort) {
        		XiehouApplication.getInstance().showToast("保存成功");
                setResult(1301);
                finish();
			}else {
				if (dataHashMap.isEmpty()) {
					updateInfo=true;
				}else {
					saveInfo();
				}
				if (imageSort) {
					changeSort();
				}else {
					updateImage=true;
				}
			}
            
        }
    };
    /**
     * Discards pending edits and closes without setting a result.
     */
    View.OnClickListener dissmissClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if (commDialog!=null) {
        		commDialog.dismiss();
        	}
        	finish();
        }
    };
    /**
     * Sends the current photo order as "imageId#position" pairs joined by ";", with 1-based
     * positions. For example, images 11 and 7 give "11#1;7#2", and an empty album sends an empty
     * string. The 1309 reply arrives in the handler.
     */
    private void changeSort() {
        StringBuffer sorts=new StringBuffer();
        if (userInfo.getUserPhotos().size()>0) {
            sorts.append(userInfo.getUserPhotos().get(0).getImageID());
            sorts.append("#");
            sorts.append(1);
            if (userInfo.getUserPhotos().size()>1) {
                for (int i = 1; i < userInfo.getUserPhotos().size(); i++) {
                    sorts.append(";");
                    sorts.append(userInfo.getUserPhotos().get(i).getImageID());
                    sorts.append("#");
                    sorts.append(i+1);
                }
            }
        }
        // loading is cleared only in resultOperation after both halves succeed.
        loading = true;
    	setLoading(R.string.operation_ing, "正在操作,请稍后...");
    	UserPhotoOperation userPhotoOperation = new UserPhotoOperation(getApplicationContext(), this, 1309);
    	userPhotoOperation.deleteChangePhoto(-1, -1, SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), SharedPreEditor.getUserInfo(getApplicationContext(),"loginCode"), 4, sorts.toString());
    }

	/**
	 * Sends the whole dataHashMap in one request, and the reply comes back as 1302 through
	 * despatch.
	 */
	private void saveInfo(){
        setLoading(R.string.operation_ing, "正在操作,请稍后...");
        UserinfoOperation userinfoOperation=new UserinfoOperation(getApplicationContext(), this, 1302);
    	userinfoOperation.updateUserinof(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), 
        		SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), dataHashMap);
    }
    /**
     * Copies the saved fields into prefs, renaming some server keys: starSign becomes
     * constellation, birday becomes birthday, about becomes declaration and description becomes
     * explanation. Null values are skipped. A name change also broadcasts change_data.
     */
    private void saveTolocal(){
        Iterator<String> iter=dataHashMap.keySet().iterator();
        while (iter.hasNext()) {
            String key=iter.next();
            Object val=dataHashMap.get(key);
           if (val!=null) {
            if (key.equals("starSign")) {
                userconfigShareprefence.setValue_int("constellation", Integer.valueOf(String.valueOf(val)));
            }else if (key.equals("name")) {
                userconfigShareprefence.setValue_string("username", String.valueOf(val));
                Intent itIntent=new Intent("com.xiehou.action.me.change_data");
                sendBroadcast(itIntent);
            }else if (key.equals("birday")) {
                userconfigShareprefence.setValue_string("birthday", String.valueOf(val));
            }else if (key.equals("job")
                    ||key.equals("hope")
                    ||(key.equals("age"))
                    ||(key.equals("label"))
                    ||(key.equals("height"))
                    ||(key.equals("education"))) {
                // These keys are stored as ints by parsing the value's string form, so a
                // non-numeric value throws NumberFormatException here.
                userconfigShareprefence.setValue_int(key, Integer.valueOf(String.valueOf(val)));
            }else if (key.equals("birday")) {
                userconfigShareprefence.setValue_string("birthday", String.valueOf(val));
            }else if (key.equals("about")) {
                userconfigShareprefence.setValue_string("declaration", String.valueOf(val));
            }else if (key.equals("description")) {
                userconfigShareprefence.setValue_string("explanation", String.valueOf(val));
            }else{
                userconfigShareprefence.setValue_string(key, String.valueOf(val));
            }
           }
            
            
        }
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
         // Stops the scroll view's check before the views go away.
         if (fresh_scrollview!=null) {
        	 fresh_scrollview.stopCheck();
		}
        // Removes the pending messages, including a message 20 that has not yet run, and sets
        // handler to null so that late network callbacks are dropped in despatch and
        // handleErrorInfo.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (baseReceiver!=null) {  
            unregisterReceiver(baseReceiver);  
          }  
        super.onDestroy();
    }

    /**
     * Rows 0 to 5 of the first section: nickname, birthday, height dialog, about, job and
     * education dialog. Child screens are started with request code 1302 and report back with
     * result code 1302 plus a "type" extra, which onActivityResult switches on.
     */
    AdapterView.OnItemClickListener onItemClickListener1=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                long id) {
            if (index>=0) {
                switch (index) {
				case 0:
					Intent it = new Intent(UserInfoEditActivity.this, SetNickActivity.class);
	                it.putExtra("name", userInfo.getName());
	                startActivityForResult(it,1302);
					break;
				case 1:
					Intent itIntenth = new Intent(UserInfoEditActivity.this, SetBirthdayActivity.class);
		            itIntenth.putExtra("birthday", userInfo.getBirday());
		            startActivityForResult(itIntenth, 1302);
					break;
				case 2:
					showHightDlg(userInfo.getHeight());
					break;
				case 3:
					Intent itIntent = new Intent(UserInfoEditActivity.this, SetAboutActivity.class);
					itIntent.putExtra("about", userInfo.getAbout());
					startActivityForResult(itIntent, 1302);
					break;
				case 4:
					Intent itIntent3 = new Intent(UserInfoEditActivity.this, SetJobActivity.class);
					itIntent3.putExtra("job", userInfo.getJob());
					startActivityForResult(itIntent3, 1302);
					break;
				case 5:
					showEdicationDlg();
					break;
				default:
					break;
				} 
            }
        }
    };
    /**
     * Rows above 4 are ignored, and rows 3 and 4 do nothing. Row 0 (voice) needs Commtool.isVip;
     * otherwise it shows dialog 17, whose button opens the VIP purchase screen. Row 1 depends on
     * isAuth: -1 means under review, above 0 opens the cancel/redo menu, and anything else starts
     * authentication. Row 2 depends on card state: 1 means under review, 2 shows the stored
     * identity info, and anything else starts identity authentication.
     */
    AdapterView.OnItemClickListener onItemClickListener2=new AdapterView.OnItemClickListener() {
         
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                long id) {
            if (index>=0) {
            	if (index>4) {
					return;
				}
            	switch (index) {
				case 0:
					if(Commtool.isVip(userInfo.getVipLevel())){
	                	Intent itIntent4 = new Intent(UserInfoEditActivity.this, SetVoiceActivity.class);
		                startActivityForResult(itIntent4, 1302);
	                }else{
	                	if (commDialog==null) {
			    		commDialog=new CommDialog(UserInfoEditActivity.this);
			    	}
	                	commDialog.showDialogComm(vipOnClickListener, 17, null, null);
	                }
					break;
				case 1:
					 if(userInfo.getIsAuth() == -1){
				        	XiehouApplication.getInstance().showToast("审核中，请耐心等待...");
				        	return ;
				        }else if(userInfo.getIsAuth() > 0){
				        	if (commListviewDialog == null) {
				        		commListviewDialog = new CommListviewDialog(UserInfoEditActivity.this);
				        	}
				        	commListviewDialog.showDialogList(authOperation, R.string.operation);
				        	commListviewDialog.setOnitemClick(authOnItemClickListener);
				        }else{
				        	Intent it = new Intent(UserInfoEditActivity.this , AuthenHeadEnterActivity.class);
			                startActivityForResult(it, 1302);
				        }
					break;
				case 2:
					 if (userInfo.getCardState() == 1) {
				            XiehouApplication.getInstance().showToast("审核中，请耐心等待...");
				        }else if(userInfo.getCardState() == 2){
				        	Intent itIntent=new Intent(UserInfoEditActivity.this, UserIndentityInfoActivity.class);
				        	startActivity(itIntent);
				        }else {
				        	 Intent it = new Intent(UserInfoEditActivity.this , UserIndentityAuthActivity.class);
				             startActivityForResult(it, 1302);
						}
					break;
				default:
					break;
				}
            }
        }
    };
    /**
     * Rows above 3 are ignored. Rows 0 to 2 all open SetLikeUnlikeActivity with the current text,
     * or "" when it is not valid, and a type of 3 for explanation, 1 for like or 4 for wish.
     */
    AdapterView.OnItemClickListener onItemClickListener3=new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
            if (index>=0) {
            	if (index>3) {
					return;
				}
                switch (index) {
				case 0:
					userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_USERINFNO_ABOUT_EDIT, 0);
	                Intent itIntent2 = new Intent(UserInfoEditActivity.this, SetLikeUnlikeActivity.class);
	                itIntent2.putExtra("info", Commtool.stringValid(userInfo.getExplanation())?userInfo.getExplanation():"");
	                itIntent2.putExtra("type", 3);
	                startActivityForResult(itIntent2, 1302);
					break;
				case 1:
					Intent itIntent = new Intent(UserInfoEditActivity.this, SetLikeUnlikeActivity.class);
	                itIntent.putExtra("info", Commtool.stringValid(userInfo.getLike())?userInfo.getLike():"");
	                itIntent.putExtra("type", 1);
	                startActivityForResult(itIntent, 1302);
					break;
				case 2:
					Intent itIntent3 = new Intent(UserInfoEditActivity.this, SetLikeUnlikeActivity.class);
	                itIntent3.putExtra("info", Commtool.stringValid(userInfo.getWish())?userInfo.getWish():"");
	                itIntent3.putExtra("type", 4);
	                startActivityForResult(itIntent3, 1302);
					break;
				default:
					break;
				}
                
            }
        }
    };
    /**
     * The cancel button works like the back key: with no pending edits it finishes, otherwise it
     * shows confirmation dialog 7.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.title_left_tv:
			if (dataHashMap.isEmpty()&&!change&&!imageSort) {
    			finish();
    		}else {
    			if (commDialog==null) {
    	    		commDialog=new CommDialog(this);
    	    	}
    	    	commDialog.showDialogComm(onClickListener, 7,null,dissmissClickListener);
    		}
			break;
        // Save button, with the same branch logic as the dialog's onClickListener, plus the
        // addClick counters before saveInfo.
        case R.id.title_right_tv:
        	if (dataHashMap.isEmpty()&&!change&&!imageSort) {
    			finish();
    		}else {
    			if (dataHashMap.isEmpty()&&!imageSort) {
            		XiehouApplication.getInstance().showToast("保存成功");
					setResult(1301);
					finish();
				}else {
					if (dataHashMap.isEmpty()) {
						updateInfo=true;
					}else {
						addClick();
						saveInfo();
					}
					if (imageSort) {
						changeSort();
					}else {
						updateImage=true;
					}
				}
    		}
            break;
        case R.id.head_img:
            showDlg();
            break;
        // Each badge button opens the same introduction screen.
        case R.id.vip_img:
        case R.id.auth_img:
        case R.id.god_img:
        case R.id.star_celebrity_img:
        case R.id.star_rich_img:
        case R.id.star_charm_img:
        case R.id.star_love_img:
        case R.id.star_gift_img:
            Intent it=new Intent(UserInfoEditActivity.this, UserinfoTitleIntroduceActivity.class);
            it.putExtra("type", true);
            startActivity(it);
            break;
        case R.id.wallpaper_rl:
        	showBackgroundDlg();
            break;
        case R.id.level_title_ll:
            Intent it_level=new Intent(this, UserLevelDetailActivity.class);
            it_level.putExtra("self", true);
            it_level.putExtra("userInfo", userInfo);
            it_level.putExtra("titleType", userInfo.getTitleType());
            it_level.putExtra("edit", true);
            startActivity(it_level);
            break;
        default:
            break;
        }
    }
    
    /**
     * Result code 1302 comes from the edit screens with "key", "value" and "type" extras, and a
     * missing key or value is ignored. The type decides how the value is applied to userInfo and
     * which counters are refreshed. Types 8 and 12 change only the local model and never enter
     * dataHashMap, so they do not count as unsaved edits.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==1302) {
        	if (data.getExtras().get("key")==null||data.getExtras().get("value")==null) {
	            return;
	        }
        	String key = data.getExtras().getString("key");
        	int type = data.getExtras().getInt("type");
        	switch (type) {
        	case 1:
        		dataHashMap.put(key, data.getExtras().get("value"));
				userInfo.setName(String.valueOf(data.getExtras().get("value")));
				userbasic_listview1.setContentEdit(userInfo);
	            break;
        	// A new birthday also recomputes age and star sign and queues both, so saveTolocal
        	// later writes them to constellation and age.
        	case 2:
        		dataHashMap.put(key, data.getExtras().get("value"));
				userInfo.setBirday(String.valueOf(data.getExtras().get("value")));
				userInfo.setAge(Commtool.calcAge(userInfo.getBirday()));
	            userInfo.setConstellation(Commtool.date2Constellation(userInfo.getBirday()));
		        userbasic_listview1.setContentEdit(userInfo);
		        dataHashMap.put("age", userInfo.getAge());
                dataHashMap.put("starSign", userInfo.getConstellation());
				break;
			case 5:
				dataHashMap.put(key, data.getExtras().get("value"));
	            userInfo.setBackground(String.valueOf(data.getExtras().get("value")));
	            loadWall_paper(userInfo.getBackground());
				break;
			case 6:
				dataHashMap.put(key, data.getExtras().get("value"));
				// The job value is parsed as an int from its string form.
				userInfo.setJob(Integer.valueOf(String.valueOf(data.getExtras().get("value"))));
				userbasic_listview1.setContentEdit(userInfo);
				mTvPrcent1.setText(6 - userbasic_listview1.getSize()+"/6");
				break;
			// The voice is not queued for saving; other screens learn of it through the
			// change_voice broadcast.
			case 8:
				userInfo.setVoice(String.valueOf(data.getExtras().get("value")));
				userbasic_listview2.setContentEditOther(userInfo);
				Intent it=new Intent("com.xiehou.action.userinfo.change_voice");
				sendBroadcast(it);
				break;
			case 10:
				dataHashMap.put(key, data.getExtras().get("value"));
				userInfo.setAbout(String.valueOf(data.getExtras().get("value")));
				userbasic_listview1.setContentEdit(userInfo);
				mTvPrcent1.setText(6 - userbasic_listview1.getSize()+"/6");
				break;
			case 11:
				dataHashMap.put(key, data.getExtras().get("value"));
				// "which" picks the field: 1 like, 2 unlike, 3 explanation, 4 wish. Any other
				// value queues the key but leaves userInfo unchanged.
				int which = data.getExtras().getInt("which", 0);
				if(which==  1)
	                userInfo.setLike(String.valueOf(data.getExtras().get("value")));
	            else if(which ==2)
	                userInfo.setUnlike(String.valueOf(data.getExtras().get("value")));
	            else if(which ==3)
	                userInfo.setExplanation(String.valueOf(data.getExtras().get("value")));
	            else if(which == 4){
	                userInfo.setWish(String.valueOf(data.getExtras().get("value")));
	                userconfigShareprefence.addOneClick(ClickAnalysisConfigs.ME_SET_WISH, 0);
	            }
	            userbasic_listview1.setContentEdit(userInfo);
	            basicListview3.setContentEditMF(userInfo);
	            mTvPrcent1.setText(6 - userbasic_listview1.getSize()+"/6");
	            mTvPrcent2.setText((3 - basicListview3.getSize())+"/3");
				break;
			// Marks the identity card as under review (state 1), the value row 2 of the second
			// section checks.
			case 12:
				userInfo.setCardState(1);
	            userbasic_listview2.setContentEditOther(userInfo);
				break;
			default:
				break;
			}
        }else if (resultCode==1306) {
            userInfo.setIsAuth(-1);
            userbasic_listview2.setContentEditOther(userInfo);
            userconfigShareprefence.setValue_int("isAuth", userInfo.getIsAuth());
            Intent itIntent = new Intent("com.xiehou.action.userinfo.change_auth");
            sendBroadcast(itIntent);
        }else{
			if(mImgHandler == null){
				return ;
			}
			int rt = mImgHandler.activityResult(requestCode, resultCode, data);
			switch (rt) {
			case 1:
				try {
					JSONObject jsonObject = mImgHandler.getRtMsg(data);
					if (jsonObject == null) {
						XiehouApplication.getInstance().showToast("ok:上传失败");
						return;
					}
					// A new album photo gets sort equal to the old photo count, so it goes at the
					// end. The whole list is saved to the local database and broadcast with self
					// set to true before the grid is rebuilt.
					if(mImgHandler.getmType() == MutilMediaType.userPic){
						boolean state = jsonObject.getBoolean("state");
						if (state) {
							UserPhoto userPhoto = new UserPhoto();
							userPhoto.setImageID(jsonObject.getInt("id"));
							userPhoto.setImageLarge(Commtool.urlFormat(jsonObject.optString("url")));
							userPhoto.setImageSmall(Commtool.urlFormat(jsonObject.optString("url1")));
							userPhoto.setSort(userInfo.getUserPhotos().size());
							userInfo.getUserPhotos().add(userPhoto);
							userInfoDao.insertPictureList(userInfo.getUserPhotos(),userInfo.getUid());
							Intent itIntent=new Intent("com.xiehou.action.userinfo.change_album");
							itIntent.putExtra("self", true);
							itIntent.putExtra("userPhotos", (Serializable)userInfo.getUserPhotos());
							sendBroadcast(itIntent);
							XiehouApplication.getInstance().showToast(jsonObject.optString("msg", "上传成功"));
							setImage();
						} else {
							XiehouApplication.getInstance().showToast(jsonObject.optString("msg", "上传失败"));
						}
					}else{
						// For a head upload, url1 is the small image shown and url the large one;
						// both are saved to user info storage, and change_data lets other screens
						// refresh.
						boolean state = jsonObject.optBoolean("state");
	                    if (state) {
	                        String urlsmall = jsonObject.optString("url1");
	                        userInfo.setHead(urlsmall);
	                        imageLoader.download(urlsmall, head_img);
	                        String url_big = jsonObject.optString("url");
	                        SharedPreEditor.saveChangeUserInfo_comm(XiehouApplication.getInstance(), "Head", urlsmall);
	                        SharedPreEditor.saveChangeUserInfo_comm(XiehouApplication.getInstance(), "headbig", url_big);
	                        userInfo.setHeadBig(url_big);
	                        Intent it=new Intent("com.xiehou.action.me.change_data");
			                sendBroadcast(it);
	                    } else {
	                        XiehouApplication.getInstance().showToast(jsonObject.optString("result"));
	                    }
					}
				} catch (Exception e) {
					XiehouApplication.getInstance().showToast("上传失败");
				}
				break;
			case 2:
				XiehouApplication.getInstance().showToast("图片太小，无法上传");
				break;
			case 10:
				XiehouApplication.getInstance().showToast("上传失败");
				break;
			default:
				break;
			}
        }

    }

    /**
     * Only what, extra1 and extra2 are forwarded; the three object arguments are dropped. For 1302
     * the handler reads arg2 as the completeness percentage.
     */
    @Override
    public void despatch(Object first, Object second, Object third, int what,int extra1, int extra2) {
        if (handler!=null) {
            Message message=new Message();
            message.what=what;
            message.arg1=extra1;
            message.arg2=extra2;
            handler.sendMessage(message);
        }
    }

    /**
     * Every error is posted as message 100000 carrying the text; code and extra are not used.
     */
    @Override
    public void handleErrorInfo(String info, int code, int extra) {
        if (handler!=null) {
            Message message=new Message();
            message.what=100000;
            message.obj=info;
            handler.sendMessage(message);
        }
    }

    /**
     * Scratch lists that setStarInfo clears and refills on each call.
     */
    List<Integer> images = new ArrayList<Integer>();
    List<Integer> images_grey = new ArrayList<Integer>();
    /**
     * Shares commListviewDialog with the authentication menu, so the item listener is set again
     * each time it is shown.
     */
    public void showPhotoDialog() {
        if (commListviewDialog == null) {
            commListviewDialog=new CommListviewDialog(this);
        }
        commListviewDialog.showDialogList(resources.getStringArray(R.array.add_photo_type), R.string.add_photo);
        commListviewDialog.setOnitemClick(onItemClickListener);
    }
    /**
     * Item ids 0 and 1 start the two ImgHandler pick paths for an album photo; the result returns
     * through onActivityResult.
     */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (commListviewDialog!=null) {
            	commListviewDialog.dismiss();
            }
            if (id>=0) {
                mImgHandler = new ImgHandler(UserInfoEditActivity.this, MutilMediaType.userPic);
                int index=(int) id;
                if (index == 0) {
                    mImgHandler.chooseFromPic();
                }else if (index == 1) {
                    mImgHandler.chooseFromPhoto();
                }
            }
        }
    };

    /**
     * Album changes are accepted only with self set and a photo list. For change_data, type 5
     * refreshes both lists, type 12 reloads the title type from prefs, and type 0 with a userPhoto
     * either makes it the new head (isNew) or moves it to the front of the album. A broadcast with
     * no type and no userPhoto changes nothing.
     */
    @Override
    public void onReceive(Intent intent) {
        if (intent.getAction().equals("com.xiehou.action.userinfo.change_album")) {
            if(intent.getExtras()==null
                    ||intent.getExtras().get("userPhotos")==null
                    ||!intent.getBooleanExtra("self", false)){
                return;
            }
            userInfo.setUserPhotos(( List<UserPhoto>)intent.getExtras().get("userPhotos"));
            setImage();
        }else if(intent.getAction().equals("com.xiehou.action.me.change_data")){
        	if(intent.getIntExtra("type", 0) == 5) {
        		userbasic_listview2.setContentEditOther(userInfo);
        		userbasic_listview1.setContentEdit(userInfo);
        	} else if(intent.getIntExtra("type", 0) == 12) {//更换称号
        		userInfo.setTitleType(userconfigShareprefence.getIntValue("titleType", 0));
        		setTitleInfo(userInfo);
        	}else if(intent.getIntExtra("type", 0) == 0&&intent.getExtras()!=null&&intent.getExtras().get("userPhoto")!=null){
        		UserPhoto userPhoto=(UserPhoto) intent.getExtras().get("userPhoto");
        		boolean addNew=intent.getExtras().getBoolean("isNew");
        		if (addNew) {
                    userInfo.setHead(userPhoto.getImageSmall());
                    userInfo.setHeadBig(userPhoto.getImageLarge());
                    imageLoader.download(userInfo.getHead(), head_img);
                    Intent itIntent=new Intent("com.xiehou.action.changehead");
                    sendBroadcast(itIntent);
                }else {
                    // The loop keeps the last matching index. Only index > 0 moves the photo, so a
                    // photo that is already first (0) or not found (-1) leaves the grid as it is.
                    // For example, ids [4, 9, 2] with photo 2 become [2, 4, 9].
                    int index=-1;
                    for (int i = 0; i < userInfo.getUserPhotos().size(); i++) {
                        if (userInfo.getUserPhotos().get(i).getImageID()==userPhoto.getImageID()) {
                            index=i;
                        }
                    }
                    if (index>0) {
                        UserPhoto userPhoto2=userInfo.getUserPhotos().remove(index);
                        userInfo.getUserPhotos().add(0, userPhoto2);
                        setImage();
                    }
                    
                }
        	
        	}
        }
    }
    /**
     * Head picker; items 0 and 1 start the same two ImgHandler paths as the album, but with type
     * userHead, so the upload sets the head.
     */
    private void showDlg(){
		if (mCommListviewDialog==null) {
			mCommListviewDialog=new CommListviewDialog(this);
		}
		mCommListviewDialog.setOnitemClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				mImgHandler = new ImgHandler(UserInfoEditActivity.this, MutilMediaType.userHead);
				switch (index) {
				case 0:
					mImgHandler.chooseFromPic();
					break;
				case 1:
					mImgHandler.chooseFromPhoto();
					break;
				default:
					break;
				}
				mCommListviewDialog.dismiss();
			}
		});
		mCommListviewDialog.showDialogList(new String[]{"相册","拍照"},R.string.change_head);
	}
    
    /**
     * Background picker. Users whose stored vipLevel is below 1 get dialog 8, whose button opens
     * the VIP purchase screen. Otherwise item 0 or 1 opens SetBackgroundActivity with that
     * "which", and the result comes back as type 5.
     */
    private void showBackgroundDlg(){
		if (mCommListviewDialog==null) {
			mCommListviewDialog=new CommListviewDialog(this);
		}
		mCommListviewDialog.setOnitemClick(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				mCommListviewDialog.dismiss();
				if(userconfigShareprefence.getIntValue("vipLevel", 0) < 1){
					if(commDialog==null) {
			    		commDialog=new CommDialog(UserInfoEditActivity.this);
			    	}
	               	commDialog.showDialogComm(viponClickListener, 8, null, null);
	               	return ;
				}
				if (id>=0) {
                    int index=(int) id;
                    if(index == 0){
                    	Intent itIntent=new Intent(UserInfoEditActivity.this, SetBackgroundActivity.class);
                        itIntent.putExtra("which", 0);
                        startActivityForResult(itIntent, 1302);
                    }else if (index == 1) {
                    	Intent itIntent=new Intent(UserInfoEditActivity.this, SetBackgroundActivity.class);
                        itIntent.putExtra("which", 1);
                        startActivityForResult(itIntent, 1302);
					}
                }
            }
        });
		mCommListviewDialog.showDialogList(new String[]{"拍照","从相册选择"},R.string.click_change_background);
	}
    /**
     * Opens the VIP purchase screen with id 14037, from dialog 17.
     */
    View.OnClickListener vipOnClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if(commDialog!=null)
        		commDialog.dismiss();
        	Intent it=new Intent(UserInfoEditActivity.this, VipBuyActivity.class);
            it.putExtra("id", 14037); 
        	startActivity(it);
        }
	};
    /**
     * Same action as vipOnClickListener, used by background dialog 8.
     */
    View.OnClickListener viponClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if(commDialog!=null)
        		commDialog.dismiss();
        	Intent it=new Intent(UserInfoEditActivity.this, VipBuyActivity.class);
            it.putExtra("id", 14037); 
        	startActivity(it);
        }
	};
	/**
	 * Menu for a user who is already authenticated: item 0 asks for confirmation before
	 * cancelling, and item 1 starts authentication again.
	 */
	AdapterView.OnItemClickListener authOnItemClickListener=new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (commListviewDialog!=null) {
            	commListviewDialog.dismiss();
            }
            if (id>=0) {
                int whichItem= (int)id;
                switch (whichItem) {
				case 0:
					if (commDialog == null) {
	                    commDialog=new CommDialog(UserInfoEditActivity.this);
	                }
					commDialog.showDialogComm(authClickListener, -5,
	                        "确定要取消认证吗？", null);
					break;
				case 1:
					Intent authenit = new Intent(UserInfoEditActivity.this , AuthenHeadEnterActivity.class);
					startActivityForResult(authenit, 1302);
					break;
				default:
					break;
				}
            }
        }
    };
    /**
     * Confirmed cancellation. commDialog was created when the confirmation was shown; the reply
     * arrives as 1336 in the handler.
     */
    View.OnClickListener authClickListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	commDialog.dismiss();
        	setLoading(R.string.operation_ing, "正在操作,请稍后...");
            UserinfoOperation userinfoOperation=new UserinfoOperation(getApplicationContext(), UserInfoEditActivity.this, 1336);
            userinfoOperation.cancelAuth(getMyUid(), getLoginKey());
        }
    };
    /**
     * The dialog position is stored as centimetres by adding 122; for example, position 48 gives
     * 170.
     */
    private View.OnClickListener getHeightOnClickListener() {
    	View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userconfigShareprefence.addOneClick(ClickAnalysisConfigs.ME_SET_HEIGHT, 0);
				dataHashMap.put("height", (mHightDialog.getCurrentData()+122));
				userInfo.setHeight(mHightDialog.getCurrentData()+122);
				userbasic_listview1.setContentEdit(userInfo);
				mTvPrcent1.setText(6 - userbasic_listview1.getSize()+"/6");
				mHightDialog.dismiss();
			}
		};
		return onClickListener;
	}
    /**
     * Builds 151 entries from 122 CM to 272 CM. With no height set, it preselects 170 for gender 1
     * and 160 otherwise; for example, 160 - 122 = 38.
     */
    private void showHightDlg(int height) {
    	List<String> heights = new ArrayList<String>();
    	for(int i = 0 ;i < 151 ; i ++){
    		heights.add((i+122)+"CM");
    	}
		int selected;
		if(0 == height){
			if(userInfo.getGender() == 1){
				selected = 170-122;
			}else{
				selected = 160-122;
			}
		}else{
			selected = userInfo.getHeight()-122;
		}
		if (mHightDialog == null) {
			mHightDialog = new HightEducationDialog(this, heights);
		}
		mHightDialog.setCurrent(selected);
		mHightDialog.showDialog(getHeightOnClickListener(),"选择身高");

	}
    /**
     * Stores the selected dialog position as the education value and counts the selection.
     */
    private View.OnClickListener getOnClickListener() {
    	View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userconfigShareprefence.addOneClick(ClickAnalysisConfigs.ME_SET_EDUCATION, 0);
				dataHashMap.put("education", mEducationDialog.getCurrentData());
				userInfo.setEducation(mEducationDialog.getCurrentData());
				userbasic_listview1.setContentEdit(userInfo);	
				mTvPrcent1.setText(6 - userbasic_listview1.getSize()+"/6");
				mEducationDialog.dismiss();
			}
		};
		return onClickListener;
	}
    /**
     * The dialog is built once from Commtool.education and always opens on position 3.
     */
    private void showEdicationDlg() {
    	List<String> data = Arrays.asList(Commtool.education);
    	if (mEducationDialog==null) {
    		mEducationDialog=new HightEducationDialog(this,data);
		}
		mEducationDialog.setCurrent(3);
		mEducationDialog.showDialog(getOnClickListener(),"选择学历");
	}
    /**
     * Counts like, unlike and description saves. It is called only from the title save button,
     * just before saveInfo.
     */
    private void addClick(){
        if(!dataHashMap.isEmpty()){
            if(dataHashMap.get("like")!= null)
                userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_USERINFNO_LIKE_SAVE, 0);
            if(dataHashMap.get("unlike")!= null)
                userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_USERINFNO_UNLIKE_SAVE, 0);
            if(dataHashMap.get("description")!= null)
                userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_USERINFNO_ABOUT_SAVE, 0);
        }
    }
}
