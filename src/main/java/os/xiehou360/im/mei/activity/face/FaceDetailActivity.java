/*
 * Shows one face package's details and lets the user buy or download it. onCreate requests the
 * details with task type 2402. The network layer answers through despatch or handleErrorInfo, and
 * the download utility answers through loadProgress, loadSuccess and loadError. Each of these only
 * posts a Message, so every view change runs in handler on the thread that created it in onCreate.
 * The application-wide map, keyed by package id, holds packages with a started download, so
 * setProgressContent checks it first and can show progress for a download begun on an earlier
 * visit. Long-pressing a grid cell previews that face in a popup.
 */
package os.xiehou360.im.mei.activity.face;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.FaceOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.utils.ImageLoaderGif;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyGridViewFace;
import os.xiehou360.im.mei.widget.MyGridViewFace.keyUpListener;

import pl.droidsonroids.gif.GifImageView;

/**
 * 表情详情
 */
public class FaceDetailActivity extends BaseActivity implements HttpMsg, LoadListener, OnClickListener {
	
	private final int LOAD_ERROR = 1;//下载出错
	private final int LOAD_ING = 2;//下载中
	private final int LOAD_SUCCESS = 3;//下载成功
	
	PopupWindow popWindow;//长按表情时显示表情预览的窗口
	
	/**主页表情架构*/
	private FaceInfo faceInfo;
	/**表情架构内表情信息*/
	private List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
	
	/**顶部封面图*/
    private ImageView front_cover_img;
    /**顶部中间表情架构图标*/
    private ImageView head_img;
    /**表情架构名称*/
    private TextView package_name_tv;
    /**表情包作者*/
    private TextView author_tv;
    /**价格*/
    private TextView price_tv;
    /**表情下载进度条父布局*/
    private RelativeLayout load_fl;
    /**"已经拥有"布局*/
    private LinearLayout already_have_ll;
    /**开始下载/购买按钮*/
    private Button operation_btn;
    /**表情架构简介*/
    private TextView introduce_tv;
    /**表情列表*/
    private MyGridViewFace gridview;
    /**版权信息*/
    private TextView copy_right_tv;
    /**进度条进度*/
    private LinearLayout progress_ll;
    /**表情加载进度条宽度*/
    private int progressWidth;
    /**表情加载进度条高度*/
    private int progressHeight;
    /**取消下载*/
    private ImageView cancel_img;

    //作者介绍
    /**作者头像*/
    private ImageView author_head_img;
    /**作者名*/
    private TextView author_name_tv;
    /**作者简介*/
    private TextView author_introduce_tv;
    
    /**
     * Built with the current user id; it tells whether a package's files are already on disk and
     * serves cached GIF streams for the preview.
     */
    private FaceFileUtil faceFileUtil;
    
    private ImageLoader imageLoader;
    private ImageLoaderGif imageLoaderGif;
    
    /**
     * Created only when a 2401 reply starts a download, so it stays null until then; the cancel
     * button checks for that.
     */
    private LoadFaceUtil faceUtil;
    
    private Myadapter myadapter;
    
    /**
     * True on API 21 and above; it chooses GifView over GifImageView in the preview popup.
     */
    private boolean version_five_up;
    
