/*
 * Serializable bean for one channel template: id, icon url, seat and web-view flags, its archive,
 * and selected and clicked ints. Getters and setters store values as given.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * 频道模板（Gson解析）
 */
public class TemplateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int templateId;
	private String iconUrl;
	private int hasSeats; // 1为有座位
	private int hasWebView; // 1为有网页
	/**
	 * Nested bean filled from the JSON object under this name; it is null when the template has
	 * none.
	 */
	private ArchiveEntity archive;
	/**
	 * Both selected and clicked default to 0 when absent from the JSON.
	 */
	private int selected;
	private int clicked;

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getHasSeats() {
		return hasSeats;
	}

	public void setHasSeats(int hasSeats) {
		this.hasSeats = hasSeats;
	}

	public int getHasWebView() {
		return hasWebView;
	}

	public void setHasWebView(int hasWebView) {
		this.hasWebView = hasWebView;
	}

	public ArchiveEntity getArchive() {
		return archive;
	}

	public void setArchive(ArchiveEntity archive) {
		this.archive = archive;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getClicked() {
		return clicked;
	}

	public void setClicked(int clicked) {
		this.clicked = clicked;
	}

}
