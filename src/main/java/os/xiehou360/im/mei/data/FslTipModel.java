/*
 * Serializable settings for a one- or two-button tip. It holds info text, button names, an
 * optional title and, per button, a result code, a target Class and a HashMap of extra values.
 * Constructors fill only the text, the button names and at most the second target class;
 * everything else is set afterwards through setters. Unset result codes read as 0 and unset
 * references as null.
 */
package os.xiehou360.im.mei.data;

import java.io.Serializable;
import java.util.HashMap;

/*
 * 情趣提示类
 * Title
 * info
 * btname
 * onclick,<<使用hashmap
 */
public class FslTipModel implements Serializable
{
	
	private static final long serialVersionUID = 3811467191585515455L;
	/**
	 * Both flags start false. hasTitle turns true only through setTitle, and isOneBtn only through
	 * the boolean constructor or setOneBtn.
	 */
	boolean hasTitle=false,isOneBtn = false;
	String title, info, btnName1, btnName2;
	int resultcode1, resultcode2;

	// Transfer required 跳转参数
	Class<?> transferClass1, transferClass2;
	/**
	 * Serializing the model writes these maps' values too, so a non-serializable value makes
	 * serialization throw NotSerializableException.
	 */
	HashMap<String, Object> transferObj1, transferObj2;

	/**
	 * Package-private, so only code in this package can create an empty model.
	 */
	FslTipModel()
	{
	}

	public FslTipModel(String info, String btnName1, String btnName2)
	{
		this.info = info;
		this.btnName1 = btnName1;
		this.btnName2 = btnName2;
	}

	/**
	 * Stores the second button's target class; the first button's target stays null.
	 */
	public FslTipModel(String info, String btnName1, String btnName2,
			Class<?> transferClass2)
	{
		this.info = info;
		this.btnName1 = btnName1;
		this.btnName2 = btnName2;
		this.transferClass2 = transferClass2;
	}

	/**
	 * btnName2 stays null here, which goes with the single-button flag.
	 */
	public FslTipModel(String info, String btnName1, boolean isOneBtn)
	{
		this.info = info;
		this.btnName1 = btnName1;
		this.isOneBtn = isOneBtn;
	}

	public boolean isHasTitle()
	{
		return hasTitle;
	}

	public Class<?> getTransferClass2()
	{
		return transferClass2;
	}

	public void setTransferClass2(Class<?> transferClass2)
	{
		this.transferClass2 = transferClass2;
	}

	public boolean isOneBtn()
	{
		return isOneBtn;
	}

	public void setOneBtn(boolean isOneBtn)
	{
		this.isOneBtn = isOneBtn;
	}

	public String getBtnName1()
	{
		return btnName1;
	}

	public String getBtnName2()
	{
		return btnName2;
	}

	public String getInfo()
	{
		return info;
	}

	public int getResultcode1()
	{
		return resultcode1;
	}

	public int getResultcode2()
	{
		return resultcode2;
	}

	public String getTitle()
	{
		return title;
	}

	public Class<?> getTransferClass1()
	{
		return transferClass1;
	}

	public HashMap<String, Object> getTransferObj1()
	{
		return transferObj1;
	}

	public HashMap<String, Object> getTransferObj2()
	{
		return transferObj2;
	}

	public void setBtnName1(String btnName1)
	{
		this.btnName1 = btnName1;
	}

	public void setBtnName2(String btnName2)
	{
		this.btnName2 = btnName2;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public void setResultcode1(int resultcode1)
	{
		this.resultcode1 = resultcode1;
	}

	public void setResultcode2(int resultcode2)
	{
		this.resultcode2 = resultcode2;
	}

	public void setTitle(String title)
	{
		// The flag is set before the title and never reset, so even setTitle(null) makes
		// isHasTitle return true.
		hasTitle = true;
		this.title = title;
	}

	public void setTransferClass1(Class<?> transferClass1)
	{
		this.transferClass1 = transferClass1;
	}

	public void setTransferObj1(HashMap<String, Object> transferObj1)
	{
		this.transferObj1 = transferObj1;
	}

	public void setTransferObj2(HashMap<String, Object> transferObj2)
	{
		this.transferObj2 = transferObj2;
	}

}
