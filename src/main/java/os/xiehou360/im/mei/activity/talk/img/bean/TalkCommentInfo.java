/*
 * Serializable holder for one comment and the comment it refers to, with a getter and setter per
 * field and no other logic; strings stay null and anonymoused stays false until set.
 */
package os.xiehou360.im.mei.activity.talk.img.bean;

import java.io.Serializable;

public class TalkCommentInfo implements Serializable {
	
	/**
	 * Keeping an explicit serialVersionUID lets saved or sent instances load after compatible
	 * field changes; changing it makes older forms fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/** 动态评论内容 */
	private String context;
	/** 被评论人dycId */
	private String refId;
	/** 动态回复内容 */
	private String replayContext;
	/** 被评论人评论内容 */
	private String refContext;
	/** 被评论人匿名名字 */
	private String refAtMsg;
	/**评论人是否匿名*/
	private boolean anonymoused;

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getReplayContext() {
		return replayContext;
	}

	public void setReplayContext(String replayContext) {
		this.replayContext = replayContext;
	}
	
	public String getRefContext() {
		return refContext;
	}
	public void setRefContext(String refContext) {
		this.refContext = refContext;
	}

	public String getRefAtMsg() {
		return refAtMsg;
	}

	public void setRefAtMsg(String refAtMsg) {
		this.refAtMsg = refAtMsg;
	}

	public boolean isAnonymoused() {
		return anonymoused;
	}

	public void setAnonymoused(boolean anonymoused) {
		this.anonymoused = anonymoused;
	}
	
}
