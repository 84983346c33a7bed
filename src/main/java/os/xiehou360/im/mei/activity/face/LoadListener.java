/*
 * Callbacks through which LoadFaceUtil reports download progress, success and errors by position.
 */
package os.xiehou360.im.mei.activity.face;

public interface LoadListener {
	void loadProgress(int progress,int position);
	void loadSuccess(int position);
	void loadError(int position,String errorMsg);
}
