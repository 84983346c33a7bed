/*
 * Declares one callback that hands a MailInformation object to its implementer.
 */
package os.xiehou360.im.mei.interfaces;

import com.cn.nortenex.andengine.model.MailInformation;

public interface ItrAddContactByMail {
	public void  sendAddConcer(MailInformation  zx);
}
