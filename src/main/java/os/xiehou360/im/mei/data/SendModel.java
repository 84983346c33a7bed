/*
 * Mutable request parameters: location, a list of Long ids, a first-page flag that starts true,
 * and a filter object created eagerly. noUids stays null until assigned.
 */
package os.xiehou360.im.mei.data;

import java.util.ArrayList;

public class SendModel
{
	public String geoHash;
	public ArrayList<Long> noUids;
	public boolean firstPage = true;
	public double longitude, latitude;
	public DiscoveryFilterData filterData = new DiscoveryFilterData();
	public DiscoveryFilterData getFilterData()
	{
		return filterData;
	}
	
	
	
}
