/*
 * Serializable holder of three image URLs; UploadImageCallback sets the first and display URLs
 * from the sticker upload and the second from the original image.
 */
package os.xiehou360.im.mei.activity.lovelove.img;

import java.io.Serializable;

public class UploadImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * UploadImageCallback sets this to the same URL as firstImageUrl.
	 */
	private String displayImage;
	private String secondImageUrl;
	private String firstImageUrl;

	public String getDisplayImage() {
		return displayImage;
	}

	public void setDisplayImage(String displayImage) {
		this.displayImage = displayImage;
	}

	public String getSecondImageUrl() {
		return secondImageUrl;
	}

	public void setSecondImageUrl(String secondImageUrl) {
		this.secondImageUrl = secondImageUrl;
	}

	public String getFirstImageUrl() {
		return firstImageUrl;
	}

	public void setFirstImageUrl(String firstImageUrl) {
		this.firstImageUrl = firstImageUrl;
	}

}
