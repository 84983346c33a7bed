/*
 * Holds a user's display title, filled from a JSON object by unshellTitle. The numeric type
 * chooses the title text plus the drawable resource ids used for the icon and the background.
 * Types 3 to 6 add the ranking value as a place number, types 1 and 2 show a fixed title, and any
 * other type gets an empty name with the man icon and background. The fields keep their defaults
 * until unshellTitle runs, and the setters can overwrite them afterwards.
 */
package os.xiehou360.im.mei.domain;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;

public class UserTitleInfo {
	

	private String name;
	private String rank;
	private String des;
	/**
	 * Title kind taken from the JSON; unshellTitle handles 1 to 6 and treats every other value as
	 * the default.
	 */
	private int type;
	private int icon; // 标题icon
	/**
	 * Drawable resource id for the title background, chosen by type in unshellTitle.
	 */
	private int bacground;
	
	public UserTitleInfo(){}
	

	
	public int getBacground() {
		return bacground;
	}

	public void setBacground(int bacground) {
		this.bacground = bacground;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}




	/**
	 * 解析标题
	 */
	public void unshellTitle(JSONObject obj) {
		// getInt and getString throw when a key is missing or has the wrong type. The catch then
		// prints the error and leaves name, icon and background as they were, while fields
		// assigned before the failure keep their new values.
		try {
			type = obj.getInt("type"); // 1, "魅力之星"
										// 2，"财富之星"
										// 3，"新秀榜" // 4，"新贵榜" // 5，"女神榜" // 6，"财神榜" 当type为3.4.5.6时名次从ranking中获得
			
			rank = obj.getString("ranking");
			des=obj.getString("des");
			StringBuffer sBuffer = new StringBuffer();
			// For example, type 4 with ranking "12" yields the name 新贵榜   第12名 with the man icon
			// and background.
			switch (type) {
			case 1:
				sBuffer.append("魅力之星 ");
				icon=R.drawable.ic_title_femal;
				bacground=R.drawable.title_bg_man;
				bacground=R.drawable.title_bg_femal;
				break;
			case 2:
				sBuffer.append("财富之星  ");
				icon=R.drawable.ic_title_man;
				bacground=R.drawable.title_bg_man;
				break;
			case 3:
				sBuffer.append("新秀榜   第");
				sBuffer.append(rank == null ? "":rank);
				sBuffer.append("名");
				icon=R.drawable.ic_title_femal;
				bacground=R.drawable.title_bg_femal;
				break;
			case 4:
				sBuffer.append("新贵榜   第");
				sBuffer.append(rank == null ? "":rank);
				sBuffer.append("名");
				icon=R.drawable.ic_title_man;
				bacground=R.drawable.title_bg_man;
				break;
			case 5:
				sBuffer.append("女神榜   第");
				sBuffer.append(rank == null ? "":rank);
				sBuffer.append("名");
				icon=R.drawable.ic_title_femal;
				bacground=R.drawable.title_bg_femal;
				break;
			case 6:
				sBuffer.append("财神榜   第");
				sBuffer.append(rank == null ? "":rank);
				sBuffer.append("名");
				icon=R.drawable.ic_title_man;
				bacground=R.drawable.title_bg_man;
				break;
			// Unknown types append nothing, so name ends up as an empty string.
			default:
				sBuffer.append("");
				icon=R.drawable.ic_title_man;
				bacground=R.drawable.title_bg_man;
				break;
			}
			// name is assigned only after the switch, so any exception thrown earlier leaves it
			// unchanged.
			name = sBuffer.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
