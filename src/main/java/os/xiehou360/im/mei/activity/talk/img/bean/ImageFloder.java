package os.xiehou360.im.mei.activity.talk.img.bean;

import java.io.Serializable;

public class ImageFloder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dir;
	private int count;
	private String firstImagePath;
	private String name;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
