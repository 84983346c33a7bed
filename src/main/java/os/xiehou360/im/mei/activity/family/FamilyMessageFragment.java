/*
 * Shows family news messages read from the local MessageDao in a pull-to-refresh list. Each
 * onResume and each pull refresh runs refreshList. refreshList reads page 1 on a background thread
 * into messageList and posts 50102 when it gets a list, or 50104 when it gets nothing or fails.
 * The handler always ends the refresh indicator, and it hands the list to the adapter only while
 * the fragment is visible. onCreateView must create the store, list, adapter and handler before
 * the first refresh; updateMessage edits one message both in memory and in the store.
 */
package os.xiehou360.im.mei.activity.family;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.elderen.client.FamilyNewsMessage;

import com.cn.nortenex.andengine.entity.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class FamilyMessageFragment extends BaseFragment implements
		RequestCallback {

	PullToRefreshListView listView;
	Handler handler;

	MessageDao messageStore;
	/**
	 * Replaced wholesale by the background read in refreshList, then handed to the adapter by the
	 * handler.
	 */
	List messageList;
	MessageListAdapter adapter;

	CommListviewDialog sortDialog;
	UserconfigShareprefence messageCache;
	private boolean needRefresh;

	private AdapterView.OnItemClickListener createItemClickListener(final int pos) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adptView, View view, final int position, long id) {
			}
		};

	}

	private void initListView() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList(true);
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Changes the body in messageList first, refreshes the adapter, then writes the store by the
	 * message's id. Any exception, such as a position outside the list, is swallowed; a failing
	 * store write leaves only the displayed text changed.
	 */
	final void updateMessage(int position, String newContent) {
		try {
			((FamilyNewsMessage) messageList.get(position)).setBody(newContent);
			adapter.notifyDataSetChanged();
			messageStore.updateContent(((FamilyNewsMessage) messageList.get(position)).getM_id(), newContent);
		} catch (Exception e) {

		}
	}

	/**
	 * The animate argument is not used. Messages are loaded only while the fragment is visible;
	 * otherwise the thread only ends the refresh indicator.
	 */
	private void refreshList(boolean animate) {
		listView.startRefresh();
		Thread thread = new Thread() {
			public void run() {

				if (isVisible()) {
					try {
						// Runs off the main thread. A null result and an exception both end as
						// 50104, which only stops the refresh indicator.
						messageList = messageStore.getMessages(1);
						if (messageList != null) {
							Message msg = new Message();
							msg.what = 50102;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(50104);
						}

					} catch (Exception e) {
						handler.sendEmptyMessage(50104);
					}

				} else {
					handler.sendEmptyMessage(50104);
				}
			}
		};
		thread.start();
	}


	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The indicator is ended for every message, but the list update and toasts are
				// applied only while the fragment is visible.
				listView.onRefreshComplete();
				if (isVisible()) {
					switch (msg.what) {
					case 50102:
						adapter.setList(messageList);
						adapter.notifyDataSetChanged();
						break;
					case 50104:
						break;
					case 100000:
						CharSequence cs = (CharSequence) msg.obj;
						if (cs != null) {
							Toast.makeText(getActivity(), cs, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			}
		};

	}

	@Override
	public void onSuccess(Object data, Object bundle, Object hint, int methodId, int code, int pageIndex) {
		Message message = new Message();
		message.what = methodId;
		message.obj = data;
		// Network replies are posted with methodId as what; the handler acts only on 50102, 50104
		// and 100000.
		message.arg1 = code;
		message.arg2 = pageIndex;
		handler.sendMessage(message);
	}

	@Override
	public void onFailure(String hint, int methodId, int code) {
		Message message = new Message();
		message.what = 100000;
		message.obj = hint;
		handler.sendMessage(message);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_topic_new_fragment, container, false);
		// The store, list and adapter are created before initListView attaches the adapter;
		// onResume then relies on the store and handler being ready.
		messageStore = new MessageDao(XiehouApplication.getInstance()
				.getDatabase());
		messageList = new ArrayList();
		adapter = new MessageListAdapter(this);
		messageCache = new UserconfigShareprefence(getActivity());
		initListView();
		initHandler();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DialogUtils.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList(needRefresh);
		if (needRefresh)
			needRefresh = false;
	}
}
