/*
 * Sets a user's name on this TextView and colours it by vip. Every name setter checks vip the same
 * way: 14045 gives the gold colour, and 14037 or 14041 gives the red colour; only the fallback
 * colour and the text source differ. The uid-based setters show the text NoteInfo returns for uid
 * and nickName, while the others show nickName directly and turn null into empty text. The
 * setUserName overloads forward to the matching setText.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.NoteInfo;

public class UserNameTextView extends TextView {
	private Resources resources;
	public UserNameTextView(Context context) {
		super(context);
		this.resources=context.getResources();
	}
	public UserNameTextView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.resources=context.getResources();
	}
	/**
	 * The fallback colour is username_color_normal. Example: vip 14037 turns the displayed note
	 * text red, and vip 0 gives the normal colour.
	 */
	public void setText(String nickName,int vip,String uid){
		this.setText(NoteInfo.getNoteInfo().getNote(uid, nickName));
		if(vip==14045){
			setTextColor(this.resources.getColor(R.color.username_color_gold));
		}else if(vip==14037||vip==14041){
			setTextColor(this.resources.getColor(R.color.username_color_red));
		}else{
			setTextColor(this.resources.getColor(R.color.username_color_normal));
		}
		
	}
	/**
	 * Chat variant: when vip is neither the gold nor the red value, uid 10000 gets
	 * message_main_text_color and any other uid gets the auxiliary colour. uid is compared with
	 * equals in that branch, so it must be non-null there.
	 */
	public void setText(String nickName,int vip,String uid,boolean isTalk){//用于聊天
		this.setText(NoteInfo.getNoteInfo().getNote(uid, nickName));
		if(vip==14045){
			setTextColor(this.resources.getColor(R.color.username_color_gold));
		}else if(vip==14037||vip==14041){
			setTextColor(this.resources.getColor(R.color.username_color_red));
		}else{
			if(uid.equals("10000")){
				setTextColor(this.resources.getColor(R.color.message_main_text_color));
			}else{
				setTextColor(this.resources.getColor(R.color.auxi_text_color));
			}
		}
	}
	/**
	 * A null name becomes empty text, and the fallback colour is the auxiliary text colour.
	 */
	public void setText(String nickName,int vip){
		if(nickName==null){
			nickName="";
		}
		this.setText(nickName);
		if(vip==14045){
			setTextColor(this.resources.getColor(R.color.username_color_gold));
		}else if(vip==14037||vip==14041){
			setTextColor(this.resources.getColor(R.color.username_color_red));
		}else{
			setTextColor(this.resources.getColor(R.color.auxi_text_color));
		}
	}
	public void setBroadcastText(String nickName,int vip){
		if(nickName==null){
			nickName="";
		}
		this.setText(nickName);
		if(vip==14045){
			setTextColor(this.resources.getColor(R.color.username_color_gold));
		}else if(vip==14037||vip==14041){
			setTextColor(this.resources.getColor(R.color.username_color_red));
		}else{
			setTextColor(this.resources.getColor(R.color.auxi_text_color));
		}
	}
	/**
	 * Same as setText(String, int), except that other names use color_channel_name.
	 */
	public void setChannelBroadcastText(String nickName,int vip){
		if(nickName==null){
			nickName="";
		}
		this.setText(nickName);
		if(vip==14045){
			setTextColor(this.resources.getColor(R.color.username_color_gold));
		}else if(vip==14037||vip==14041){
			setTextColor(this.resources.getColor(R.color.username_color_red));
		}else{
			setTextColor(this.resources.getColor(R.color.color_channel_name));
		}
	}
	/**
	 * Other names are white; for example, vip 0 gives a white name.
	 */
	public void setChannelGiftText(String nickName,int vip){
		if(nickName==null){
			nickName="";
		}
		this.setText(nickName);
		if(vip==14045){
			setTextColor(this.resources.getColor(R.color.username_color_gold));
		}else if(vip==14037||vip==14041){
			setTextColor(this.resources.getColor(R.color.username_color_red));
		}else{
			setTextColor(this.resources.getColor(R.color.white));
		}
	}
	
	/**
	 * name is a string resource id and color is a colour value rather than a colour resource id,
	 * since both go straight to TextView.
	 */
	public void setSpecilText(int color,int name){
		this.setText(name);
		this.setTextColor(color);
	}
	public void setSpecilText(int color,String name){
		if(name==null){
			name="";
		}
		this.setText(name);
		this.setTextColor(color);
	}

	/** Name coloured by vip as setText(String, int); nameStyle is not drawn. */
	public void setUserName(String nickName, int vip, int nameStyle) {
		setText(nickName, vip);
	}

	public void setUserName(String nickName, int vip) {
		setText(nickName, vip);
	}

	/** As setText(String, int, String, boolean): the name with its note, coloured by vip. */
	public void setUserName(String nickName, int vip, String uid, boolean isTalk) {
		setText(nickName, vip, uid, isTalk);
	}
}
