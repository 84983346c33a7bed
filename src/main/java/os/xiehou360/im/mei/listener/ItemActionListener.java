/*
 * Both methods default to doing nothing, so an implementer overrides only what its list uses.
 */
package os.xiehou360.im.mei.listener;

/**
 * 列表项上的按钮回调（如话题的“加入”）：info/info2 为该项的数据，type 为动作，itemType 为项的类别或位置。
 */
public interface ItemActionListener {

	public default void onItemAction(Object info, Object info2, int type, int itemType) {
	}

	public default void onConfirm(Object info, Object info2, int type, int itemType) {
	}
}
