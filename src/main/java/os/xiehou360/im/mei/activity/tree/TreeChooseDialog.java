/*
 * Shows a window sized as a dialog whose behaviour depends on the "type" extra. In store and prop
 * modes it requests grouped props through TreeHandler and lists them in a ListView. In use-prop
 * mode it shows one prop's price and effect, and on confirm it broadcasts an action for that prop.
 * The network callbacks treeError and treeOperation pack their results into a Message for the
 * handler built in initHanlder, which fills the money views and sets the list adapter. onCreate
 * reads the extras, then builds the views (list modes send the request from there), then creates
 * the handler.
 */
package os.xiehou360.im.mei.activity.tree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TreeHandler;
import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.model.MobileTradeAccount;
import com.cn.nortenex.andengine.model.TreeProp;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.adapter.TreeListViewAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.TipDataModeType;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.TreeLoadingDialog;

public class TreeChooseDialog extends BaseActivity implements HttpMsg_Treeoperation, View.OnClickListener
{
	public static int RIGHT_MSG = 1;// 正确消息
	public static int EMPTY_MSG = 2;// 暂无道具/仓库无东西消息
	public static int WRONG_MSG = 3;// 请求错误
	private Handler handler;
	private Button back; // 后退

	private TipDataModeType type;// 数据类型
	private String uid;// 所有者Id
	private TreeProp mProp;// 当前道具单元

	private ListView storeAndPropView;

	private TextView allMoneyTV;
	private LinearLayout moneyLL;
	public boolean isForOthers = false;// 是否是给别人购买树道具
	/**
	 * Set by getData and sent with the request: 3 for store, 2 for prop, 7 for use-prop.
	 */
	public int requestType = 0;// 哪一个tab