    /**
     * Receives every posted result. The message codes are the task types 2401 and 2402, the LOAD_*
     * constants, 4 for the progress poll and 100000 for errors, so any new code must not collide
     * with these.
     */
    private Handler handler;
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created lazily on the first purchase tap and reused afterwards.
	 */
	private CommDialog commDialog;
	/**下载进度轮询次数*/
	private int count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_detail);
		
		imageLoader = ImageLoader.getInstance(this);
		
		version_five_up = Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP;
		
		faceFileUtil = new FaceFileUtil(getMyUid());
		
		// The bar is 9dp tall and 25dp narrower than the screen; for example a 1080px screen at
		// density 3 gives 1080 - 75 = 1005px for 100%.
		progressHeight = Commtool.dip2px(this, 9);
		progressWidth = screenWidth - Commtool.dip2px(this, 25);
		
		imageLoaderGif = ImageLoaderGif.getInstance(this);
		initHandler();
		
		findWidget();
		initWidget();
		
		//获取表情架构
		FaceInfo faInfo = (FaceInfo) getIntent().getExtras().get("faceInfo");
		
		// Shows the name passed in right away; setContent replaces it once the full details
		// arrive.
		title_tv.setText(faInfo.getFacePackageName()==null ? "" : faInfo.getFacePackageName());
		
		//加载表情详情
		setLoading(R.string.loading_data, null);
		// Task type 2402 makes despatch route the reply to the matching handler case, which fills
		// faceInfo and faceInfos; until then faceInfo is null and the operation button does
		// nothing.
		FaceOperation faceOperation = new FaceOperation(this, this, 2402);
		faceOperation.faceDetail(getMyUid(), faInfo.getFacePackageId(), getLoginKey());
	}
	
	private void findWidget(){
		findTitleView();
		
		front_cover_img = (ImageView) findViewById(R.id.front_cover_img);
		head_img = (ImageView) findViewById(R.id.head_img);
		package_name_tv = (TextView) findViewById(R.id.package_name_tv);
		author_tv = (TextView) findViewById(R.id.author_tv);
		
		price_tv = (TextView) findViewById(R.id.price_tv);
		operation_btn = (Button) findViewById(R.id.operation_btn);
		already_have_ll = (LinearLayout) findViewById(R.id.already_have_ll);
		load_fl = (RelativeLayout) findViewById(R.id.load_fl);
		progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
		cancel_img = (ImageView) findViewById(R.id.cancel_img);
		
		introduce_tv = (TextView) findViewById(R.id.introduce_tv);
		gridview = (MyGridViewFace) findViewById(R.id.gridview);
		copy_right_tv = (TextView) findViewById(R.id.copy_right_tv);
		
		author_head_img = (ImageView) findViewById(R.id.author_head_img);
		author_name_tv = (TextView) findViewById(R.id.author_name_tv);
		author_introduce_tv = (TextView) findViewById(R.id.author_introduce_tv);
	}

	
	private void initWidget(){
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		
		// The cover's height is 3/8 of its width, e.g. 1080px wide gives 405px.
		front_cover_img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth*3/8));
		
		operation_btn.setOnClickListener(this);
		cancel_img.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		
		myadapter = new Myadapter();
		gridview.setAdapter(myadapter);
		
		gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent,  View view, int position, long id) {
			// getItemId returns the position, so id is the index into faceInfos.
			if(id>=0){
			    int index = (int)id;
			    showPop(view, faceInfos.get(index).getFaceImageUrl());
			}
			return false;
		    }
		});
		// Closes the preview when the grid reports keyUp.
		gridview.setkListener(new keyUpListener() {
		    @Override
		    public void keyUp() {
			if(popWindow!=null)
			    popWindow.dismiss();
		    }
		});
	}
	
	/**
	 * 设置加载进度条
	 * @param progress (1-100)加载百分
	 */
	private void setLoadProgress(int progress){
		// Out-of-range values are clamped: zero or less still draws 2% so a sliver is visible, and
		// 100 or more draws the full width.
		if(progress<=0){
			progress_ll.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressWidth*2/100, progressHeight);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.setMargins(Commtool.dip2px(this, 1), 0, 0, 0);
			progress_ll.setLayoutParams(layoutParams);
		}else if(progress>=100){
			progress_ll.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressWidth, progressHeight);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.setMargins(Commtool.dip2px(this, 1), 0, 0, 0);
			progress_ll.setLayoutParams(layoutParams);
		}else{
			progress_ll.setVisibility(View.VISIBLE);
			// Multiplies before dividing so integer math keeps precision: with width 1005 and
			// progress 40, 1005*40/100 = 402px, whereas dividing 40/100 first would give 0.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressWidth*progress/100, progressHeight);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.setMargins(Commtool.dip2px(this, 1), 0, 0, 0);
			progress_ll.setLayoutParams(layoutParams);
		}
	}
	
	
	/**
	 * 设置表情架构信息及表情
	 */
	private void  setContent(){
		// Does nothing until the 2402 reply has set faceInfo.
		if(faceInfo!=null){
			
			myadapter.notifyDataSetChanged();
			
			if(Commtool.stringValid(faceInfo.getFrontCover())){
				// The cover field may hold several URLs separated by semicolons; only the first is
				// shown.
				imageLoader.download(faceInfo.getFrontCover().split(";")[0], front_cover_img, R.drawable.img_default);
			}
			
			imageLoader.download(faceInfo.getFacePackageIcon(), head_img, R.drawable.commhead);
			package_name_tv.setText(faceInfo.getFacePackageName()==null ? "" : faceInfo.getFacePackageName());
			author_tv.setText("作者："+(faceInfo.getAuthorName()==null ? "" : faceInfo.getAuthorName()));
			// A positive price shows the amount with its unit, 钻石 for cost type 2 and 魔豆 for any
			// other; zero or less shows 免费.
			price_tv.setText(faceInfo.getPrice()>0 ? faceInfo.getPrice()+(faceInfo.getCostType()==2 ? "钻石" : "魔豆") : "免费");
			
			// false renders the current state without starting the progress poll.
			setProgressContent(false);
			
			introduce_tv.setText(faceInfo.getFacePackageDecDetail()==null ? "" : faceInfo.getFacePackageDecDetail());
			
			imageLoader.download(faceInfo.getAuthorHead(), author_head_img, R.drawable.commhead);
			author_name_tv.setText(faceInfo.getAuthorName()==null ? "" : faceInfo.getAuthorName());
			author_introduce_tv.setText(faceInfo.getAuthorDec()==null ? "" : faceInfo.getAuthorDec());
			
			title_tv.setText(faceInfo.getFacePackageName()==null ? "" : faceInfo.getFacePackageName());
			copy_right_tv.setText(getResources().getString(R.string.user_copy_right)+" "+(faceInfo.getCopyRight()==null ? "" : faceInfo.getCopyRight()));
		}
	}
	
	/**
	 * 根据下载/购买状态设置按钮、进度条及"已经拥有"的显示
	 * @param buy 为true时在下载中定时刷新进度
	 */
	private void setProgressContent(boolean buy){
		// A map entry means a download of this package was started, possibly on an earlier visit
		// to this screen; if the files are now on disk the download counts as finished and the
		// entry is dropped.
		if(XiehouApplication.getInstance().map.get(faceInfo.getFacePackageId())!=null){
			if(faceFileUtil.isFacePackageExist(""+faceInfo.getFacePackageId())){
				operation_btn.setVisibility(View.GONE);
				load_fl.setVisibility(View.GONE);
				already_have_ll.setVisibility(View.VISIBLE);
				XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
			}else{
				operation_btn.setVisibility(View.GONE);
				already_have_ll.setVisibility(View.GONE);
				load_fl.setVisibility(View.VISIBLE);
				// Restores the progress last stored in the shared entry, which LOAD_ING keeps
				// current.
				setLoadProgress(XiehouApplication.getInstance().map.get(faceInfo.getFacePackageId()).getLoadProgress());
				if(buy){
					handler.sendEmptyMessageDelayed(4, 1000);
				}
			}
		}else{
			// With no started download, a paid package needs state 2 before it can be downloaded,
			// otherwise the button offers 购买; a free package offers 下载 unless its files exist.
			if(faceInfo.getPrice()>0){
				
				if(faceInfo.getState()==2){
					if(faceFileUtil.isFacePackageExist(""+faceInfo.getFacePackageId())){
						operation_btn.setVisibility(View.GONE);
						already_have_ll.setVisibility(View.VISIBLE);
						load_fl.setVisibility(View.GONE);
					}else{
						// The button text chosen here is what onClick reads to decide between
						// purchase and download.
						operation_btn.setText("下载");
						operation_btn.setVisibility(View.VISIBLE);
						already_have_ll.setVisibility(View.GONE);
						load_fl.setVisibility(View.GONE);
					}
				}else{
					operation_btn.setText("购买");
					operation_btn.setVisibility(View.VISIBLE);
					already_have_ll.setVisibility(View.GONE);
					load_fl.setVisibility(View.GONE);
				}
			}else{
				if(faceFileUtil.isFacePackageExist(""+faceInfo.getFacePackageId())){
					
					operation_btn.setVisibility(View.GONE);
					already_have_ll.setVisibility(View.VISIBLE);
					load_fl.setVisibility(View.GONE);
					
				}else{
					operation_btn.setText("下载");
					operation_btn.setVisibility(View.VISIBLE);
					already_have_ll.setVisibility(View.GONE);
					load_fl.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Reply to a purchase or download-URL request. It is ignored if this package
				// already has an entry in the shared map; otherwise the package is marked state 2,
				// given the URL from msg.obj, registered in the map and handed to a new
				// LoadFaceUtil, and true starts the once-per-second progress poll.
				case 2401:
					setUnloading();
					if(XiehouApplication.getInstance().map.get(faceInfo.getFacePackageId())==null){
						faceInfo.setState(2);
						faceInfo.setFacePackageUrl(String.valueOf(msg.obj));
						XiehouApplication.getInstance().map.put(faceInfo.getFacePackageId(), faceInfo);
						
						faceUtil = new LoadFaceUtil(FaceDetailActivity.this, FaceDetailActivity.this);
						faceUtil.load(faceInfo, 0);
						
						setProgressContent(true);
					}
					break;
					
				case 2402:
					setUnloading();
					faceInfo = (FaceInfo) msg.obj;
					// The face list arrives in the message bundle under other_msg, where despatch
					// put it.
					faceInfos = (List<FaceInfo>) msg.getData().get("other_msg");
					setContent();
					break;
					
				case LOAD_SUCCESS:
					// The callback's position indexes faceInfos; the download is started with
					// position 0.
					XiehouApplication.getInstance().map.remove(faceInfos.get(msg.arg1).getFacePackageId());
					load_fl.setVisibility(View.GONE);
					already_have_ll.setVisibility(View.VISIBLE);
					operation_btn.setVisibility(View.GONE);
					
					// Announces the new package to receivers of com.xiehou.face_change with type
					// 2.
					Intent it = new Intent("com.xiehou.face_change");
					it.putExtra("type", 2);
					FaceDetailActivity.this.sendBroadcast(it);
					
					break;
				case LOAD_ING:
					// Stores progress in the shared entry only while it exists, so after a cancel
					// no entry is created again here.
					if(XiehouApplication.getInstance().map.get(faceInfos.get(msg.arg1).getFacePackageId())!=null)
						XiehouApplication.getInstance().map.get(faceInfos.get(msg.arg1).getFacePackageId()).setLoadProgress(msg.arg2);
					setLoadProgress(msg.arg2);
					break;
				case LOAD_ERROR:
					// Resets the stored progress and drops the map entry, so setProgressContent
					// falls back to the buy or download button.
					faceInfos.get(msg.arg1).setLoadProgress(0);
					XiehouApplication.getInstance().map.remove(faceInfos.get(msg.arg1).getFacePackageId());
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					setProgressContent(false);
					break;
					
				case 4:
					// Each tick redraws from the shared map and repeats after one second while the
					// entry remains, until count reaches 10; count is a field, so the ten ticks
					// are counted over the activity's lifetime.
					count++;
					setProgressContent(false);
					if(count<10 && XiehouApplication.getInstance().map.get(faceInfo.getFacePackageId())!=null){
						handler.sendEmptyMessageDelayed(4, 1000);
					}
					break;
					
				case 100000:
					setUnloading();
					// Error code 601 carries a JSON message that showBeanDialog parses; 600 goes
					// to the account dialog; any other code is shown as a toast.
					if(msg.arg1==601){
						showBeanDialog(String.valueOf(msg.obj));
					}else if(msg.arg1==600){
						showAccountDialog(msg.arg1);
					}else{
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					}
					break;
					
				default:
					break;
				}
			}
		};
	}
	
	private void showBeanDialog(String mesage){
		// -1 marks a missing field; a parse failure leaves both at -1 and falls back to the
		// account dialog with 601.
		int costJewel = -1;
		int costBean = -1;
		try {
			JSONObject object = new JSONObject(mesage);
			costJewel = object.optInt("costJewel", -1);
			costBean = object.optInt("costBean", -1);
		} catch (Exception e) {
		}
		if(costJewel<0){
			showAccountDialog(601);
		}else{
			// Confirming this dialog retries the purchase with the jewel cost taken from the error
			// reply instead of -1.
			showBeanDialog(costJewel, costBean, getOnClickListener(costJewel));
		}
	}
	
	private OnClickListener getOnClickListener(final int costJewel){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog before the request starts its own loading indicator.
				if(beanDialog!=null)
					beanDialog.dismiss();
				buy(costJewel);
			}
		};
	}
	
	/**
	 * 购买
	 * @param costJewel 钻石花费
	 */
	private void buy(int costJewel) {
		
		setLoading(R.string.operation_ing, null);
		FaceOperation faceOperation = new FaceOperation(this, this, 2401);
		// Reuses task type 2401, so the reply is handled the same way as a plain download request.
		faceOperation.buyFace(getMyUid(), faceInfo.getFacePackageId(), getLoginKey(), 0, costJewel);
	}
	
	
	/**
	 * Confirm action of the purchase dialog built in onClick.
	 */
	OnClickListener buyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			// Passes -1 as the jewel cost, the same value the download request sends; only the 601
			// error path supplies a real cost.
			buy(-1);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			this.finish();
			break;
			
		case R.id.operation_btn://购买/下载
			// Ignored while a request is running or before the details arrived; the button's
			// visible text chooses the branch.
			if(!loading && faceInfo!=null){
				if(operation_btn.getText().toString().equals("购买")){//购买
					if(commDialog == null){
						commDialog = new CommDialog(this);
					}
					
					StringBuffer content = new StringBuffer();
					content.append("确认花费");
					// Example: price 6 with cost type 2 gives 确认花费6钻石购买该表情吗？
					content.append(faceInfo.getPrice());
					content.append(faceInfo.getCostType()==2 ? "钻石" : "魔豆");
					content.append("购买该表情吗？");
					
					commDialog.showDialogComm(buyClickListener, "确认购买", content.toString(), "确定", null, null);
					
				}else{//下载
					//获取下载地址
					setLoading(R.string.loading_data, null);
					FaceOperation faceOperation = new FaceOperation(this, this, 2401);
					faceOperation.buyFace(getMyUid(), faceInfo.getFacePackageId(), getLoginKey(), 0, -1);//表情架构Id
				}
			}
			break;
		case R.id.cancel_img:
			// Works even when no LoadFaceUtil exists here, as for a download started on an earlier
			// visit: removing the map entry alone resets the view.
			if(faceFileUtil!=null && faceUtil!=null){
				faceUtil.setCancel(true);
			}
			XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
			setProgressContent(false);
			break;
		default:
			break;
		}		
	}
	
	@Override
	public void loadProgress(int progress, int position) {
		// Like the other callbacks it only posts a message, so the view update happens on the
		// handler's thread.
		Message message = new Message();
		message.what = LOAD_ING;
		message.arg1 = position;
		message.arg2 = progress;
		handler.sendMessage(message);
	}
	
	
	@Override
	public void loadSuccess(int position) {
		Message message = new Message();
		message.what = LOAD_SUCCESS;
		message.arg1 = position;
		handler.sendMessage(message);
	}


	@Override
	public void loadError(int position, String error) {
		Message message = new Message();
		message.what = LOAD_ERROR;
		message.arg1 = position;
		message.obj = error;
		handler.sendMessage(message);
	}
	
	
	@Override
	public void despatch(Object result, Object otherResult, Object extra, int taskType,
			int value1, int value2) {
		Message message = new Message();
		message.what = taskType;
		message.obj = result;
		message.arg1 = value1;
		message.arg2 = value2;
		
		// Only the detail reply carries the face list; it must be Serializable to fit in the
		// bundle.
		if(taskType==2402){
			if(otherResult!=null)
				message.getData().putSerializable("other_msg", (Serializable) otherResult);
		}
		
		handler.sendMessage(message);
	}


	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int extra) {
		
		Message message = new Message();
		message.obj = errorMsg;
		message.arg1 = errorCode;
		message.arg2 = extra;
		// 100000 is the single handler case for all failures; errorCode goes in arg1.
		message.what = 100000;
		
		handler.sendMessage(message);
	}
	
	class Myadapter extends BaseAdapter{
		LayoutInflater layoutInflater = LayoutInflater.from(FaceDetailActivity.this);

		@Override
		public int getCount() {
			// Size of the list from the latest 2402 reply; it is empty before that reply arrives.
			return faceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Using the position as id lets the long-click listener index faceInfos directly.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call, ignoring convertView.
			View view = layoutInflater.inflate(R.layout.list_item_face_review, null);
			FaceInfo faceInfo = faceInfos.get(position);
			ImageView operation_img = (ImageView) view.findViewById(R.id.operation_img);
			imageLoader.download(faceInfo.getFaceImageUrlSmall(), operation_img, R.drawable.img_default);
			TextView operation_tv = (TextView) view.findViewById(R.id.operation_tv);
			operation_tv.setText(faceInfo.getFaceName()==null? "" : faceInfo.getFaceName());
			return view;
		}
		
	}
	
	
	/**
	 * Preview views, set when the popup is first built; gif_face is used on API 21 and above,
	 * img_face below.
	 */
	GifView gif_face;
	GifImageView img_face;
	
	private void showPop(View view,String url) {
	    // An invalid URL shows no preview.
	    if(!Commtool.stringValid(url))
		return;
	    // The popup and its two image views are built once and reused; only one view is visible,
	    // depending on the API level.
	    if (popWindow == null) {
		LayoutInflater inflater = (LayoutInflater) this
			.getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.include_face_pop, null);
		
		gif_face = (GifView) v.findViewById(R.id.gif_face);
		img_face = (GifImageView) v.findViewById(R.id.img_face);
		
		if(version_five_up){
		    img_face.setVisibility(View.GONE);
		    gif_face.setVisibility(View.VISIBLE);
		}else{
		    img_face.setVisibility(View.VISIBLE);
		    gif_face.setVisibility(View.GONE);
		}
		
		popWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
			true);
	    }
	    
	    if(version_five_up){
		// Reloads only when the URL changes. It tries the package file cache, then the image
		// loader's cache, then a network load, unless a load is already running.
		if(gif_face.getUrl()==null||!gif_face.getUrl().equals(url)){
	            gif_face.setUrl(url);
	            InputStream inputStream = faceFileUtil.getFileCashInputStream(url);
	            if(inputStream!=null){
	        	gif_face.setMovieResource(inputStream);
	            }else{
	        	inputStream = imageLoader.getFileCashInputStream(url);
	        	if(inputStream!=null){
	        	    gif_face.setMovieResource(inputStream);
	        	}else{
	        	    if(!gif_face.isRun())//防止同一个gif被加载两次
	        		gif_face.loadImage(imageLoader);
	        	}
	            }
		}
	    }else{
		imageLoaderGif.download(url, img_face, R.drawable.commhead);
	    }

	    int location[] = new int[2];
	    view.getLocationOnScreen(location);

	    // A background drawable, even a fully transparent one, is needed for outside touches to
	    // dismiss a PopupWindow.
	    popWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
	    popWindow.setFocusable(true);
	    popWindow.setOutsideTouchable(true);
	    popWindow.update();
	    // Places the popup above the pressed cell: x = cell left + screenWidth/8 - 65dp, y = cell
	    // top - 138dp. At density 3 with screenWidth 1080 and the cell at (200, 800): x = 200 +
	    // 135 - 195 = 140 and y = 800 - 414 = 386.
	    popWindow.showAtLocation(view, Gravity.NO_GRAVITY,
		    location[0] + screenWidth / 8
			    -Commtool.dip2px(this, 130) / 2,
		    location[1] - Commtool.dip2px(this, 138));
	}
}
