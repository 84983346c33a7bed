/*
 * Records, downloads and plays AMR voice clips in a mediaFile_broadcast folder under external
 * storage, and reports to a ChatAudioListener with a caller position. A remote clip's file is
 * named by the URL's hashCode plus .amr; reSetName, isFileExit, getFilePath, playUrl and
 * downLoadFile all build that same name. Playback keeps one MediaPlayer across calls. Downloads
 * run on a worker thread and post their outcome to a Handler, so decode and handleMediaError run
 * on the thread that constructed this object, which needs a Looper.
 */
package os.xiehou360.im.mei.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import os.xiehou360.im.mei.utils.Commtool;

@SuppressLint("HandlerLeak")
public class VoiceBroadcastOperation implements AppConfig, IHttpUrl{
	static String AUDIO_RECORD = "/mediaFile_broadcast";
	private MediaRecorder mediaRecorder;  
    private ChatAudioListener listener;
    private File audioFile;
	private MediaPlayer mediaPlayer;
	/**
	 * True from just before playback starts until it completes, fails or stopPlay runs.
	 */
	private boolean playing;
    private String my_card_path;
	public int getMyPosition() {
		return myPosition;
	}

	public void setMyPosition(int myPosition) {
		this.myPosition = myPosition;
	}
	/**
	 * Set by play and read by the completion and error callbacks when they fire, so they report
	 * the latest play's position.
	 */
	private int myPosition;
	
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public File getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(File audioFile) {
		this.audioFile = audioFile;
	}

	Context context;
	public VoiceBroadcastOperation(Context context,ChatAudioListener listener){
		this.context=context;
		this.listener=listener;
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append(Environment.getExternalStorageDirectory().getPath());
		stringBuffer.append(File.separator);
		stringBuffer.append(AUDIO_RECORD);
		my_card_path=stringBuffer.toString();
		File file=new File(my_card_path);
		if(!file.exists()){
			file.mkdirs();
		}
		initHandler();
	}
	
