/*
 * Runs readPhoneContacts off the main thread, then posts syncContacts to activity.handler so
 * matching runs on the main thread; nothing is posted when reading returns false.
 */
package os.xiehou360.im.mei.activity.addcontacts;

/**
 * 后台读手机通讯录，读到后回到主线程去匹配号码（读失败时 readPhoneContacts 已发了消息）
 */
class ContactsLoadTask extends Thread {
	private AddContactsByMaillist activity;

	ContactsLoadTask(AddContactsByMaillist activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.readPhoneContacts()) {
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					activity.syncContacts();
				}
			});
		}
	}
}
