/*
 * A self-hiding overlay that plays a car entrance effect from two downloaded frame images.
 * reSetView takes the cached bitmaps or fetches them on a worker thread, which posts message 100
 * back through the handler. The car drives in from the top left, drifts in small steps and then
 * drives off to the bottom right, with wind, dust and a fading avatar-and-text banner timed off
 * car_move_count. A click or the end of the run calls setVisit, which hides the view and drops the
 * frames, so the next run must load them again.
 */
package os.xiehou360.im.mei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.MyURLSpan;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.WallpaperUtil;
import os.xiehou360.im.mei.utils.live.CircleTransform;

/**
 * 添加头像和状态描述
 */
public class AnimationCar1View extends RelativeLayout {
    private ImageView car_img;
    private RelativeLayout car_rl;
    private ImageView dust_img;//碎尘动画
    private int screen_width,screen_height;//屏幕宽度（像素）
    /**
     * Size of the first frame bitmap; startAniation uses it to keep the car's aspect ratio.
     */
    private int carWidth,carHeight;
    private BitmapDrawable car1,car2;//车的两帧动画图片
    /**
     * Step counter: 0 is the entry move, 1 to 19 are the 80 ms drift steps, and 20 is the exit
     * move.
     */
    int car_move_count=0;//动画移动位置
    /**
     * Kept as fields because the loadImage worker thread reads them after reSetView returns.
     */
    String url1,url2;
    private FrameLayout wind_framelayout;
    private LinearLayout dust_ll;
    /**
     * Number of wind passes finished; carMoveAnimation resets it to 0 before the first pass.
     */
    private int count;
    private TextView tip_tv;//头像和状态描述
    private FrameLayout avatar_fl;
    private ImageView avatar_iv;

    /**
     * Created on the thread that runs the constructor, so worker-thread messages are handled on
     * that thread.
     */
    private Handler handler;
    private Context context;
    private WallpaperUtil wallpaperUtil;//下载和加载图片

    /**
     * False when inflation ran out of memory, and also for instances built from XML; reSetView
     * does nothing while it is false.
     */
    private boolean init;
    public boolean isInit() {
        return init;
    }
    public void setInit(boolean init) {
        this.init = init;
    }

    /**
     * Only calls super: no layout is inflated and handler, context and init are left unset, so
     * this instance never plays.
     */
    public AnimationCar1View(Context context, AttributeSet attrs) {//供布局文件创建实例对象
        super(context, attrs);
    }

    /**
     * Inflates the car layout and starts hidden; the screen size given here sets the off-screen
     * start and end points of the car and wind paths.
     */
    @SuppressWarnings("deprecation")
    public AnimationCar1View(Context context,int screen_width,int screen_height) {
        super(context);
        this.context=context;
        this.screen_height=screen_height;
        this.screen_width=screen_width;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.include_animation_car1, this);
            car_rl = (RelativeLayout)findViewById(R.id.car_rl);
            tip_tv = (TextView) findViewById(R.id.tip_tv);
            avatar_iv = (ImageView) findViewById(R.id.avatar_iv);
            avatar_fl = (FrameLayout) findViewById(R.id.avatar_fl);
            dust_img = (ImageView) findViewById(R.id.dust_img);
            wind_framelayout = (FrameLayout) findViewById(R.id.wind_framelayout);
            dust_ll = (LinearLayout) findViewById(R.id.dust_ll);
            car_img = (ImageView) findViewById(R.id.car_img);

            // Stays GONE until startAniation makes it visible.
            setVisibility(View.GONE);

            setOnclick();
            initHandler();
            wallpaperUtil=new WallpaperUtil(3);

