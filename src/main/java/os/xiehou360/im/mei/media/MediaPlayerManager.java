/*
 * Plays raw sound resources through one MediaPlayer. play stops the current player when the resid
 * changes, creates a player with MediaPlayer.create when none exists, then starts it. Completion
 * or an error releases the player and clears the field, so the next play builds a new one.
 * Exceptions are printed or swallowed, not thrown.
 */
package os.xiehou360.im.mei.media;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{  
	private Context mContext;
	private MediaPlayer mMediaPlayer;
    private int tempResid;

	public MediaPlayerManager(Context mContext)
	{
		this.mContext = mContext;
	}

	public void play(int resid)
	{  
		try {  
	    	if(tempResid != resid)
			{  
			     stop();
			}
			tempResid = resid;
		    if(mMediaPlayer == null)
		    {  
				mMediaPlayer = MediaPlayer.create(mContext, resid); 
		    }
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
		} catch(Exception e)  {
			e.printStackTrace();
		}
	}

	public void stop(){
		try {  
			if(mMediaPlayer != null && mMediaPlayer.isPlaying())
			{  
				mMediaPlayer.stop();  
				mMediaPlayer.release();  
				mMediaPlayer = null;
			}
		} catch(Exception e) {}
	}

	public void release(){
		try {  
		    if(mMediaPlayer != null)
			{  
				mMediaPlayer.release();  
				mMediaPlayer = null;
			}
		} catch(Exception e)
		{}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		// Returning false makes MediaPlayer also call onCompletion. That second release finds the
		// field null and does nothing.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
	}
}
