/*
 * Eleven tip kinds, one of which each TipDataModel carries as its type.
 */
package os.xiehou360.im.mei.data;

public enum TipDataModeType
{
LOVE_TREE_INFO,
	ONE_INFO, TWO_INFO, NEWORDEAD_TREE,
	TREE_STORE, TREE_EXCHANGE_FRUIT, TREE_EXCHANGE_LOVE, TREE_PROP, TREE_USE_PROP,TREE_LIST,TREE_HISTORY
}
