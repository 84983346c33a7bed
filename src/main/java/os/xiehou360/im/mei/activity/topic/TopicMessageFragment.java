/*
 * Shows the topic message list in a pull-to-refresh view backed by MessageDao. Loading runs on a
 * LoadThread and the list is refreshed on each resume. The listeners, handler, adapter and thread
 * are separate classes given this fragment, and they share its package-visible fields such as
 * messages, messageDao and uiHandler.
 */
package os.xiehou360.im.mei.activity.topic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class TopicMessageFragment extends BaseFragment {

	PullToRefreshListView listView;

	Handler uiHandler;
	CommListviewDialog operationDialog;
	UserconfigShareprefence preferences;

	MessageDao messageDao;
	List messages;
	TopicMessageAdapter messageAdapter;

	private boolean refreshPending;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_topic_new_fragment, container, false);

		// The DAO, list and adapter are created before initListView, because it attaches the
		// adapter; the handler is created last.
		messageDao = new MessageDao(XiehouApplication.getInstance().getDbHelper());
		messages = new ArrayList();
		messageAdapter = new TopicMessageAdapter(this);
		preferences = new UserconfigShareprefence(getActivity());

		initListView();

		initHandler();

		return rootView;
	}

	private void initListView() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		listView.setonRefreshListener(new MessageRefreshListener(this));
		listView.setOnItemClickListener(new MessageItemClickListener(this));
		listView.setOnItemLongClickListener(new MessageItemLongClickListener(this));
		listView.setAdapter(messageAdapter);
	}

	private void initHandler() {
		uiHandler = new FragmentHandler(this);
	}

	/**
	 * Gives a listener bound to one fixed list position.
	 */
	AdapterView.OnItemClickListener itemClickListener(int position) {
		return new PositionItemClickListener(this, position);
	}

	void refreshMessages(boolean clear) {
		// The refresh header is shown first; the load runs on a new thread each call, so repeated
		// calls can overlap.
		listView.setRefreshing();
		new LoadThread(this).start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A refresh runs on every resume; refreshPending is passed once and then cleared.
		refreshMessages(refreshPending);

		if (refreshPending) {
			refreshPending = false;
		}
	}
}
