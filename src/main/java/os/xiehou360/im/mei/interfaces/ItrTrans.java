package os.xiehou360.im.mei.interfaces;

//把某个数据从from 转到Tos
//如：从company  转到model中

public interface ItrTrans {
	/**
	 * Copies data from one object into another; left and right are passed on as-is.
	 */
	public void trans(Object from,Object Tos, int left, int right);
}
