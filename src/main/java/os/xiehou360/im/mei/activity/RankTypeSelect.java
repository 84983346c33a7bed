package os.xiehou360.im.mei.activity;

/**
 * Implemented by the ranking screen to receive sub-type picks from the popup.
 */
public interface RankTypeSelect {
	/**
	 * Called with the 1-based index of the chosen rank type.
	 * 
	 * @param rankType
	 */
	void callbackType(int rankType);
}
