package os.xiehou360.im.mei.activity.talk.img.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一张带标签的图片：图片地址与其上的标签
 */
public class TagManager implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String backupUrl;
	private String imageUrl;
	private String cacheKey;
	private List<TagItem> tagItems;

	public List<TagItem> getTagItems() {
		return tagItems;
	}

	public void setTags(List<TagItem> tags) {
		this.tagItems = tags;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBackupUrl() {
		return backupUrl;
	}

	public void setBackupUrl(String backupUrl) {
		this.backupUrl = backupUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
