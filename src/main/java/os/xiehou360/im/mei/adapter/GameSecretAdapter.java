/*
 * Lists game guide articles followed by a trailing "all" footer row. The footer appears only when
 * the list is non-empty and sits at the position equal to the list size. Article rows fill the
 * type name, article title, abstract and cover image, and hide the type name view when it is
 * empty. addSecretData appends and refreshes, and getDataList returns the live backing list.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GameSecret;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.util.StringUtils;

public class GameSecretAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GameSecret> mDataSecrets;
	private ImageLoader mImageLoader;

	public GameSecretAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mDataSecrets = new ArrayList<GameSecret>();
		mImageLoader = ImageLoader.getInstance(context);
	}

	public void addSecretData(List<GameSecret> infos) {
		this.mDataSecrets.addAll(infos);
		notifyDataSetChanged();
	}

	public List<GameSecret> getDataList() {
		return mDataSecrets;
	}

	@Override
	public int getCount() {
		// Zero rows when empty; otherwise the size plus one. For example, 5 articles give
		// positions 0 to 4 as articles and position 5 as the footer.
		return mDataSecrets.isEmpty() ? 0 : mDataSecrets.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return mDataSecrets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SecretViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_game_secret, null);
			viewHolder = new SecretViewHolder();
			viewHolder.rlSecret = (RelativeLayout) convertView
					.findViewById(R.id.rl_game_secret);
			viewHolder.tvSecretTit = (TextView) convertView
					.findViewById(R.id.tv_game_secret_tit);
			viewHolder.tvSecretName = (TextView) convertView
					.findViewById(R.id.tv_game_secret_name);
			viewHolder.tvSecretNotice = (TextView) convertView
					.findViewById(R.id.tv_game_secret_notice);
			viewHolder.ivSecretHead = (ImageView) convertView
					.findViewById(R.id.iv_game_secret_img);
			viewHolder.tvSecretAll = (TextView) convertView
					.findViewById(R.id.tv_game_all_secret);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SecretViewHolder) convertView.getTag();
		}

		// The footer position hides the article layout and shows the "all" view. The article
		// branch resets both, since recycled views pass between the two kinds of row.
		if (position == mDataSecrets.size()) {
			viewHolder.rlSecret.setVisibility(View.GONE);
			viewHolder.tvSecretAll.setVisibility(View.VISIBLE);
		} else {
			viewHolder.rlSecret.setVisibility(View.VISIBLE);
			viewHolder.tvSecretAll.setVisibility(View.GONE);

			viewHolder.tvSecretTit.setText(mDataSecrets.get(position)
					.getTypeName());
			viewHolder.tvSecretName.setText(mDataSecrets.get(position)
					.getArticleTitle());
			viewHolder.tvSecretNotice.setText(mDataSecrets.get(position)
					.getArticleAbstract());
			mImageLoader.download(mDataSecrets.get(position).getCover(),
					viewHolder.ivSecretHead, R.drawable.img_default);

			// The type name text is set before this check, so an empty name still clears any old
			// text before the view is hidden.
			if (StringUtils.isNotEmpty(mDataSecrets.get(position).getTypeName())) {
				viewHolder.tvSecretTit.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvSecretTit.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
