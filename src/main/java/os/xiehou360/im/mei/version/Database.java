/*
 * Stores, updates, reads and deletes an integer-to-integer map kept under a download path string.
 */
package os.xiehou360.im.mei.version;

import java.util.Map;

public interface Database { 

	public abstract void save(String downpath, Map<Integer, Integer> map); 

	public abstract void update(String downpath, Map<Integer, Integer> map);

	public abstract Map<Integer, Integer> getData(String downpath);

	public abstract void delete(String download);

}
