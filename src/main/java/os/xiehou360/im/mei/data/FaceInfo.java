/*
 * Serializable record holding one face entry, an int image value, its text and a type code, each
 * read and written through a plain getter and setter.
 */
package os.xiehou360.im.mei.data;

import java.io.Serializable;

public class FaceInfo implements Serializable{

	private int faceImg;
	private String faceText;
	//类型,1是普通表情,0是小脸表情,2是大表情
	private int type;
	public int getFaceImg() {
		return faceImg;
	}
	public void setFaceImg(int faceImg) {
		this.faceImg = faceImg;
	}
	public String getFaceText() {
		return faceText;
	}
	public void setFaceText(String faceText) {
		this.faceText = faceText;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	
	
	
}
