/*
 * Shows the game list, with each row holding an icon, name, player count, short intro, optional
 * label and download button. setList copies the given games into the adapter's own list and
 * refreshes. setmGameMsg swaps in a map from game code to unread count without refreshing, and
 * that map decides per row whether an unread badge or the intro text is shown. The download button
 * opens the game's URL with ACTION_VIEW when it is an http or https link, and otherwise shows a
 * toast saying the Android version is coming.
 */
package os.xiehou360.im.mei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GameListInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 游戏列表Adapter
 */
public class GameInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<GameListInfo> mList = new ArrayList<GameListInfo>();
	private ImageLoader imageLoader;
	/**
	 * Unread counts keyed by game code; the map starts empty, so no badge shows until setmGameMsg
	 * supplies one.
	 */
	private Map<Integer, Integer> mGameMsg;
	private Resources resource;

	/**
	 * The unread map is a HashMap with Integer keys rather than a SparseArray, hence the lint
	 * suppression.
	 */
	@SuppressLint("UseSparseArrays")
	public GameInfoAdapter(Context context) {
		this.mContext = context;
		imageLoader = ImageLoader.getInstance(context);

		mGameMsg = new HashMap<Integer, Integer>();
		resource = mContext.getResources();
	}

	public List<GameListInfo> getList() {
		return mList;
	}

	public void setList(List<GameListInfo> list) {
		// Clearing and then adding keeps the same list object, so a list obtained earlier from
		// getList sees the new contents.
		this.mList.clear();
		this.mList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void setmGameMsg(Map<Integer, Integer> gameMsg) {
		this.mGameMsg = gameMsg;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listitem_game_info,
					null);
			holder = new ViewHolder();
			holder.iv_game_icon = (ImageView) convertView
					.findViewById(R.id.iv_game_icon);
			holder.tv_game_name = (TextView) convertView
					.findViewById(R.id.tv_game_name);
			holder.play_people_num = (TextView) convertView
					.findViewById(R.id.play_people_num);
			holder.tv_game_intro = (TextView) convertView
					.findViewById(R.id.tv_game_intro);
			holder.tv_game_unread_tv = (TextView) convertView
					.findViewById(R.id.tv_game_unread_tv);
			holder.line_view1 = convertView.findViewById(R.id.line_view1);
			holder.line_view2 = convertView.findViewById(R.id.line_view2);
			holder.download_btn = (Button) convertView
					.findViewById(R.id.download_btn);
			holder.hotFlag = (TextView) convertView.findViewById(R.id.hot_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GameListInfo info = mList.get(position);

		imageLoader.download(info.getSmallIcon(), holder.iv_game_icon,
				R.drawable.img_default);
		holder.tv_game_name.setText(info.getGameName());
		holder.play_people_num.setText(info.getPlayerNum() + "人在玩");
		holder.tv_game_intro.setText(info.getGameShortDetail());
		holder.hotFlag.setText(info.getLabel());
		// The label view is hidden when the label is empty, so rows without a label show no blank
		// tag.
		holder.hotFlag.setVisibility(StringUtils.isNotEmpty(info.getLabel()) ? View.VISIBLE : View.GONE);
		holder.download_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Open the download link in a browser, or tell the user the game isn't available yet
				String downUrl = info.getDownloadUrl();
				if (StringUtils.isNotEmpty(downUrl) && (downUrl.startsWith("http:") || downUrl.startsWith("https:"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(downUrl));
					mContext.startActivity(intent);
				} else {
					XiehouApplication.getInstance().showToast("《" + info.getGameName() + "》Android版正在加紧上架中，敬请期待:-D");
				}

			}
		});

		// The badge shows only for a positive count. For example, {7 → 3} for game code 7 shows
		// "3" and hides the intro, while a missing code or a count of 0 shows the intro.
		// containsKey is checked first so a missing code never reaches the unboxing comparison.
		if (mGameMsg.containsKey(info.getGameCode())
				&& mGameMsg.get(info.getGameCode()) > 0) {
			holder.tv_game_unread_tv.setVisibility(View.VISIBLE);
			holder.tv_game_unread_tv.setText(""
					+ String.valueOf(mGameMsg.get(info.getGameCode())));
			holder.tv_game_intro.setVisibility(View.GONE);
		} else {
			holder.tv_game_unread_tv.setVisibility(View.GONE);
			holder.tv_game_intro.setVisibility(View.VISIBLE);
		}

		// The last row draws both divider lines in the deep colour. Other rows use the normal line
		// colour plus the item background, and both branches reset both lines for recycled views.
		if (position == mList.size() - 1) {
			holder.line_view1.setBackgroundColor(resource
					.getColor(R.color.line_color_deep));
			holder.line_view2.setBackgroundColor(resource
					.getColor(R.color.line_color_deep));
		} else {
			holder.line_view2.setBackgroundColor(resource
					.getColor(R.color.line_color));
			holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView iv_game_icon;

		TextView tv_game_name;
		TextView play_people_num;
		TextView tv_game_intro;
		TextView tv_game_unread_tv;
		Button download_btn;
		TextView hotFlag;

		View line_view1;
		View line_view2;
	}
}
