package os.xiehou360.im.mei.activity.userinfo;

/** The hobby categories with their icons; a category holding a chosen hobby is marked. */
class HobbyListAdapter extends ChoiceRowAdapter {

	private SetHobbyActivity activity;

	HobbyListAdapter(SetHobbyActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.hobbyTypes == null ? 0 : Math.min(activity.hobbyTypes.length, activity.hobbyIcons.length);
	}

	@Override
	String getName(int position) {
		return activity.hobbyTypes[position];
	}

	@Override
	int getIcon(int position) {
		return activity.hobbyIcons[position];
	}

	/** Codes are 1000 + category * 100 + n. */
	@Override
	boolean isSelected(int position) {
		for (Integer code : activity.selectedCodes) {
			if ((code - 1000) / 100 == position)
				return true;
		}
		return false;
	}
}
