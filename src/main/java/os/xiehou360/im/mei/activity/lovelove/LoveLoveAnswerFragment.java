/*
 * Shows a pull-to-refresh list of answers. onCreateView makes the adapter over answerList and
 * questionList before initListView binds it, then creates the handler. Loads go through
 * loadAnswers, which starts a LoadAnswersTask only when none is running. onResume and
 * onActivityResult both call it, and only the first resume shows the refresh header.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.cn.nortenex.andengine.model.GuessInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class LoveLoveAnswerFragment extends BaseFragment {

	UserconfigShareprefence sessionStore;

	MessageDao dataStore;

	List questionList = new ArrayList(), answerList = new ArrayList(), answers;

	Handler handler;

	PullToRefreshListView listView;

	AnswerListAdapter answerListAdapter;

	boolean loading;

	private boolean first_visible = true;

	private void initListView() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		listView.setonRefreshListener(new AnswerRefreshListener(this));
		listView.setOnItemClickListener(new AnswerItemClickListener2(this));
		listView.setOnItemLongClickListener(new AnswerItemLongClickListener(this));
		listView.setAdapter(answerListAdapter);
	}

	/**
	 * The header is shown before the loading check, so a refresh request during a running load
	 * shows the header but starts no second task.
	 */
	private void loadAnswers(boolean isRefresh) {
		if (isRefresh) {
			listView.showRefreshHeader();
		}
		if (!loading) {
			loading = true;
			new LoadAnswersTask(this).start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter must exist before initListView, which attaches it to the list view.
		rootView = inflater.inflate(R.layout.activity_topic_new_fragment, container, false);
		dataStore = new MessageDao(XiehouApplication.getInstance().getDatabase());
		answers = new ArrayList();
		answerListAdapter = new AnswerListAdapter(getActivity(), answerList, questionList);
		sessionStore = new UserconfigShareprefence(getActivity());
		initListView();
		initHandler();
		return rootView;
	}

	private AdapterView.OnItemClickListener createItemClickListener(final int position) {
		return new AnswerItemListener(this, position);
	}

	private void initHandler() {
		handler = new AnswerHandler2(this);
	}

	/**
	 * optString returns "" for missing keys, so absent fields become empty strings. The item is
	 * deletable only when "name" is non-empty. If rst is not valid JSON, the trace is printed and
	 * guessChallengeInfo is left unchanged.
	 */
	final void fillAnswer(GuessInfo guessChallengeInfo, String rst) {
		JSONObject json;
		try {
			json = new JSONObject(rst);
			guessChallengeInfo.setTitle(json.optString("title"));
			guessChallengeInfo.setContent(json.optString("content"));
			guessChallengeInfo.setImage(json.optString("image"));
			guessChallengeInfo.setDeletable(!StringUtils.isEmpty(json.optString("name", "")));// 通过name字段判断
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	CommListviewDialog listDialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads without the header after any returning activity, whatever its result code.
		loadAnswers(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the flag before clearing it, so only the first resume shows the refresh header.
		loadAnswers(first_visible);
		if (first_visible) {
			first_visible = false;
		}
	}
}
