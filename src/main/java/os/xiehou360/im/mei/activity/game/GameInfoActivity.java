package os.xiehou360.im.mei.activity.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.entity.GameOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GameBroad;
import com.cn.nortenex.andengine.model.GameDetailInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.CommShareActivity;
import os.xiehou360.im.mei.activity.FeedbackAddActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.adapter.GameBroadAdapter;
import os.xiehou360.im.mei.adapter.GameIntroImgAdapter;
import os.xiehou360.im.mei.adapter.GameSecretAdapter;
import os.xiehou360.im.mei.adapter.GameWealAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.GameAnalysis;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.HorizontialListView;
import os.xiehou360.im.mei.widget.MyListview;

/**游戏信息类
 */
public class GameInfoActivity extends BaseActivity implements OnClickListener,HttpMsg,IBroadcastReceiveListener{

    private String mGameCode;
    private ImageLoader mImageLoader;
    private MessageDao mMessageDao;
    private Handler mHandler;
    
    private String mDownloadUrl;    // 下载地址
    
    private NotificationIQ mNotificationIQ;
    
    private ImageView mIvGameImg;
    private ImageView mIvGameIcon;
    private ImageView mIvMsgHead;
    private TextView mTvGameName;
    private TextView mTvMsgTxt;
    private TextView mTvGameIntro;
    private MyListview mMlvBroad;
    private MyListview mMlvWeal;
    private MyListview mMlvSecret;
    
    private HorizontialListView mHlvIntroImg;
    
    private GameBroadAdapter mBroadAdapter;
    private GameWealAdapter mWealAdapter;
    private GameSecretAdapter mSecretAdapter;
    
    private GameIntroImgAdapter mIntroImgAdapter;
    
    private FrameLayout.LayoutParams mIvParams;
    
    private boolean mIsFirst = true;
    private String mGamePackName;
    private GameDetailInfo mDetailInfo;
    
    private GameSharePopupWindow mPopupWindow;      // 分享弹出窗口
    
    private String mShareImg;
    private String mShareTitle;
    private String mShareUrl;
    private String mGameName;
    
    private boolean isAvilible(Context context, String packageName){
		return Commtool.isPackageAvilible(this, packageName);
	}
    
    /**打开游戏
     * @param packName
     */
    private void startGame (String packName) {
    	Commtool.openGame(this, packName);
    }
    