	private TextView diamond, bean;// 钻石个数，魔豆个数

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_choose);
		// Without extras the mode is unknown, so the activity closes at once.
		Bundle bd = getIntent().getExtras();
		if (bd == null)
		{
			finish();
			return;
		}
		else
		{
			type = (TipDataModeType) bd.get("type");
			uid = bd.getString("uid");
			// Only use-prop mode needs the "info" prop, because the title, price and effect views
			// all read it; without it the activity closes.
			boolean tag = type == TipDataModeType.TREE_USE_PROP;
			if (tag)
			{
				mProp = (TreeProp) bd.get("info");
				if (mProp == null)
				{
					finish();
					return;
				}
			}
			// getBoolean gives false when "forOther" is absent.
			isForOthers = bd.getBoolean("forOther");
			initView();
			initHanlder();
		}
	}

	public void initView()
	{
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// 获取宽、高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		// Width is 90% of the screen. Height is a multiple of densityDpi capped at the screen
		// height; for example, prop mode at 320 dpi wants 3.2*320=1024 px, which becomes 960 on a
		// 960 px tall screen. isForOthers wins over type, and use-prop mode for oneself keeps the
		// window's own height.
		p.width = (int) (nowWidth * 0.9);
		int scale = dm.densityDpi;
		if (isForOthers)
		{
			p.height = (int) (2.4 * scale) <= nowHeigth ? (int) (2.4 * scale) : nowHeigth;
		}
		else if (type == TipDataModeType.TREE_STORE)
		{
			p.height = (int) (2.8 * scale) <= nowHeigth ? (int) (2.8 * scale) : nowHeigth;
		}
		else if (type == TipDataModeType.TREE_PROP)
		{
			p.height = (int) (3.2 * scale) <= nowHeigth ? (int) (3.2 * scale) : nowHeigth;
		}
		getWindow().setAttributes(p);
		back = (Button) findViewById(R.id.treetip_btn_back);
		// List modes put a close button on the right and show the loading dialog until a reply
		// comes. Other modes hide it and show the left back button instead, and back is re-pointed
		// so the listener below lands on the visible one.
		if (type.equals(TipDataModeType.TREE_STORE) || type.equals(TipDataModeType.TREE_PROP))
		{
			back.setBackgroundResource(R.drawable.tree_close_btn);
			showLoadingDlg();
		}
		else
		{
			back.setVisibility(View.GONE);
			back = (Button) findViewById(R.id.treetip_btn_back_left);
			back.setBackgroundResource(R.drawable.tree_back_btn);
			back.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tipdg_tv_title);
		switch (type)
		{
			case TREE_STORE:
				title.setText("仓库");
				inflateGridListView();
				break;
			case TREE_PROP:
				title.setText("道具");
				if (isForOthers)
				{
					title.setText("道具");
				}
				inflateGridListView();
				break;
			case TREE_USE_PROP:
				title.setText(mProp.getName());
				inflateUseProp();
				break;
			default:
				title.setText("");
				break;
		}
	}

	public void showToast(String info)
	{
		Commtool.treeMessageBox(this, info);
	}

	public void initHanlder()
	{
		// The Handler binds to the thread running onCreate, so handleMessage and its view updates
		// run on the UI thread whatever thread the callbacks use.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// A what of 0 comes from treeError: show the text and close.
				if (msg.what == 0)
				{
					dismissLoadingDlg();
					showToast(bundle.getString("info"));
					finish();
				}
				else
				{
					// The payload is accepted only if it is a List whose every element is also a
					// List; otherwise list stays null and the dialog closes with a format error
					// below. An empty outer list passes this check, and the items in the inner
					// lists are not checked.
					Object listObj = bundle.get("list");

					ArrayList<ArrayList<TreeProp>> list = null;
					if (listObj != null)
					{
						if (listObj instanceof List<?>)
						{
							List<?> ListObj = (List<?>) listObj;
							boolean isList = true;
							for (Object object : ListObj)
							{
								if (object instanceof List<?>)
								{
								}
								else
								{
									isList = false;
									break;
								}
							}
							if (isList)
							{
								list = (ArrayList<ArrayList<TreeProp>>) listObj;
							}
						}
					}

					// Only list modes go on. The others return here, and since only list modes
					// showed the loading dialog, nothing is left open.
					switch (type)
					{
						case TREE_STORE:
							break;
						case TREE_PROP:
							// The money row is filled only for one's own prop list, the only case
							// where inflateGridListView looked up these views.
							if (isForOthers == false)
							{
								allMoneyTV.setText("账户余额:");
								moneyLL.setVisibility(View.VISIBLE);
								bean.setText(bundle.getString("bean"));
								diamond.setText(bundle.getString("diamond"));
							}
							break;
						default:
							return;
					}
					dismissLoadingDlg();

					// Template intent aimed at this same activity, carrying forOther and uid when
					// set, handed to the adapter with the list.
					Intent intent = new Intent(TreeChooseDialog.this, TreeChooseDialog.class);
					if (isForOthers)
					{
						intent.putExtra("forOther", isForOthers);
					}
					if (Commtool.stringValid(uid))
					{
						intent.putExtra("uid", uid);
					}
					if (list == null)
					{
						showToast("数据格式错误");
						finish();
						return;
					}

					TreeListViewAdapter adapter = new TreeListViewAdapter(list, TreeChooseDialog.this, intent);
					storeAndPropView.setAdapter(adapter);
				}
			}
		};
	}

	/**
	 * Maps the mode to urlType and requestType, then asks for page 1 with the stored login Uid,
	 * loginCode and the app's current tree id. This activity serves as both context and callback.
	 * The local uid hides the owner-id field, so the request uses the logged-in user's Uid.
	 */
	public void getData()
	{
		String uid = SharedPreEditor.getUserInfo(this, "Uid");
		int treeId = XiehouApplication.getInstance().getTreeId();
		int pageNum = 1;
		int urlType = 0;
		switch (type)
		{
			case TREE_STORE:
				urlType = 33;
				requestType = 3;
				break;
			case TREE_PROP:
				urlType = 32;
				requestType = 2;
				break;
			case TREE_USE_PROP:
				requestType = 7;
				urlType = 5;
				break;
			default:
				break;
		}
		TreeHandler treeHandler = new TreeHandler(this, this, urlType);
		treeHandler.getTreeDlgInfo(uid, treeId, pageNum, requestType,
				SharedPreEditor.getUserInfo(this, "loginCode"));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.treetip_btn_back_left:
			case R.id.treetip_btn_back:
				finish();
				break;
			// Only use-prop mode broadcasts, and the checks run in order: type 2 sends a fertilize
			// action, otherwise code 3631 a health-solution action and 3632 a revive action; other
			// props send nothing. For type 2 and 3631 the action switches when isForOthers is set.
			case R.id.treetip_btn_confirm:
				if (type == TipDataModeType.TREE_USE_PROP)
				{
					if (mProp.getType() == 2)
					{
						String action = "com.xiehou.tree.fertilize_self";
						if (isForOthers)
						{
							action = "com.xiehou.tree.fertilize_other";
						}
						Intent it = new Intent(action);
						if (uid != null)
						{
							it.putExtra("uid", uid);
						}
						it.putExtra("prop", mProp);
						sendBroadcast(it);
					}
					else if (mProp.getCode() == 3631)
					{
						String action = "com.xiehou.tree.buy.healt_solution";
						if (isForOthers)
						{
							action = "com.xiehou.tree.buy.healt_solution_other";
						}
						Intent it = new Intent(action);
						if (uid != null)
						{
							it.putExtra("uid", uid);
						}
						it.putExtra("prop", mProp);
						sendBroadcast(it);
					}
					else if (mProp.getCode() == 3632)
					{
						Intent it = new Intent("com.xiehou.tree.revive_self");
						sendBroadcast(it);
					}
				}
				// Result 200 is set whether or not a broadcast was sent.
				setResult(200);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Posts what=0 with the error text. The parameter type hides the mode field, and the handler
	 * never reads the "type" entry.
	 */
	@Override
	public void treeError(String info, int type)
	{
		Message msg = new Message();
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putString("info", info);
		bundle.putInt("type", type);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void treeOperation(Object data, Object account, int type, int code)
	{
		// Posts what=1. this.type is the mode and decides how data is read; the parameter type is
		// only copied into the bundle.
		Message msg = new Message();
		msg.what = 1;
		Bundle bundle = new Bundle();
		ArrayList<ArrayList<TreeProp>> rtStoreData;

		switch (this.type)
		{
			case TREE_STORE:
				rtStoreData = (ArrayList<ArrayList<TreeProp>>) data;
				bundle.putSerializable("list", rtStoreData);
				bundle.putInt("type", type);
				break;
			case TREE_PROP:
				// When account is null, the empty MobileTradeAccount is kept, so the getters below
				// still have an object to read.
				MobileTradeAccount tradeAccount = new MobileTradeAccount();
				if (account != null || account instanceof MobileTradeAccount)
				{
					tradeAccount = (MobileTradeAccount) account;
				}
				bundle.putString("bean", tradeAccount.getBean());
				bundle.putString("diamond", tradeAccount.getJewel());
				ArrayList<ArrayList<TreeProp>> tmpData = null;

				// Same shape check as the handler's: a List of Lists, or else tmpData stays null.
				if (data != null)
				{
					if (data instanceof List<?>)
					{
						List<?> ListObj = (List<?>) data;
						boolean isList = true;
						for (Object object : ListObj)
						{
							if (object instanceof List<?>)
							{
							}
							else
							{
								isList = false;
								break;
							}
						}
						if (isList)
						{
							tmpData = (ArrayList<ArrayList<TreeProp>>) data;
						}
					}
				}
				// 给别人时只保留第一组道具并附上第二组的第一个
				if (isForOthers)
				{
					// For example, groups [[a,b],[c,d]] give [[a,b,c]], and the first group is
					// changed in place. With fewer than two groups the result is an empty list,
					// which the handler accepts and shows as an empty list.
					ArrayList<ArrayList<TreeProp>> rtData = new ArrayList<ArrayList<TreeProp>>();

					if (tmpData != null && tmpData.size() > 1)
					{
						ArrayList<TreeProp> p = tmpData.get(0);
						ArrayList<TreeProp> t = tmpData.get(1);
						if (t != null && t.size() > 0)
						{
							p.add(t.get(0));
						}
						rtData.add(p);
					}
					bundle.putSerializable("list", rtData);
				}
				else
				{
					// tmpData may be null here, which the handler turns into a format error.
					bundle.putSerializable("list", tmpData);
				}
				bundle.putInt("type", type);
				break;
			// Use-prop mode sends an empty bundle, which the handler drops in its default branch.
			case TREE_USE_PROP:
				break;
			default:
				break;
		}
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Inflates the list stub. In prop mode for oneself it also finds the money views, keeping the
	 * row hidden until balances arrive, then starts the request.
	 */
	private void inflateGridListView()
	{
		ViewStub vs = (ViewStub) findViewById(R.id.treetip_vs_store);
		vs.setVisibility(View.VISIBLE);
		storeAndPropView = (ListView) findViewById(R.id.treetip_lv_grid);

		if (type == TipDataModeType.TREE_PROP)
			if (!isForOthers)
			{
				allMoneyTV = (TextView) findViewById(R.id.treetip_tv_allmoney);
				moneyLL = (LinearLayout) findViewById(R.id.treetip_ll_money);
				diamond = (TextView) findViewById(R.id.treetip_tv_diamon);
				bean = (TextView) findViewById(R.id.treetip_tv_bean);
				moneyLL.setVisibility(View.GONE);
				allMoneyTV.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) findViewById(R.id.treetip_iv_tmp);
				imageView.setVisibility(View.VISIBLE);
			}
		getData();
	}

	// 使用道具
	private void inflateUseProp()
	{
		// Inflates the use-prop stub, gathers its views into viewHolder and wires the confirm
		// button, then fills them from mProp.
		ViewStub vs = (ViewStub) findViewById(R.id.treetip_vs_useprop);
		vs.setVisibility(View.VISIBLE);
		viewHolder = new UsePropViewHolder();
		viewHolder.image = (ImageView) findViewById(R.id.treetip_iv_image);
		viewHolder.modouNum = (TextView) findViewById(R.id.treetip_tv_modounum);
		viewHolder.valueType = (TextView) findViewById(R.id.treetip_tv_proptype);
		viewHolder.otherAtt = (TextView) findViewById(R.id.treetip_tv_propvalue);
		viewHolder.otherAttValue = (TextView) findViewById(R.id.treetip_tv_othernum);
		viewHolder.buyBtn = (Button) findViewById(R.id.treetip_btn_confirm);
		viewHolder.buyBtn.setOnClickListener(this);
		viewHolder.buyBtn.setBackgroundResource(R.drawable.tree_confirm_btn);
		viewHolder.costTypeView = (ImageView) findViewById(R.id.tree_costtype);
		imageLoader = ImageLoader.getInstance(this.getApplicationContext());
		usePropData();
	}

	/**
	 * Cost type 2 is shown as diamonds and any other value as beans. Type 2 gets the growth label
	 * and type 3 the life label; other types keep the label from the layout.
	 */
	private void usePropData()
	{
		viewHolder.buyBtn.setText("购买");
		imageLoader.loadWidthoutResource(mProp.getImageUrl(), viewHolder.image);
		if (mProp.getCostType() == 2)
		{
			viewHolder.valueType.setText("钻石");
			viewHolder.costTypeView.setImageResource(R.drawable.pic_diamondlittle);
		}
		else
		{
			viewHolder.valueType.setText("魔豆");
			viewHolder.costTypeView.setImageResource(R.drawable.pic_beanlittle);
		}
		viewHolder.modouNum.setText(mProp.getPrice());
		viewHolder.otherAttValue.setText("+" + mProp.getAddValue());
		if (mProp.getType() == 2)
		{
			viewHolder.otherAtt.setText("成长值 ");
		}
		else if (mProp.getType() == 3)
		{
			viewHolder.otherAtt.setText("生命值 ");
		}
	}

	ImageLoader imageLoader;

	class UsePropViewHolder
	{
		ImageView image;
		TextView modouNum;
		TextView valueType;
		TextView otherAtt;
		TextView otherAttValue;
		Button buyBtn;
		ImageView costTypeView;
	}

	private UsePropViewHolder viewHolder;

	/**
	 * The loading dialog is handled through static calls on TreeLoadingDialog, and onDestroy
	 * closes it so it does not outlive this activity.
	 */
	private void showLoadingDlg()
	{
		TreeLoadingDialog.showDialog(this);
	}

	private void dismissLoadingDlg()
	{
		TreeLoadingDialog.closeDialog();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dismissLoadingDlg();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A result of 200 from request 100 or 101 closes this activity as well.
		if (requestCode == 100 && resultCode == 200)
		{
			this.finish();
		}
		if (requestCode == 101 && resultCode == 200)
		{
			this.finish();
		}
	}
}