            init=true;
        } catch (OutOfMemoryError e) {
            init=false;
        }
    }
    private void initHandler(){
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Sent by loadImage after a download; a failed download leaves a frame null
                    // and the run is skipped.
                    case 100:
                        if(car1!=null&&car2!=null) {
                            startAniation();
                        }
                        break;
                    // Posted 1400 ms after the banner has faded in, and fades it out over 350 ms.
                    case 200:

                        startTipAnimation(350,1,0);

                        break;
                }
            }
        };
    }

    //把实例设为不可用状态
    private void setVisit(){
        // Clears car1 and car2 so that reSetView has to read the bitmaps again on the next run.
        try {
            setVisibility(View.GONE);
            //重置动画处理
            wind_framelayout.setVisibility(View.GONE);
            dust_img.setVisibility(View.GONE);

            car1=null;
            car2=null;
            //内存回收
            if(car_img.getBackground()!=null) {
                // Stops the two-frame loop that startAniation set as the car image background.
                AnimationDrawable animaition = (AnimationDrawable) car_img.getBackground();
                if(animaition!=null)
                    animaition.stop();
            }

        } catch (Exception e) {
        }
    }

    public void setOnclick(){
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                // Removing every pending message also cancels a scheduled banner fade-out or a
                // pending start after download.
                setVisit();
                //急速移除handler消息
                handler.removeCallbacksAndMessages(null);

            }
        });
    }

    /**
     * One 250 ms wind sweep that restarts itself from its end listener.
     */
    private void WindAnimation(){


        AnimationSet as=new AnimationSet(true);

        // Moves across the whole screen in the same from-x, to-x, from-y, to-y order used by
        // carMoveAnimation. For a 1080 px wide screen, x goes from 2160 to -2160 and y from 540 to
        // -540.
        TranslateAnimation translateAnimation=BroadcastAnimation.getTranslateAnimation(screen_width * 2, -screen_width * 2, screen_width / 2 * 1, -screen_width / 2 * 1, 250);
        as.addAnimation(translateAnimation);

        as.setDuration(250);
        as.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The first sweep ends with count 1, so sweeps run until count reaches 7: seven
                // sweeps, about 1750 ms in all.
                count++;
                if (count <= 6){
                    WindAnimation();
                }

            }
        });
        as.setFillAfter(true);
        wind_framelayout.startAnimation(as);
    }


    /**
     * Animates the alpha of the banner text and avatar from start to end over t ms, and shows both
     * first so that a fade-in can be seen.
     */
    private void startTipAnimation(int t,float start,float end){
        tip_tv.setVisibility(View.VISIBLE);
        avatar_fl.setVisibility(View.VISIBLE);
        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setDuration(t);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                tip_tv.setAlpha(value);
                avatar_fl.setAlpha(value);
            }
        });
        // A fade-in (start 0) schedules its own fade-out; any other start is treated as the
        // fade-out and hides both views when done.
        if(start==0) {
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    //终点停留一段时间后开始消失
                    handler.sendEmptyMessageDelayed(200,1400);
                }
            });
        }else {
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    tip_tv.setVisibility(View.GONE);
                    avatar_fl.setVisibility(View.GONE);
                }
            });
        }
        va.start();
    }

    /**
     * Plays one dust puff on dust_ll and then snaps the layout back so that a later run starts
     * from the same place.
     */
    private void DustAnimation(final int time){
        dust_img.setVisibility(View.VISIBLE);
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = BroadcastAnimation.getScaleAnimationfromto(time, 1, 1, 1.6f, 1.6f, 1, 1);
        as.addAnimation(sa);
        AlphaAnimation aa = BroadcastAnimation.getAlphaAnimation(1, 0 , time);
        as.addAnimation(aa);
        // The puff drifts 15 dp right and 60 dp up while it fades from 1 to 0.
        TranslateAnimation ta = BroadcastAnimation.getTranslateAnimation(0, Commtool.dip2px(context,15), 0, -Commtool.dip2px(context,60), time);
        as.addAnimation(ta);

        as.setDuration(time);
        as.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dust_img.setVisibility(View.GONE);

                // A 1 ms set with fill-after ends at offset 0 and alpha 1, which puts dust_ll back
                // at rest after the puff.
                AnimationSet as = new AnimationSet(true);

                ScaleAnimation sa = BroadcastAnimation.getScaleAnimationfromto(1, 1.5f, 1.5f, 1, 1, 1, 0);
                as.addAnimation(sa);
                AlphaAnimation aa = BroadcastAnimation.getAlphaAnimation(0, 1, 1);
                as.addAnimation(aa);
                TranslateAnimation ta = BroadcastAnimation.getTranslateAnimation(Commtool.dip2px(context,15), 0, -Commtool.dip2px(context,50), 0, 1);
                as.addAnimation(ta);

                as.setDuration(1);
                as.setFillAfter(true);
                dust_ll.startAnimation(as);
            }
        });
        as.setFillAfter(true);
        dust_ll.startAnimation(as);
    }

    /**
     * Runs one move of car_rl, and its end listener chains the next move, so a single call from
     * startAniation drives the whole sequence.
     */
    private void carMoveAnimation(float fromx,float tox,float fromy,float toy,long time){

        AnimationSet a=new AnimationSet(true);

        //位移
        TranslateAnimation tra= BroadcastAnimation.getTranslateAnimation(fromx, tox, fromy, toy, time);
        a.addAnimation(tra);

        //缩放
        if(car_move_count==0){//拉远推进
            // Only the entry step (count 0) and the exit step (count 20) add a scale; the drift
            // steps only translate.
            ScaleAnimation sa=BroadcastAnimation.getScaleAnimationfromto(1000, 0.5f, 0.5f, 1, 1, 0.5f, 0.5f);
            a.addAnimation(sa);
        }else if(car_move_count==20){//推远拉近
            ScaleAnimation sa=BroadcastAnimation.getScaleAnimationfromto(1000, 1, 1, 0.5f, 0.5f, 0.5f, 0.5f);
            a.addAnimation(sa);
        }


        a.setDuration(time);
        a.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of the entry move the wind and the banner fade-in start together.
                if(car_move_count==0){//起步时刻
                    wind_framelayout.setVisibility(View.VISIBLE);
                    count=0;
                    WindAnimation();
                    //显示头像和状态描述
                    startTipAnimation(200,0,1);
                }
                // Drift steps begin at the previous end point and add 1 dp on each axis, so 19
                // steps of 80 ms move the car 19 dp over 1520 ms.
                if(car_move_count<20){//移动中
                    if (car_move_count < 19) {//移动中
                        car_move_count++;//调用下一个位移动画
                        carMoveAnimation(tox,tox+Commtool.dip2px(context,1),toy,toy+Commtool.dip2px(context,1),80);

                        // The counter reaches 15 when the 14th drift ends, about 2120 ms after the
                        // car starts.
                        if(car_move_count==15){//添加碎尘
                            DustAnimation(200);
                        }
                    } else {//移动后期跑远自动消失掉
                        car_move_count++;
                        // The count is raised to 20 before this call, so this exit move gets the
                        // count-20 scale and drives off to the bottom right over 1000 ms.
                        carMoveAnimation(tox,screen_width*2,toy,screen_height/2,1000);
                    }
                }else{//消失
                    // The end of the exit move, about 3520 ms after the start, hides the view.
                    setVisit();
                }

            }
        });
        a.setFillAfter(true);
        car_rl.startAnimation(a);

    }

    /**
     * Needs car1, car2, carWidth and carHeight already set; the two callers check only that the
     * frames are non-null.
     */
    private void startAniation(){
        this.setVisibility(View.VISIBLE);
        //animation
        AnimationDrawable anim = new AnimationDrawable();
        // Width is fixed at 200 dp and height follows the frame ratio in integer math, e.g. 600 px
        // wide for a 400x300 frame gives 600*300/400 = 450 px.
        LayoutParams layoutParams=new LayoutParams(Commtool.dip2px(context,200),Commtool.dip2px(context,200)*carHeight/carWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        car_img.setLayoutParams(layoutParams);

        // The two frames swap every 50 ms and loop until setVisit stops them.
        anim.addFrame(car1, 50);
        anim.addFrame(car2, 50);
        anim.setOneShot(false);
        car_img.setBackgroundDrawable(anim);
        anim.start();

        //start animation
        car_move_count=0;
        // Resetting the counter first makes this the entry move, from two screen widths left and
        // half a screen height up to the resting place.
        carMoveAnimation(-screen_width*2, 0, -screen_height/2, 0, 1000);

    }

    /**
     * Fills the banner with the body HTML in night mode and no dynamic info, and loads the avatar
     * as a circle with a placeholder until it arrives.
     */
    public void setAvatarAndTip(FriendDinamicInfo friendDinamicInfo){
        setHtmlTextview(tip_tv, friendDinamicInfo.getBody(),null,false);
        Glide.with(XiehouApplication.getInstance()).load(friendDinamicInfo.getAutoUserHead())
                .transform(new CircleTransform(XiehouApplication.getInstance())).placeholder(R.drawable.avatar)
                .into(avatar_iv);

    }

    //显示HTML内容并替换其中的链接样式，过宽时在第一个链接后换行
    public void setHtmlTextview(TextView textView,String content,FriendDinamicInfo friendDinamicInfo,boolean mode_day) {
        // The text is read back after setMovementMethod, which has the TextView keep it in
        // Spannable form for the check below.
        textView.setText(Html.fromHtml(content));
        textView.setMovementMethod(LinkMovementMethod.getInstance());// 设置超链接可点击
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // This also drops the non-link styling that Html.fromHtml produced; only the
            // replacement link spans are set again.
            style.clearSpans();// should clear old spans
            int insertEnd=0;
            for (int j = 0; j < urls.length; j++) {
                URLSpan url = urls[j];
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), context);
                myURLSpan.setFriendDinamicInfo(friendDinamicInfo);//需要传动态信息数据

                myURLSpan.setCanClick(false);
                myURLSpan.setMode_day(mode_day);

                myURLSpan.setCarEnter(true);
                // Only the end of the first link is kept. With no links, insertEnd stays 0 and a
                // line break would go at the very start.
                if(j==0){
                    sp.getSpanStart(url);
                    insertEnd = sp.getSpanEnd(url);
                }
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
            int textWidth=getTextWidth(style);
            Log.d("TAG","textWidth:"+textWidth);
            // The width is the unwrapped single-line width, so any text wider than 210 dp is split
            // once, after the first link.
            if (textWidth>Commtool.dip2px(context,210)){
                style.insert(insertEnd, "\n");
                textView.setText(style);
            }
        }
    }

    //测量文本在14号字下的单行宽度
    private int getTextWidth(CharSequence text) {
        TextView textView=new TextView(context);
        textView.setTextSize(14);
        textView.setText(text);
        // UNSPECIFIED in both directions lets the text lay out on one line, so the measured width
        // is its full length in pixels.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        textView.measure(w, h);
        return textView.getMeasuredWidth();
    }


    //重设资源地址
    //加缓存或加载功能
    public void reSetView(String url1,String url2) {
        // Tries the local cache first; only when a frame is missing does it download on a worker
        // thread.
        if (init) {
            this.url1 = url1;
            this.url2 = url2;

            Bitmap b1 = wallpaperUtil.getLocalWallpaperNofit(url1);
            Bitmap b2 = wallpaperUtil.getLocalWallpaperNofit(url2);

            if (b1 != null && b2 != null) {
                carWidth = b1.getWidth();
                carHeight = b1.getHeight();
                car1 = new BitmapDrawable(b1);
                car2 = new BitmapDrawable(b2);
            }

            // Starts at once from the cache; otherwise the start waits for message 100 from
            // loadImage.
            if (car1 != null && car2 != null) {//加载完成
                startAniation();
            } else {
                loadImage();
            }
        }

    }

    /**
     * Runs off the main thread and hands the frames over through the shared fields, then message
     * 100 starts the run on the handler's thread.
     */
    private void loadImage() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Bitmap b1;
                Bitmap b2;
                // With a card, both images are saved and read back from local storage; without
                // one, they are decoded straight into memory.
                if(wallpaperUtil.sdCardExist()) {
                    wallpaperUtil.loadAndSaveimage(url1);
                    wallpaperUtil.loadAndSaveimage(url2);
                    b1=wallpaperUtil.getLocalWallpaperNofit(url1);
                    b2=wallpaperUtil.getLocalWallpaperNofit(url2);
                }else {
                    b1 = wallpaperUtil.loadImage(url1);
                    b2 = wallpaperUtil.loadImage(url2);
                }
                if (b1 != null && b2 != null) {
                    carWidth = b1.getWidth();
                    carHeight = b1.getHeight();
                    car1 = new BitmapDrawable(b1);
                    car2 = new BitmapDrawable(b2);
                }
                // Sent even when a load fails; the handler checks both frames before starting.
                handler.sendEmptyMessage(100);
            }
        }.start();
    }



	/** 广场标签页（SquareFragment）的名字：同 isInit、reSetView */
	public boolean isReady() {
		return isInit();
	}

	/**
	 * Same as reSetView: plays at once when both frames are cached, and otherwise after they
	 * download.
	 */
	public void play(String url1, String url2) {
		reSetView(url1, url2);
	}
}
