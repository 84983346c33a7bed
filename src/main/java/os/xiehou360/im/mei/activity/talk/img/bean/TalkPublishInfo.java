package os.xiehou360.im.mei.activity.talk.img.bean;

import java.io.Serializable;
import java.util.List;

public class TalkPublishInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> imgurls;
	private String context;
	private int tagId;
	private String atMsg;
	private String tagName;
	private boolean anonymoused;

	public List<String> getImgurls() {
		return imgurls;
	}

	public void setImgurls(List<String> imgurls) {
		this.imgurls = imgurls;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getAtMsg() {
		return atMsg;
	}

	public void setAtMsg(String atMsg) {
		this.atMsg = atMsg;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public boolean getAnonymoused() {
		return anonymoused;
	}

	public void setAnonymoused(boolean anonymoused) {
		this.anonymoused = anonymoused;
	}

}
