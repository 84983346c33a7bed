/*
 * Turns a tapped row of the search list into a TopicInfo from the activity's results and starts
 * its detail screen with request code 1111.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.TopicInfo;

/**
 * 点搜索到的话题：线下活动（类别 1）进活动详情，其余进话题详情。
 */
class SearchResultItemClickListener implements AdapterView.OnItemClickListener {

	private final TopicSearchResultActivity host;

	SearchResultItemClickListener(TopicSearchResultActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header rows. With one header, position 3 maps to results index 2,
		// and a tap on the header gives a negative index, which returns.
		int index = position - host.listView.getHeaderViewsCount();
		if (index < 0 || index >= host.results.size()) {
			return;
		}
		TopicInfo topic = (TopicInfo) host.results.get(index);
		Intent intent;
		// Type 1 sends only the id as the extra. Any other type sends the whole TopicInfo object.
		if (topic.getType() == 1) {
			intent = new Intent(host, TopicActDetailActivity.class);
			intent.putExtra("info", topic.getId());
		} else {
			intent = new Intent(host, TopicDetailActivity.class);
			intent.putExtra("info", topic);
		}
		host.startActivityForResult(intent, 1111);
	}
}
