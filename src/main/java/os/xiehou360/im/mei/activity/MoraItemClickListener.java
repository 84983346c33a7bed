package os.xiehou360.im.mei.activity;

/** A tap on a morra message opens the profile of the player who sent it. */
class MoraItemClickListener extends ConversationClickListener {

	MoraItemClickListener(MessageMoraActivity activity, int position) {
		super(activity, position);
	}
}
