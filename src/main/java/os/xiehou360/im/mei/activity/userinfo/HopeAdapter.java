package os.xiehou360.im.mei.activity.userinfo;

/** The "hope" choices; the row of the current value (1-based) is marked. */
class HopeAdapter extends ChoiceRowAdapter {

	private SetHopeActivity activity;

	HopeAdapter(SetHopeActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.hopeOptions.length;
	}

	@Override
	String getName(int position) {
		return activity.hopeOptions[position];
	}

	@Override
	boolean isSelected(int position) {
		return activity.selectedHope == position + 1;
	}
}
