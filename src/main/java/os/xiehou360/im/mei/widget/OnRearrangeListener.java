/*
 * Callback reporting that an item moved from index from to index to.
 */
package os.xiehou360.im.mei.widget;

public interface OnRearrangeListener {
  void onRearrange(int from, int to);
}
