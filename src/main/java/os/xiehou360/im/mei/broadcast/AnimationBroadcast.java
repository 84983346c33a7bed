/*
 * Starts one animation activity per broadcast, with XiehouApplication's showGiftAnimation as a
 * shared guard. The flag is set before starting, so later broadcasts are ignored until other code
 * clears it. The type extra chooses which activity opens.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import os.xiehou360.im.mei.activity.AnimationActivity;
import os.xiehou360.im.mei.activity.AnimationGodActivity;
import os.xiehou360.im.mei.activity.channel.GiftAnimationActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

public class AnimationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!XiehouApplication.getInstance().showGiftAnimation){
			XiehouApplication.getInstance().showGiftAnimation =true;
			// A missing type extra defaults to 0, which opens AnimationActivity.
			int type =intent.getIntExtra("type",0);
			if(type ==0){
				Intent intentAnim=new Intent(context,AnimationActivity.class);
				// NEW_TASK is required because a receiver's context is not an activity.
				intentAnim.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The cast selects the Serializable overload of putExtra.
				intentAnim.putExtra("notificationEntity",(Serializable)intent.getExtras().get("notificationEntity"));
				intentAnim.putExtra("type",intent.getIntExtra("type",0));
				context.startActivity(intentAnim);
            }else if(type ==1){
            	Intent intentAnim = new Intent(context,AnimationGodActivity.class);
				intentAnim.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentAnim.putExtra("notificationEntity",(Serializable)intent.getExtras().get("notificationEntity"));
                intentAnim.putExtra("type",intent.getIntExtra("type",0));
                context.startActivity(intentAnim);
            }else if(type ==2){
            	Intent intentAnim=new Intent(context,GiftAnimationActivity.class);
				intentAnim.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// This activity gets the same entity under the key info rather than
				// notificationEntity.
				intentAnim.putExtra("info", (Serializable)intent.getExtras().get("notificationEntity"));
				intentAnim.putExtra("type",intent.getIntExtra("type",0));
				context.startActivity(intentAnim);
            }
		}
	}

}
