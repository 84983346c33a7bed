/*
 * Builds on RefreshListActivity: onCreate shows the list under code 1801, request fetches the
 * goods, despatch records the user's score before passing results on, and a tap opens the good's
 * detail with that score.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.IntegralMarketRequest;
import com.cn.nortenex.andengine.model.IntegralGood;

import os.xiehou360.im.mei.activity.RefreshListActivity;

/**
 * 积分商城：商品列表（goods.getGoodsList，1801），点商品进详情（魔豆商品进 PropModouDetailActivity），
 * 详情带当前积分("other_msg")。
 */
public class IntegralMarketActivity extends RefreshListActivity<IntegralGood> {
	/**
	 * The last Integer seen as despatch's second argument; it stays 0 until one arrives, so a tap
	 * before then passes 0.
	 */
	private int score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showList("积分商城", 1801);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose item isn't an IntegralGood fail the instanceof check and are ignored.
				Object o = parent.getItemAtPosition(position);
				if (o instanceof IntegralGood) {
					IntegralGood good = (IntegralGood) o;
					Intent it = new Intent(IntegralMarketActivity.this,
							good.getIsModou() > 0 ? PropModouDetailActivity.class : IntegralPropDetailActivity.class);
					it.putExtra("info", good);
					it.putExtra("other_msg", score);
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected void request() {
		new IntegralMarketRequest(getApplicationContext(), this, 1801).requestGetGoodsList(getMyUid(), 1, 0);
	}

	@Override
	protected String itemText(IntegralGood good) {
		// e.g. a good named Ring priced 50 shows as "Ring  50积分".
		return good.getName() + "  " + good.getPrice() + "积分";
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		if (object1 instanceof Integer) {
			score = (Integer) object1;
		}
		// The score is taken before super.despatch runs, so it is already set when the base class
		// handles the result.
		super.despatch(object, object1, extra, type, arg1, arg2);
	}
}
