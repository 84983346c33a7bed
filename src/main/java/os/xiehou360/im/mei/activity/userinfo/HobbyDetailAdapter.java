/*
 * Lists one category's hobby names and marks those whose code is in selectedCodes.
 */
package os.xiehou360.im.mei.activity.userinfo;

/** The hobbies of one category; chosen ones are marked. */
class HobbyDetailAdapter extends ChoiceRowAdapter {

	private SetHobbyDetailActivity activity;

	HobbyDetailAdapter(SetHobbyDetailActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The count is the shorter of the names and codes, so index i is valid in both; null names
		// give 0.
		return activity.hobbyNames == null ? 0 : Math.min(activity.hobbyNames.length, activity.candidateCodes.size());
	}

	@Override
	String getName(int position) {
		return activity.hobbyNames[position];
	}

	@Override
	boolean isSelected(int position) {
		// The code at the same position as the name is checked against the chosen set.
		return activity.selectedCodes.contains(activity.candidateCodes.get(position));
	}
}
