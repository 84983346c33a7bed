/*
 * Comparator for UserInfo whose mode is chosen by type. Mode 1 sorts by ascending distance parsed
 * with Double.valueOf, mode 0 by online time through Commtool.getDateSort, and mode 2 by
 * descending close value; any other mode treats all users as equal.
 */
package os.xiehou360.im.mei.utils;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.Comparator;

public class FriendSort implements Comparator<UserInfo>{
	
	int type=1;
	
	public FriendSort(int type){
		this.type = type;
	}

	@Override
	public int compare(UserInfo   lhs,   UserInfo   rhs) {
		if(1 == type){
			if (Double.valueOf(lhs.getDistance()) > Double.valueOf(rhs.getDistance())) 
				return 1;
			else 
			if(Double.valueOf(lhs.getDistance()).doubleValue() == Double.valueOf(rhs.getDistance()).doubleValue()) 
				return 0;
			
			else  
				return -1;
		}else if(0 == type){
			// A true result from getDateSort puts lhs after rhs. Equal time values give 0, and
			// every other pair gives -1.
			if(Commtool.getDateSort(lhs.getOnlineTime(), rhs.getOnlineTime()))
				return 1;
			else
			 if(lhs.getOnlineTime().equals(rhs.getOnlineTime()))
			  return 0;
			else
			 return -1;
		}else if(2 == type){
			if(lhs.getCloseValue()>rhs.getCloseValue())
				return -1;
			else  if(lhs.getCloseValue()==rhs.getCloseValue())
				return 0;
			else 
				return 1;
			
			
		}else{
			return 0;
		}
	}
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
