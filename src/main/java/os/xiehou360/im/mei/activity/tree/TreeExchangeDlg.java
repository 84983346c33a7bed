/*
 * Shows a confirm dialog to exchange either collected hearts (prop type 0) or fruit for a gift.
 * onCreate needs the "info" prop, and any non-zero type also needs a "gift" GiftInfo and a "count"
 * string; otherwise it closes. initView and initData fill the title, image and text for the chosen
 * case. Confirm broadcasts exchange_fruit with the gift and fruit type, or exchange_love with the
 * heart count, then sets result 200 and closes.
 */
package os.xiehou360.im.mei.activity.tree;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.TreeProp;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class TreeExchangeDlg extends BaseActivity implements View.OnClickListener
{
	TreeProp mProp;// 点击的道具
	GiftInfo mGiftInfo;// 点击的礼物
	boolean isTreeLove = false;// 是否是生命之树的爱心
	private int heartCount;// 收集的爱心数

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_exchangestore_item);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
		{
			finish();
		}
		else
		{
			mProp = (TreeProp) bundle.getSerializable("info");
			if (mProp == null)
			{
				finish();
			}
			else
			{
				// For hearts the price field holds the collected count; for gifts the "count"
				// extra replaces it.
				String count = mProp.getPrice();

				// Any non-zero type is treated as fruit and needs a GiftInfo.
				if (mProp.getType() != 0)
				{// 非爱心

					mGiftInfo = (GiftInfo) bundle.getSerializable("gift");
					if (mGiftInfo == null)
					{
						finish();
						return;
					}
					this.isTreeLove = false;
					count = bundle.getString("count");
				}
				else
				{// 爱心
					this.isTreeLove = true;
				}
				initView();
				initData(mProp.getName(), count);
			}
		}
	}

	private void initView()
	{
		TextView title = (TextView) findViewById(R.id.tipdg_tv_title);
		if (!isTreeLove)
		{
			title.setText(mGiftInfo.getGiftName());
		}
		else
		{
			title.setText(mProp.getName());
		}
		Button back = (Button) findViewById(R.id.treetip_btn_back);
		back.setOnClickListener(this);
		back.setBackgroundResource(R.drawable.tree_back_btn); 
		Button confirm = (Button) findViewById(R.id.treetip_btn_ex_confirm);
		confirm.setText("兑换");
		confirm.setBackgroundResource(R.drawable.tree_confirm_btn);
		confirm.setOnClickListener(this);

	}

	/**
	 * exchange为道具或礼物名字， count为需要的数量
	 * 
	 * @param exchange
	 * @param count
	 */
	private void initData(String exchange, String count)
	{
		TextView info = (TextView) findViewById(R.id.treetip_tv_count);
		ImageView imageView1 = (ImageView) findViewById(R.id.treetip_iv_gift_bg);
		ImageView imageView2 = (ImageView) findViewById(R.id.treetip_iv_gift);
		ImageLoader imageLoader = ImageLoader.getInstance(this.getApplicationContext());
		TextView info2 = (TextView) findViewById(R.id.treetip_tv_info);
		if (isTreeLove)
		{// 生命之树爱心
			// count must be a decimal integer string, or parseInt throws. Integer division drops
			// the remainder: 37 hearts give 3 life points.
			heartCount = Integer.parseInt(count);
			int tmp = Integer.parseInt(count) / 10;
			String secondStr = "可兑换" + tmp + "点生命值";
			String imageUrl = mProp.getImageUrl();
			info.setText(Html.fromHtml("<html>已收集" + count + "颗" + exchange + "<br/>" + secondStr + "</html>"));
			imageLoader.loadWidthoutResource(imageUrl, imageView2);
			imageView1.setImageResource(R.drawable.bg_box);
			info2.setText("提示：每10颗爱心可兑换一点生命值，每次兑换时最多将生命值补充到100，多余的爱心会继续保存在仓库中。");

		}
		else
		{// 果实兑换
			info.setText(Html.fromHtml("<html>需要<br/><B>" + exchange + " " + count + "<B></html>"));
			String imageUrl = mGiftInfo.getGiftImage();

			imageLoader.loadWidthoutResource(imageUrl, imageView1);
			String desString = mGiftInfo.getGiftDes();
			// A description that is null or the literal text "null" hides the tip line.
			if (desString == null || desString.equals("null"))
			{
				info2.setVisibility(View.GONE);
			}
			else
			{
				info2.setText("提示：" + desString);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.treetip_btn_back:
				finish();
				break;
			case R.id.treetip_btn_ex_confirm:
				// mGiftInfo is set only on the non-heart path, so its presence picks the fruit
				// broadcast over the heart one.
				if (mProp != null)
				{
					if (mGiftInfo != null)
					{
						Intent it = new Intent("com.xiehou.tree.exchange_fruit");
						it.putExtra("giftInfo", mGiftInfo);
						it.putExtra("fruitType", mProp.getType());
						sendBroadcast(it);
					}
					else
					{
						Intent it = new Intent("com.xiehou.tree.exchange_love");
						it.putExtra("count", heartCount);
						sendBroadcast(it);
					}
				}
				setResult(200);
				finish();
				break;
			default:

				break;
		}
	}
}
