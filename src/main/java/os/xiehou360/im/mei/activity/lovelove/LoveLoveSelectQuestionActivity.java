/*
 * Shows a list of questions fetched for the current user and passes the chosen, edited question
 * back to its own caller. onCreate builds the handler, views and adapter before the first fetch,
 * and network results reach the handler through onSuccess and onError. The change button empties
 * the adapter and questionList and fetches again. A RESULT_OK from request 1001 carries the
 * "llquestioninfo" extra up and closes this screen.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.entity.HttpRequestTask;
import com.cn.nortenex.andengine.model.LoveLoveQuestion;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

/**
 * 问题选择界面
 */

public class LoveLoveSelectQuestionActivity extends BaseActivity implements View.OnClickListener, NetworkCallback {

    private ListView listView;
    private Handler handler;
    LoveLoveQuestion selectedQuestion;
    QuestionListAdapter adapter;
    List questionList = new ArrayList();

    private void loadQuestions() {
        showLoadingDialog();
        // The list request carries the user id, and its result arrives asynchronously through
        // onSuccess or onError.
        new HttpRequestTask(this, this, "http://mob.service.example/call.do?cmd=guessNew.guessList").requestWithUid(getUid());
    }

    private void initHandler() {
        // Created first in onCreate, so callbacks from the first fetch have a handler to post to.
        handler = new SelectQuestionHandler(this);
    }

    private void initViews() {
        initTitleBar();
        titleLeftView.setText(R.string.back);
        titleView.setText(R.string.love_love_select_question);
        titleLeftView.setOnClickListener(this);
        titleRightView.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv_ll4_select);
        findViewById(R.id.tv_change_ques).setOnClickListener(this);
    }

    private void initList() {
        adapter = new QuestionListAdapter(this);
        // Items are not checkable here; a tap goes to QuestionItemClickListener instead.
        adapter.setCheckable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new QuestionItemClickListener(this));
    }

    @Override
    public void onSuccess(Object response, Object other, Object other2, int taskId, int code, int cmd) {
        Message msg = new Message();
        msg.what = taskId;
        msg.obj = response;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(String error, int code, int cmd) {
        Message msg = new Message();
        msg.what = 100000;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 1001 is forwarded. A cancelled edit leaves this list open
        // for another choice.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("llquestioninfo", data.getSerializableExtra("llquestioninfo"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.tv_change_ques:
                // Both the adapter and questionList are cleared before refetching, so the new
                // batch replaces the old one instead of being appended.
                adapter.clearData();
                questionList.clear();
                loadQuestions();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovelove_question_select);
        initHandler();
        initViews();
        initList();
        loadQuestions();
    }
}
