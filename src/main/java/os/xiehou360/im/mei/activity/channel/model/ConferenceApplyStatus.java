/*
 * Integer codes naming the stages of a conference mic application.
 */
package os.xiehou360.im.mei.activity.channel.model;

public interface ConferenceApplyStatus {

	//属性:0正在申请；1排队请求；2全部结束
	
	int APPLYING = 0;
	int PENDING = 1;
	int DONE = 2;
}
