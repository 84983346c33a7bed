/*
 * Declares a success callback with a JSONObject and a failure callback with a message and two
 * flags, both taking a position.
 */
package os.xiehou360.im.mei.interfaces;

import org.json.JSONObject;

public interface OnUploadImgListener
{
	public void Success(JSONObject jsonObject,int position);
	public void Fail(String msg,boolean isNetPass,boolean isImgLarge,int position);
}
