package os.xiehou360.im.mei.activity.userinfo;

/** The nine tag icons of the user's gender; the chosen label (1-based) is marked. */
class LabelAdapter extends ChoiceRowAdapter {

	private SetLableActivity activity;

	LabelAdapter(SetLableActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.icons.length;
	}

	@Override
	String getName(int position) {
		return "";
	}

	@Override
	int getIcon(int position) {
		return activity.icons[position];
	}

	@Override
	boolean isSelected(int position) {
		return activity.selectedLabel == position + 1;
	}
}
