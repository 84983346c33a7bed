/*
 * Records microphone PCM and hands each chunk to the native streamer on a background thread,
 * reporting a loudness value per chunk to an optional VolumeValueImpl. startPusher starts
 * recording and spawns one AudioRecordTask, which loops while mPusherRuning is true and the
 * recorder is recording. mLock guards each read against release, which nulls audioRecord under the
 * same lock so the task sees null and exits.
 */
package moqi.lianlian.live.pusher;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteOrder;

import moqi.lianlian.live.LianLianLiveSDK;
import moqi.lianlian.live.param.AudioParam;
import moqi.suanguo.live.sdk.LiveStreamNative;

public class AudioPusher extends PusherInterface {
    private AudioParam mParam;
    private AudioRecord audioRecord;
    private VolumeValueImpl mImpl;
    
    private int minBufferSize;
    
    Object mLock;
    

    public AudioPusher(AudioParam param, LiveStreamNative nativeat) {
        super(nativeat); 
        mParam = param;
        minBufferSize = AudioRecord.getMinBufferSize(mParam.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Capture is always mono 16-bit from the microphone, using the smallest buffer the
        // platform reports for this sample rate.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mParam.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        mNative.setAudioOptions(mParam.getSampleRate(), mParam.getChannel());
        mLock = new Object();
    }
    
    public void setVolumeImpl(VolumeValueImpl impl) {
    	mImpl = impl;
    }
    
    @Override
    public void startPusher() {
        if (audioRecord == null) {
        	return;
        }
        mPusherRuning = true;
        // Only a stopped recorder is started, so a second call while recording spawns no extra
        // reader thread; a recorder that throws or fails to reach the recording state is reported
        // as LiveStateAudioCaptureErr.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            try {
                audioRecord.startRecording();
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                	if(mListener!=null) {
                     mListener.onErrorPusher(LianLianLiveSDK.LiveStateAudioCaptureErr);
                	}
                } else {
					new Thread(new AudioRecordTask()).start();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            	if(mListener!=null) {
                    mListener.onErrorPusher(LianLianLiveSDK.LiveStateAudioCaptureErr);
                }
            }
        }
    }

    @Override
    public void stopPusher() {
        if (audioRecord == null) {
            return;
        }

        mPusherRuning = false;
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
    }

    @Override
    public void release() {
        if (audioRecord == null) {
            return;
        }
        synchronized (mLock) {
            mPusherRuning = false;
            if (audioRecord.getRecordingState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            }
            audioRecord = null;
        }
    }
    
	class AudioRecordTask implements Runnable {
        @Override
        public void run() {
            while (mPusherRuning) {
                // Each pass reads up to 2048 bytes, that is up to 1024 16-bit samples.
                byte[] buffer = new byte[2048];
                int len;
                // Reading under mLock keeps release from freeing the recorder mid-read, and a null
                // or no longer recording recorder ends the loop.
                synchronized (mLock) {
                    if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        break;
                    }
                    len = audioRecord.read(buffer, 0, buffer.length);
                }
                short[] sbuffer = Bytes2Shorts(buffer);
				double volume=countDb2(sbuffer);
				if(mImpl!=null){
					mImpl.getVolume(volume);
				}
              
                if (len > 0 && mNative != null) {
                    mNative.onCaptureAudio(buffer, len);
                }
            }
        }
        
        /**
         * Returns the RMS level in dB relative to full scale 32768, shifted by +100, or 0 when all
         * samples are zero. Example: RMS 32768 gives xx 1 and 100, while RMS 327.68 gives xx 0.01,
         * 20*log10 of -40, so 60.
         */
        public double countDb2(short [] data) {
			float TempSample=0;
			float BASE=32768;
			for(int i=0;i<data.length;i++){
				TempSample+=data[i]*data[i];
			}
			float TempMaxAmplitude =(float) Math.sqrt(TempSample/data.length);
			float xx=(TempMaxAmplitude/BASE);
			float db = 0f;
			if(xx>0){
				db = (float)(20 * Math.log10(xx))+100;
				return db;
			}else{
				// no signal
				return 0;
			}
		}
        
     // 将byte[]转换为short[]
  		public short[] Bytes2Shorts(byte[] buf) {
  			   // Bytes 2i and 2i+1 form sample i in the CPU's native byte order, and an odd
  			   // trailing byte is dropped.
  			   short[] s = new short[buf.length / 2];
  			   for(int iLoop = 0;iLoop < s.length;iLoop++) {
  			        byte[] temp = new byte[2];
  			        for(int jLoop = 0;jLoop < temp.length;jLoop++) {
  			              temp[jLoop] = buf[iLoop * 2 + jLoop];
  			             
  			        }
  			        s[iLoop] = getShort(temp);
  			   }
  			   return s;
  			}
  		
  		public boolean checkCPU() {
      		return (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
      	}
  		
  		public short getShort(final byte[] buf) {
      		return getShort(buf, checkCPU());
      	}

  		public short getShort(final byte[] buf, final boolean bBigEnding) {
  			if (buf == null) {
  				throw new IllegalArgumentException("byte array is null!");
  			}
  			if (buf.length > 2) {
  				throw new IllegalArgumentException(
  						"byte array size > 2 !");
  			}
  			short r = 0;
  			// Big-endian takes buf[0] as the high byte, otherwise the loop runs backwards so the
  			// last byte is high; {0x34, 0x12} on a little-endian CPU gives 0x1234. Masking with
  			// 0xff stops sign extension.
  			if (bBigEnding) {
  				for (int i = 0; i < buf.length; i++) {
  					r <<= 8;
  					r |= (buf[i] & 0x00ff);
  				}
  			} else {
  				for (int i = buf.length - 1; i >= 0; i--) {
  					r <<= 8;
  					r |= (buf[i] & 0x00ff);
  				}
  			}

  			return r;
  		}

    }
    
}