	private void initHandler(){
		// Created from the constructor, so the Handler binds to the constructing thread's Looper;
		// arg1 carries the position.
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					listener.decode(msg.arg1);
				}else if(msg.what==2){
					listener.handleMediaError("下载文件失败", msg.arg1);
				}
			};
		};
	}
	
	private Handler handler;
	
	@SuppressLint("InlinedApi")
	public void start(){
		try{
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setAudioChannels(1);
			// Source, format and encoder must be set in this order before the output file and
			// prepare, or MediaRecorder throws IllegalStateException.
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// createTempFile inserts a random part after the prefix, so each recording gets a new
			// file.
			audioFile = File.createTempFile("media_"+Commtool.getRanUUID(),".amr", new File(my_card_path));
			mediaRecorder.setOutputFile(audioFile.getAbsolutePath());	    
			mediaRecorder.prepare();   
			mediaRecorder.start();
		}catch (Exception e)
		{
			// Reports position 0 and deletes the file if it was already created.
			listener.recordError("录制语音失败",0);
			deleteAudioFile();
			e.printStackTrace();
		}
	}
	
	/**
	 * Renames the latest recording to the URL-keyed name so that playUrl and isFileExit find it.
	 * For example, a url whose hashCode is -42 becomes -42.amr. audioFile is null until start has
	 * run.
	 */
	public void reSetName(String url) {
		File mm=new File(my_card_path+File.separator+url.hashCode()+".amr");
		if(audioFile.renameTo(mm)){
			System.out.println("success");
		}else{
			System.out.println("error");
		}
	}

	public void deleteFile(String filePath) {
		File file=new File(filePath);
		if(file.exists()){
			file.delete();
		}
	}
	
	public void deleteAudioFile()
	{
		if(audioFile!=null && audioFile.exists())audioFile.delete();
	}
	
	public void stopPlay(){
		try{
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}catch(Exception e){}
		playing=false;
	}
	
	public void stop(){
		if(mediaRecorder!=null){
			try
			{
				// stop throws RuntimeException when no valid audio was captured, such as right
				// after start; ignoring it lets release still run.
				mediaRecorder.stop();
			}catch(RuntimeException e){}
			mediaRecorder.release();
            mediaRecorder = null;
		}
	}
	public boolean isFileExit(String url){
		File file=new File(my_card_path+File.separator+url.hashCode()+".amr");
		return file.exists();
	}
	
	public String getFilePath(String url){
		return my_card_path+File.separator+url.hashCode()+".amr";
	}
	
	public void playUrl(String url,int position){
		String path=my_card_path+File.separator+url.hashCode()+".amr";
		play(path, position);
	}
	
	/**
	 * A player left over from an earlier play is reset and reused. If setup throws, the catch
	 * reports the error and clears playing.
	 */
	public void play(String path,int position){
		File file=new File(path);
		if(!file.exists()){
			playing=false;
			listener.playError("语音文件不存在", position);
		}else{
			try{
				// If Commtool.stringValid rejects the path, nothing plays and no callback fires.
				if(Commtool.stringValid(path)){
					myPosition=position;
					if(mediaPlayer==null){
						mediaPlayer=new MediaPlayer();
					}else{
						// reset puts a reused player back into the idle state that setDataSource
						// requires.
						mediaPlayer.reset();
					}
					playing=true;
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							listener.playEnd(myPosition);
							mp.release();
							mediaPlayer=null;
							playing=false;
						}
					});
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							listener.playError("播放异常:what=" + what
									+ "extra:" + extra, myPosition);
							playing=false;
							try{
								mediaPlayer.release();
								mediaPlayer=null;
							}catch(Exception e){}
							// Returning false also fires onCompletion, which calls playEnd and
							// then releases the callback's own player again.
							return false;
						}
					});
				}
			}catch(Exception e){
				listener.playError("播放异常:", myPosition);
				playing=false;
			}
		}
	}
	
	/**
	 * Fetches the URL on a new thread into the hashCode-named file that playUrl reads, replacing
	 * any earlier copy. It then posts success or failure, with the position, to the handler.
	 */
	public void downLoadFile(final String file_url,final int positon){
		new Thread(){
			public void run() {
				super.run();
				boolean downLoadSuccess =true;
				try {  
					URL url = new URL(file_url);  
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
					conn.setConnectTimeout(5000);//设置超时时间	
					conn.setRequestMethod("GET");  
					// For error status codes getInputStream throws IOException, so such responses
					// end in the outer catch and count as a failure.
					InputStream inStream = conn.getInputStream();  
					if (conn.getResponseCode() == 200) {
						File file=new File(my_card_path+File.separator+file_url.hashCode()+".amr");
						if(file.exists()){
							file.delete();
						}
						FileOutputStream outputStream = null;
						try
						{
							outputStream = new FileOutputStream(file);			
							byte[] buffer = new byte[1024 * 4];            
							int len = 0;			
							while ((len = inStream.read(buffer)) != -1) {  
								outputStream.write(buffer, 0, len);
							} 
							outputStream.flush();			
						}catch (Exception e)
						{
							downLoadSuccess=false;	
							// The partial file is deleted so that isFileExit does not report an
							// incomplete clip.
							file.delete();
						}finally
						{
							try
							{
								outputStream.close();
							} catch (Exception e)
							{
								e.printStackTrace();
							}  
						}		
					}  
				}catch (Exception e){
					downLoadSuccess=false;
				}
				Message message=new Message();
				// For example, a failed download for position 3 posts what 2 and arg1 3, which the
				// handler turns into handleMediaError with position 3.
				message.what=(downLoadSuccess?1:2);
				message.arg1=positon;
				handler.sendMessage(message);
			};
		}.start();
	}
	/** 停止录音和播放，放开录音机与播放器 */
	public void release() {
		stop();
		stopPlay();
	}
}
