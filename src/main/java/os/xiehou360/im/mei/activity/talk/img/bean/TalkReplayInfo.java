/*
 * Serializable holder for one reply: a head value, the reply content, a reference message and the
 * id of the item replied to. Each field has a getter and setter and stays null until set.
 */
package os.xiehou360.im.mei.activity.talk.img.bean;

import java.io.Serializable;

public class TalkReplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String head;
	private String dycContent;
	private String refAtMsg; 
	/** 被回复人dycId */
	private String refId;   
	
	public TalkReplayInfo() {
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getDycContent() {
		return dycContent;
	}

	public void setDycContent(String dycContent) {
		this.dycContent = dycContent;
	}

	public String getRefAtMsg() {
		return refAtMsg;
	}

	public void setRefAtMsg(String refAtMsg) {
		this.refAtMsg = refAtMsg;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	
}
