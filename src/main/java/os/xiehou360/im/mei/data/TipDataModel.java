/*
 * Serializable data for a general tip dialog. Each constructor sets type, title and button name,
 * plus zero, one or two info strings or an image URL with one info string. Navigation targets,
 * result values and the second button are set afterwards. result and result2 start at -999,
 * twoButton starts false, and every other reference stays null until set.
 */
package os.xiehou360.im.mei.data;

import java.io.Serializable;

//普通弹出框的数据模型
public class TipDataModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	// title
	private String title;
	// button的名字
	private String btnName;
	private TipDataModeType type;
	// 需要显示的数据,最多三个
	private String imageUrl, info1, info2;
	
	private String secondBtnName;
	/**
	 * info1, info2 and imageUrl stay null with this constructor.
	 */
	public TipDataModel(TipDataModeType type, String title, String btnName)
	{
		this.title = title;
		this.btnName = btnName;
		this.type = type;
	}

	public TipDataModel(TipDataModeType type, String title, String btnName,
			String info)
	{
		this.title = title;
		this.btnName = btnName;
		this.type = type;
		this.info1 = info;
	}

	public TipDataModel(TipDataModeType type, String title, String btnName,
			String info1, String info2)
	{
		this.title = title;
		this.btnName = btnName;
		this.type = type;
		this.info1 = info1;
		this.info2 = info2;
	}

	/**
	 * imageUrl comes first so this signature (String, type, String, String, String) differs from
	 * the two-info constructor's (type, String, String, String, String).
	 */
	public TipDataModel(String imageUrl, TipDataModeType type, String title,
			String btnName, String info)
	{
		this.title = title;
		this.btnName = btnName;
		this.type = type;
		this.info1 = info;
		this.imageUrl = imageUrl;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	// 跳转参数
	private Class<?> toClass;
	/**
	 * Serializing the model writes this Object too, so a non-serializable value here or in
	 * toClassInfo2 makes serialization throw NotSerializableException.
	 */
	private Object toClassInfo;

	// 需要回调的参数:即点击操作后数据需要被更改的返回,如果为-999,则不回调
	private int result = -999;

	// 默认单按钮,如果需要两个按钮,则twobutton=true,并且设置secondbuttonName
	private boolean twoButton = false;
	// 如果有两个按钮,的以第二个error_code
	private int result2 = -999;
	// 如果有两个按钮,的以第二个跳转参数
	private Class<?> toClass2;

	private Object toClassInfo2;

	public void setToClass(Class<?> toClass)
	{
		this.toClass = toClass;
	}

	public Class<?> getToClass()
	{
		return toClass;
	}

	public void setToClassInfo(Object toClassInfo)
	{
		this.toClassInfo = toClassInfo;
	}

	public Object getToClassInfo()
	{
		return toClassInfo;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public int getResult()
	{
		return result;
	}

	public void setTwoButton(boolean twoButton)
	{
		this.twoButton = twoButton;
	}

	public boolean getTwoButton()
	{
		return twoButton;
	}

	public String getSecondBtnName()
	{

		return secondBtnName;
	}

	public int getResult2()
	{
		return result2;
	}

	public Class<?> getToClass2()
	{
		return toClass2;
	}

	public Object getToClassInfo2()
	{
		return toClassInfo2;
	}

	public void setSecondBtnName(String secondBtnName)
	{
		this.secondBtnName = secondBtnName;
	}

	public void setResult2(int result2)
	{
		this.result2 = result2;
	}

	/**
	 * The parameter is named toClass but sets only toClass2; the first target stays unchanged.
	 */
	public void setToClass2(Class<?> toClass)
	{
		this.toClass2 = toClass;
	}

	public void setToClassInfo2(Object toClassInfo)
	{
		this.toClassInfo2 = toClassInfo;
	}

	public TipDataModeType getType()
	{
		return type;
	}

	public String getBtnName()
	{
		return btnName;
	}

	public String getTitle()
	{
		return title;
	}

	public String getInfo1()
	{
		return info1;
	}

	public String getInfo2()
	{
		return info2;
	}
}
