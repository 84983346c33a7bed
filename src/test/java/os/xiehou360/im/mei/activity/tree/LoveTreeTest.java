package os.xiehou360.im.mei.activity.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;
import stubs.server.BackendServer;

/**
 * Job 25: the love tree opened as the profile opens it (LoadingTreeActivity type 1 → TreeMeActivity). Its sun
 * and water buttons each add growth, which the progress shows and which a second visit reads back; a fertiliser
 * bought from its 道具 grows it against the user's beans.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveTreeTest {

	/** Opens the user's tree through LoadingTreeActivity and returns TreeMeActivity once the tree arrived. */
	private static TreeMeActivity openTree() throws Exception {
		// screens the last visit opened (the first visit's guide, TreeBeginActivity) are not this one's
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		final Activity loading = Robolectric.buildActivity(LoadingTreeActivity.class, new Intent().putExtra("type", 1))
				.setup().get();
		assertTrue("tree loaded", JobTestSupport.await(() -> shadowOf(loading).peekNextStartedActivity() != null));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(TreeMeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TreeMeActivity.class, next).setup().get();
	}

	private static void awaitGrowth(final TreeMeActivity tree, final String shown) throws Exception {
		final TextView progress = (TextView) tree.findViewById(R.id.grouth_progress_tv);
		assertTrue("growth " + shown + ", shows " + progress.getText(),
				JobTestSupport.await(() -> shown.equals(progress.getText().toString())));
	}

	/** Opens the 道具 list from the tree, picks the prop by its name and confirms 购买 on its own dialog. */
	private static void buyProp(TreeMeActivity tree, String name) throws Exception {
		tree.findViewById(R.id.bottom_operation_image3).performClick();
		final Activity props = Robolectric.buildActivity(TreeChooseDialog.class, shadowOf(tree).getNextStartedActivity())
				.setup().get();
		assertTrue("the props list shows " + name, JobTestSupport.await(() -> JobTestSupport.find(
				props.getWindow().getDecorView(), name) != null && JobTestSupport.shows(props, "账户余额")));
		((View) JobTestSupport.find(props.getWindow().getDecorView(), name).getParent()).findViewById(R.id.item_object)
				.performClick();
		Activity use = Robolectric.buildActivity(TreeChooseDialog.class, shadowOf(props).getNextStartedActivity()).setup().get();
		use.findViewById(R.id.treetip_btn_confirm).performClick();
	}

	/** A fertiliser bought from the props grows the tree by its value and costs its beans; too poor, it is refused. */
	@Test
	public void aFertiliserFromThePropsGrowsTheTreeAgainstTheBalance() throws Exception {
		String[] user = JobTestSupport.freshUser("施肥人");
		BackendServer.state().table("accounts").put(new JSONObject().put("uid", user[0]).put("jewel", 0).put("bean", 30));
		JobTestSupport.loggedInAs(user[0], user[1]);
		TreeMeActivity tree = openTree();
		awaitGrowth(tree, "0/100");

		buyProp(tree, "普通化肥");
		awaitGrowth(tree, "20/100");
		buyProp(tree, "普通化肥");
		assertTrue("too few beans", JobTestSupport.await(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			return shown != null && shown.isShowing() && JobTestSupport.shows(shown.getWindow().getDecorView(), "魔豆余额不足");
		}));
		awaitGrowth(openTree(), "20/100");
	}

	@Test
	public void sunAndWaterGrowTheTreeAndTheGrowthIsKept() throws Exception {
		String[] user = JobTestSupport.freshUser("种树人");
		JobTestSupport.loggedInAs(user[0], user[1]);
		TreeMeActivity tree = openTree();
		awaitGrowth(tree, "0/100");

		tree.findViewById(R.id.bottom_operation_image1).performClick();
		awaitGrowth(tree, "10/100");
		tree.findViewById(R.id.bottom_operation_image2).performClick();
		awaitGrowth(tree, "20/100");

		awaitGrowth(openTree(), "20/100");
	}
}