    /**下载游戏
     * @param url
     */
    private void downloadGame (String url) {
        // Only http: and https: URLs are opened with a VIEW intent. An empty or other URL shows
        // the "coming soon" toast with the game name instead. mGameName is null until details have
        // loaded.
        if (StringUtils.isNotEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"))) {
            Intent intent = new Intent();        
            intent.setAction("android.intent.action.VIEW");    
            Uri content_url = Uri.parse(url);   
            intent.setData(content_url);  
            startActivity(intent);
        } else {
            XiehouApplication.getInstance().showToast("《" + mGameName + "》Android版正在加紧上架中，敬请期待:-D");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_info);
        initData();
        initUI();
        getMsgUnreadCnt();
    }
    private void getMsgUnreadCnt(){
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs off the UI thread because it reads the message database. mGameCode must
                // parse as an int, or this thread throws and message 1078 is never posted, so the
                // detail request in sendData is never made either.
                NotificationIQ iq = mMessageDao.getLastOneGameMessageByCode(
                        Integer.parseInt(mGameCode));
                Message msg = new Message();
                msg.obj = iq;
                msg.what = 1078;
                mHandler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * 请求游戏详情
     */
    private void sendData() {
        // The loading flag stops a second detail request from starting while one is still pending.
        // It is cleared only in the handler.
        if (!loading) {
            setLoading();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", getMyUid());
            // parseInt throws NumberFormatException when the "id" extra is not numeric.
            // GameAnalysis checks isNumeric first, but this call and the other parseInt calls do
            // not.
            map.put("gameCode", Integer.parseInt(mGameCode));
            new GameOperation(this, 
                    this, "http://api.example/call.do?cmd=game.mainPage")
                    .requestActions(5201, map, 1);
        }
    }
    
    /**
     * 初始化
     */
    private void initData() {
        mGameCode = getIntent().getStringExtra("id");
        mImageLoader = ImageLoader.getInstance(this);
        mMessageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message clears the loading state, including 1078. That is why sendData can
                // run straight after the first unread-count lookup without its loading guard
                // blocking it.
                setUnloading();
                switch (msg.what) {
                case 1078:
                    mNotificationIQ = (NotificationIQ) msg.obj;
                    // The first 1078 result only triggers the detail request. The message header
                    // is filled in later by the 52101 branch, so the unread count is already known
                    // when the detail view is drawn.
                    if (mIsFirst) {
                        sendData();
                        mIsFirst = false;
                    }else{
                        if(mNotificationIQ!=null
                                &&mNotificationIQ.getUnreadCount()>0){
                            mImageLoader.download(mNotificationIQ.getHead(), mIvMsgHead);
                            mTvMsgTxt.setText(mNotificationIQ.getUnreadCount()+"条消息");
                        }else{
                            mIvMsgHead.setVisibility(View.GONE);
                            mTvMsgTxt.setText("消息中心");
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvMsgTxt.getLayoutParams();
                            params.gravity=Gravity.CENTER;
                            mTvMsgTxt.setLayoutParams(params);
                            mTvMsgTxt.setGravity(Gravity.CENTER);
                        }
                    }
                    break;
                case 52101:
                    final GameDetailInfo detailInfo = (GameDetailInfo) msg.obj;
                    mDetailInfo = detailInfo;
                    mDownloadUrl = detailInfo.getDownUrl();
                    mShareImg = detailInfo.getIcon();
                    mShareTitle = "我正在玩" + detailInfo.getGameName() + "，你也来和我一起玩吧";
                    // The share link is always empty for this page.
                    mShareUrl = "";
                    mGameName = detailInfo.getGameName();
                    title_tv.setText(detailInfo.getGameName());
                    mImageLoader.download(detailInfo.getGameCover(), mIvGameImg,R.drawable.img_default);
                    mImageLoader.download(detailInfo.getIcon(), mIvGameIcon,R.drawable.img_default);
                    
                    mTvGameIntro.setText(detailInfo.getGameDetail());
                    mTvGameName.setText(detailInfo.getGameName());
                    
                    TextView play = (TextView) findViewById(R.id.tv_game_play_num);
                    play.setText(detailInfo.getAccountNum()+"人在玩");
                    
                    if(mNotificationIQ!=null
                            &&mNotificationIQ.getUnreadCount()>0){
                        mImageLoader.download(mNotificationIQ.getHead(), mIvMsgHead);
                        mTvMsgTxt.setText(mNotificationIQ.getUnreadCount()+"条消息");
                    }else{
                        mIvMsgHead.setVisibility(View.GONE);
                        mTvMsgTxt.setText("消息中心");
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvMsgTxt.getLayoutParams();
                        params.gravity=Gravity.CENTER;
                        mTvMsgTxt.setLayoutParams(params);
                        mTvMsgTxt.setGravity(Gravity.CENTER);
                    }
                    
                    // The player's own broadcast entry, when present, goes first, followed by the
                    // game's broadcast list. getGameBroad() must be non-null here, because addAll
                    // throws on null.
                    final List<GameBroad> broads = new ArrayList<GameBroad>();
                    if(detailInfo.getSelfBroad()!=null){
                        broads.add(detailInfo.getSelfBroad());
                    }
                    broads.addAll(detailInfo.getGameBroad());
                    mBroadAdapter.addBroadDatas(broads);
                    mSecretAdapter.addSecretData(detailInfo.getGameSecret());
                    mWealAdapter.addWealData(detailInfo.getGameWeal());
                    // Screenshot URLs arrive as one string separated by ";", for example
                    // "a.jpg;b.jpg", which gives two items. An empty string gives a single empty
                    // entry, and a null string throws here.
                    mIntroImgAdapter.addImgUrls(
                            Arrays.asList(detailInfo.getGameScreenshot()
                            .split(";")));
                    // A section that has no items hides its list, its header text and its divider
                    // together, so no empty heading is left on the page.
                    if(broads.isEmpty()){
                        mMlvBroad.setVisibility(View.GONE);
                        findViewById(R.id.tv_game_broad).setVisibility(View.GONE);
                        findViewById(R.id.view_broad_div).setVisibility(View.GONE);
                    }
                    if(detailInfo.getGameSecret().isEmpty()){
                        mMlvSecret.setVisibility(View.GONE);
                        findViewById(R.id.tv_game_secret).setVisibility(View.GONE);
                        findViewById(R.id.view_secret_div).setVisibility(View.GONE);
                    }
                    if(detailInfo.getGameWeal().isEmpty()){
                        mMlvWeal.setVisibility(View.GONE);
                        findViewById(R.id.tv_game_weal).setVisibility(View.GONE);
                        findViewById(R.id.view_weal_div).setVisibility(View.GONE);
                    }
                    
                    // mGamePackName keeps its earlier value when the response has no start
                    // package, so the install check below may use null.
                    if (StringUtils.isNotEmpty(detailInfo.getStart())) {
                        mGamePackName = detailInfo.getStart();
                    }
                    
                    // If the package is installed, only the start button is shown. Otherwise only
                    // the download button is shown, so each detail load leaves exactly one of the
                    // two visible.
                    if (isAvilible(GameInfoActivity.this, mGamePackName)) {
                        findViewById(R.id.btn_download_game).setVisibility(View.GONE);
                        findViewById(R.id.btn_start_game).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_download_game).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_start_game).setVisibility(View.GONE);
                    }
                    mMlvWeal.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            Intent it = new Intent(GameInfoActivity.this,GeneralWebViewActivity.class);
                            it.putExtra("url", mWealAdapter.getItem(position).getLink());
                            it.putExtra("name", "超值福利");
                            startActivity(it);
                        }
                    });
                    mMlvBroad.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // Only a tap on the position one past the last broadcast opens the
                            // ranking page. That position can only exist if the adapter adds a
                            // trailing row. Taps on ordinary broadcast rows do nothing.
                            if(position==broads.size()){
                                Intent it = new Intent(GameInfoActivity.this,GeneralWebViewActivity.class);
                                it.putExtra("url", detailInfo.getToplink());
                                it.putExtra("name", "排行榜");
                                startActivity(it);
                            }
                        }
                    });
                    mMlvSecret.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            Intent it = new Intent(GameInfoActivity.this,GeneralWebViewActivity.class);
                            // The position equal to the data size is treated as the trailing
                            // "more" row and opens the article link. Any other position opens that
                            // guide item's own link.
                            if(position==mSecretAdapter.getDataList().size()){
                                it.putExtra("url", detailInfo.getArticlelink());
                            }else{
                                it.putExtra("url", mSecretAdapter.getDataList().get(position).getLink());
                            }
                            it.putExtra("name", "游戏攻略");
                            startActivity(it);
                        }
                    });
                    
                    mHlvIntroImg.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            Intent it1 = new Intent(GameInfoActivity.this,MarryDiaryImageActivity.class);
                            it1.putExtra("index", position);
                            it1.putExtra("save", false);
                            // The full screenshot string, still separated by ";", is passed as
                            // both the large and the small image list, together with the tapped
                            // index.
                            it1.putExtra("imageBig", detailInfo.getGameScreenshot());
                            it1.putExtra("imageSmall", detailInfo.getGameScreenshot());
                            it1.putExtra("talk", false);
                            startActivity(it1);
                        }
                    });
                    break;
                case 52102:
                    showToast((String)msg.obj);
                    break;
                default:
                    break;
                }
            }
        };
    }
      
    private void showToast(String msg) {
        XiehouApplication.getInstance().showToast(msg);
    }

    /**
     * 初始化布局
     */
    private void initUI() {
        findTitleView();
        title_left_tv.setText(R.string.back);
        title_right_tv.setVisibility(View.GONE);
        // The share button is set up and then hidden again below, so share stays unreachable until
        // something makes it visible.
        title_right_imagebutton.setVisibility(View.VISIBLE);
        title_right_imagebutton.setImageResource(R.drawable.ic_talk_share_title);
        title_left_tv.setOnClickListener(this);
        title_right_imagebutton.setOnClickListener(this);
        
        // The title shows the caller's "info" extra until the detail response replaces it with the
        // game name.
        title_tv.setText(getIntent().getStringExtra("info"));
        title_right_imagebutton.setVisibility(View.GONE);
        
        findViewById(R.id.btn_start_game).setOnClickListener(this);
        findViewById(R.id.btn_download_game).setOnClickListener(this);
        findViewById(R.id.ll_game_msg).setOnClickListener(this);
        
        mIvGameImg = (ImageView) findViewById(R.id.iv_game_image);
        mIvGameIcon = (ImageView) findViewById(R.id.iv_game_icon);
        mIvMsgHead = (ImageView) findViewById(R.id.iv_msg_user_head);
        mTvGameName = (TextView) findViewById(R.id.tv_game_name);
        mTvMsgTxt = (TextView) findViewById(R.id.tv_msg_count);
        mTvGameIntro = (TextView) findViewById(R.id.tv_game_info);
        
        mMlvBroad = (MyListview) findViewById(R.id.mlv_game_broad);
        mMlvWeal = (MyListview) findViewById(R.id.mlv_game_weal);
        mMlvSecret = (MyListview) findViewById(R.id.mlv_game_secrets);
        mHlvIntroImg = (HorizontialListView) findViewById(R.id.hlv_game_image);
        mBroadAdapter = new GameBroadAdapter(this);
        mWealAdapter = new GameWealAdapter(this);
        mSecretAdapter = new GameSecretAdapter(this);
        mIntroImgAdapter = new GameIntroImgAdapter(this);
        mMlvBroad.setAdapter(mBroadAdapter);
        mMlvWeal.setAdapter(mWealAdapter);
        mMlvSecret.setAdapter(mSecretAdapter);
        mHlvIntroImg.setAdapter(mIntroImgAdapter);
        mMlvBroad.setFocusable(false);
        mMlvWeal.setFocusable(false);
        mMlvSecret.setFocusable(false);
        mHlvIntroImg.setFocusable(false);
        
        // The cover image is sized to the full screen width at a 2:1 ratio. For example, a width
        // of 1080 gives a height of 540.
        mIvParams = new FrameLayout.LayoutParams(screenWidth, screenWidth/2);
        mIvGameImg.setLayoutParams(mIvParams);
        
        findViewById(R.id.tv_yijian).setOnClickListener(this);
    }

    @Override
    public void despatch(Object object, Object object1, Object extra, int type,
            int arg1, int arg2) {
        // The response is handed to mHandler so that all view updates run on the thread that
        // created the handler, normally the UI thread. Every successful result is tagged 52101, so
        // the handler treats object as a GameDetailInfo.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", (Serializable) object);
        bundle.putSerializable("other_msg", (Serializable) object1);
        bundle.putSerializable("other2_msg", (Serializable) extra);
        bundle.putInt("type", arg2);
        msg.what = 52101;
        msg.arg1 = type;
        msg.arg2 = arg1;
        msg.obj = object;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleErrorInfo(String err, int code, int type) {
        // Errors go through the handler as 52102. The handler only shows msg.obj, the error text,
        // as a toast.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("error_msg", err);
        bundle.putInt("error_code", code);
        msg.what = 52102;
        msg.obj = err;
        msg.arg1 = code;
        msg.arg2 = type;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    /**游戏分析
     * @param code
     */
    private void GameAnalysis(String code){
        if(Commtool.isNumeric(mGameCode)){
            GameAnalysis gameAnalysis = new GameAnalysis();
            gameAnalysis.Analysis(getMyUid(), Integer.valueOf(mGameCode), code);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_tv:
            finish();
            break;
        case R.id.title_right_imagebutton:
            showSharePop();
            break;
        case R.id.btn_download_game: // 下载游戏
        	downloadGame(mDownloadUrl);
        	GameAnalysis("download");
            break;
        case R.id.btn_start_game: // 开始游戏
        	startGame(mGamePackName);
        	GameAnalysis("play");
            break;
        case R.id.ll_game_msg: // 游戏消息中心
            Intent i = new Intent(this,GameMsgCenterActivity.class);
            i.putExtra("id", Integer.parseInt(mGameCode));
            // Request code 1023 makes onActivityResult reload the unread count whenever the
            // message center returns, whatever its result code.
            startActivityForResult(i, 1023);
            
            GameAnalysis("message");
            break;
        case R.id.tv_yijian:
        	Intent intent = new Intent(this, FeedbackAddActivity.class);
        	if (mDetailInfo != null){
        		// The feedback type is chosen by a substring of the game name. Other games open
        		// feedback without a type. If details have not loaded, the tap does nothing.
        		if (mDetailInfo.getGameName().contains("驯龙记")){
        			intent.putExtra("type", 6);
        		}else if (mDetailInfo.getGameName().contains("万神无双")) {
        			intent.putExtra("type", 7);
				}
				startActivity(intent);
        	}
        	break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1023:
            getMsgUnreadCnt();
            break;
        default:
            break;
        }
    }

    /**弹出分享
     */
    private void showSharePop() {
        mPopupWindow = new GameSharePopupWindow(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.tv_ll_friend:// 分享至好友
                    mPopupWindow.dismiss();
                    shareToFriend();
                    break;
                case R.id.tv_ll_wechat:// 分享至微信
                    mPopupWindow.dismiss();
                    shareToWechat();
                    break;
                case R.id.tv_ll_pyq:// 分享至朋友圈
                    mPopupWindow.dismiss();
                    shareToPyq();
                    break;
                case R.id.tv_ll_weibo:// 分享至微博
                    mPopupWindow.dismiss();
                    shareSina();
                    break;
                case R.id.tv_ll_qq:// 分享至qq空间
                    mPopupWindow.dismiss();
                    shareToQq();
                    break;
                default:
                    break;
                }
            }
        });
        mPopupWindow.showAtLocation(title_right_imagebutton, Gravity.BOTTOM, 0, 0);
    }
    
    /**分享至好友
     */
    private void shareToFriend(){
        Intent inetnt = new Intent(this, GameShareActivity.class);
        inetnt.putExtra("title", mShareTitle);
        inetnt.putExtra("content", mShareTitle);
        inetnt.putExtra("icon", mShareImg);
        inetnt.putExtra("gameId",Integer.parseInt(mGameCode));
        // This uses mDetailInfo, which is null before details load. Calling it at that point would
        // throw.
        inetnt.putExtra("gameName",mDetailInfo.getGameName());
        inetnt.putExtra("gamePackage",mDetailInfo.getStart());
        inetnt.putExtra("fromGame",false);
        startActivityForResult(inetnt, 1317);
    }
    
    /**
     * 分享至微信
     */
    private void shareToWechat() {
        // wechat_type is reset to 0 before each WeChat or Moments share. The share type extra then
        // picks the target: 1 for WeChat, 2 for Moments, 3 for Weibo, 4 for QQ.
        XiehouApplication.getInstance().wechat_type = 0;
        Intent itIntent = new Intent(this, CommShareActivity.class);
        itIntent.putExtra("share_content",mShareTitle);
        itIntent.putExtra("share_image", mShareImg);
        itIntent.putExtra("share_link", mShareUrl);
        itIntent.putExtra("share_title", mShareTitle);
        itIntent.putExtra("share_type", 1);
        itIntent.putExtra("share_from", false);
        startActivityForResult(itIntent, 1317);
    }
    
    
    /**
     * 分享至微信朋友圈
     */
    private void shareToPyq() {
        XiehouApplication.getInstance().wechat_type = 0;
        Intent itIntent = new Intent(this, CommShareActivity.class);
        itIntent.putExtra("share_content",mShareTitle);
        itIntent.putExtra("share_image", mShareImg);
        itIntent.putExtra("share_link", mShareUrl);
        itIntent.putExtra("share_title", mShareTitle);
        itIntent.putExtra("share_type", 2);
        itIntent.putExtra("share_from", false);
        startActivityForResult(itIntent, 1317);
    }
    
    /**
     * 分享至微博
     */
    private void shareSina() {
        Intent itIntent = new Intent(this, CommShareActivity.class);
        // The Weibo text appends a mention to the share title. It is the only share that sets
        // share_award.
        itIntent.putExtra("share_content",mShareTitle+" @示例官微  ");
        itIntent.putExtra("share_image", mShareImg);
        itIntent.putExtra("share_link", mShareUrl);
        itIntent.putExtra("share_title", mShareTitle);
        itIntent.putExtra("share_type", 3);
        itIntent.putExtra("share_award", true);
        itIntent.putExtra("share_from", false);
        startActivityForResult(itIntent, 1317);
    }
    
    /**
     * 分享至腾讯qq
     */
    private void shareToQq() {
        Intent itIntent = new Intent(this, CommShareActivity.class);
        // QQ sharing sends empty content and relies on the title, image and link.
        itIntent.putExtra("share_content","");
        itIntent.putExtra("share_image", mShareImg);
        itIntent.putExtra("share_link", mShareUrl);
        itIntent.putExtra("share_title", mShareTitle);
        itIntent.putExtra("share_type", 4);
        itIntent.putExtra("share_from", false);
        startActivityForResult(itIntent, 1317);
    }

    @Override
    public void onReceive(Intent intent) {
        // getAction() may be null for some intents, which would throw here. Only the game system
        // message action triggers an unread-count refresh.
        if (intent.getAction().equals("com.xiehou.game_system_message")) { // 游戏广播
            getMsgUnreadCnt();
        }
    }
}
