package os.xiehou360.im.mei.activity.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import os.xiehou360.im.mei.JobTestSupport;
import os.xiehou360.im.mei.R;

/**
 * Job 25: the love tree opened as the profile opens it (LoadingTreeActivity type 1 → TreeMeActivity). Its sun
 * and water buttons each add growth, which the progress shows and which a second visit reads back.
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
