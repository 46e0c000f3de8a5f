/*
 * Builds the about screen shown in the bottom menu's third tab. onCreate sizes the root layout to
 * the screen height above the bottom menu, hides it and schedules a one-shot timer. The timer
 * posts message 1 to initUIHandler on the main thread, which runs initUI and then reveals the
 * layout. initUI places every child by absolute coordinates and wires the link, feedback and ad
 * clicks. It reads the ad targets and image sources from the analytics library's online config and
 * starts downloads whose images come back through handler.
 */
package com.drarania.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AboutSatActivity extends Activity {
    
	private AbsoluteLayout aboutLayout;
	/**
	 * Height left for this screen: the full ScreenHeight minus the same ScreenHeight*98/920 that
	 * Calendar.init gives the bottom menu bar. initUI uses it as the bottom edge when it stacks
	 * views upward.
	 */
	private int contentH;
	
	//广告跳转连接
	private String tourl1;
	/**
	 * Ad click targets, one per image view, filled only in initUI; each is null until then, which
	 * the click handlers check.
	 */
	private String tourl2;
	private String tourl3;
	
	//加载页面数据setUI
	Timer initUITimer = new Timer();
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change views; only what == 1 does anything.
	 */
	Handler initUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				// initUI runs before the layout is made visible, so the widgets never appear at
				// their unadjusted positions.
				initUI();
				//隐藏的widget显示
				aboutLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs on the Timer's own thread, which must not touch views, so it only posts message 1, then
	 * ends the timer's thread.
	 */
	TimerTask initUITask = new TimerTask(){
		public void run(){
			Message message = new Message();
			message.what = 1;
			initUIHandler.sendMessage(message);
			initUITimer.cancel();
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutsat_layout);

        //主内容高度
        contentH = Calendar.ScreenHeight - Calendar.ScreenHeight * 98 / 920;
        //主布局容器
        aboutLayout = (AbsoluteLayout)findViewById(R.id.about_layout);
        FrameLayout.LayoutParams aboutLayoutParams = (FrameLayout.LayoutParams) aboutLayout.getLayoutParams();
        // Example: ScreenHeight 800 gives 800*98/920 = 85 by integer division, so the layout gets
        // 715; with 920 it gets 822. If ScreenHeight is still 0 the height is 0.
        aboutLayoutParams.height = contentH;
        // Next the layout is hidden and initUI is deferred 500 ms. The delay gives the first
        // layout pass a chance to run, so the getHeight() calls in initUI read measured heights
        // rather than 0.
        aboutLayout.setLayoutParams(aboutLayoutParams);
        //本窗口目录里的Widgets隐藏显示
        aboutLayout.setVisibility(View.INVISIBLE);        
        //UI数据
        initUITimer.schedule(initUITask, 500);
    }
    
	/**
	 * Vertical positions depend on each other in order. The powered text, the about text and the
	 * fk button stack upward from contentH. The author label, the author view and the ad strip
	 * stack downward from the link view. Moving one step shifts every view after it.
	 */
	private void initUI(){
		//版本说明        
		View aboutLogo = findViewById(R.id.about_logo);
        AbsoluteLayout.LayoutParams aboutLogoParams = (AbsoluteLayout.LayoutParams) aboutLogo.getLayoutParams();
        
        //微博
        View aboutWeibo = findViewById(R.id.about_weibo);
        AbsoluteLayout.LayoutParams aboutWeiboParams = (AbsoluteLayout.LayoutParams) aboutWeibo.getLayoutParams();
        aboutWeibo.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Uri uri = Uri.parse("http://weibo.com/sample_studio");    
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);    
                startActivity(intent);
                // Every click here logs the same "saturday_click" event. This link uses the fixed
                // label "weibo", while the ad images use their target URL as the label.
                MobclickAgent.onEvent(AboutSatActivity.this, "saturday_click", "weibo");                
        	}
        });
        
        //logo参数
        aboutLogoParams.x = (Calendar.ScreenWidth - aboutLogoParams.width - aboutWeiboParams.width)/3;
        aboutLogoParams.y = 5;
        aboutLogo.setLayoutParams(aboutLogoParams);
        //微博参数
        aboutWeiboParams.x = aboutLogoParams.width + (Calendar.ScreenWidth - aboutLogoParams.width - aboutWeiboParams.width)/3*2;
        aboutWeiboParams.y = 5;
        aboutWeibo.setLayoutParams(aboutWeiboParams);
        
        //底部说明文字
        TextView aboutPoweredTV = (TextView)findViewById(R.id.about_powered_tv);
        AbsoluteLayout.LayoutParams aboutPoweredTVParams = (AbsoluteLayout.LayoutParams) aboutPoweredTV.getLayoutParams();
        // The bottom of the powered text meets contentH; if getHeight() still reads 0, the text
        // starts at contentH itself.
        aboutPoweredTVParams.y = contentH - aboutPoweredTV.getHeight();
        aboutPoweredTV.setLayoutParams(aboutPoweredTVParams);
        
        //关于文字参数
        TextView aboutSatTV =  (TextView)findViewById(R.id.about_sat_tv);
        AbsoluteLayout.LayoutParams aboutSatTVParams = (AbsoluteLayout.LayoutParams) aboutSatTV.getLayoutParams();
        aboutSatTVParams.y = aboutPoweredTVParams.y - aboutSatTV.getHeight();
        aboutSatTV.setLayoutParams(aboutSatTVParams);
        
        //意见反馈设置参数
        Button fk = (Button)findViewById(R.id.about_fk);
        AbsoluteLayout.LayoutParams fkParams = (AbsoluteLayout.LayoutParams) fk.getLayoutParams();
        fkParams.x = (Calendar.ScreenWidth - fkParams.width)/2;
        // The fk button is centred horizontally and rests on top of the about text, using its
        // layout-param height rather than a measured one.
        fkParams.y = aboutSatTVParams.y - fkParams.height;
        fk.setLayoutParams(fkParams);
        
        //广告三图
        ImageView image1 = (ImageView)findViewById(R.id.about_imageView1);
        ImageView image2 = (ImageView)findViewById(R.id.about_imageView2);
        ImageView image3 = (ImageView)findViewById(R.id.about_imageView3);
        
        //设置广告图参数
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image1.getLayoutParams();
        
        //作者信息位置
        TextView aboutAuthorTV = (TextView)findViewById(R.id.about_author_TV);
        AbsoluteLayout.LayoutParams aboutAuthorTVParams = (AbsoluteLayout.LayoutParams) aboutAuthorTV.getLayoutParams();
        // Top stack: with a link view 60 high at y 5, the author label goes to 66, the author view
        // to 86, and, if that view is 100 high, the ad strip to 190.
        aboutAuthorTVParams.y = aboutWeiboParams.y + aboutWeiboParams.height + 1;
        aboutAuthorTV.setLayoutParams(aboutAuthorTVParams);
        //作者信息
        View aboutAuthor = findViewById(R.id.about_author);
        AbsoluteLayout.LayoutParams aboutAuthorParams = (AbsoluteLayout.LayoutParams) aboutAuthor.getLayoutParams();
        aboutAuthorParams.x = (Calendar.ScreenWidth - aboutAuthorParams.width)/2;
        aboutAuthorParams.y = aboutAuthorTVParams.y + 20;
        aboutAuthor.setLayoutParams(aboutAuthorParams);
        //广告三图背景
        LinearLayout centerLayout = (LinearLayout)findViewById(R.id.about_center_layout);
        AbsoluteLayout.LayoutParams centerLayoutParams = (AbsoluteLayout.LayoutParams) centerLayout.getLayoutParams();
        centerLayoutParams.y = aboutAuthorParams.y + aboutAuthorParams.height + 4;
        centerLayout.setLayoutParams(centerLayoutParams);
        
        //检查反馈回复更新
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        //友盟设置
        MobclickAgent.updateOnlineConfig(this);   
        //意见反馈响应事件
        fk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 UMFeedbackService.openUmengFeedbackSDK(AboutSatActivity.this);
			}
		});
        //友盟广告参数
        tourl1 = MobclickAgent.getConfigParams(this, "adDestination1");
        // Targets are read only here, right after the online-config update is requested, and kept
        // in the fields; nothing shown refreshes them later.
        tourl2 = MobclickAgent.getConfigParams(this, "adDestination2");
        tourl3 = MobclickAgent.getConfigParams(this, "adDestination3");
        //广告图片响应事件
        image1.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// No target before the online config has one.
        		if (tourl1 == null || tourl1.length() == 0) return;
        		Uri uri = Uri.parse(tourl1);    
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);    
                startActivity(intent);
                // Uses the same stored field for the Intent and the logged label, so the event
                // records exactly the page that was opened.
                MobclickAgent.onEvent(AboutSatActivity.this, "saturday_click", tourl1);                
        	}
        });
        image2.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// No target before the online config has one.
        		if (tourl2 == null || tourl2.length() == 0) return;
        		Uri uri = Uri.parse(tourl2);    
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);    
                startActivity(intent);
                MobclickAgent.onEvent(AboutSatActivity.this, "saturday_click", tourl2);                
        	}
        });
        image3.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// No target before the online config has one.
        		if (tourl3 == null || tourl3.length() == 0) return;
        		Uri uri = Uri.parse(tourl3);    
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);    
                startActivity(intent);
                MobclickAgent.onEvent(AboutSatActivity.this, "saturday_click", tourl3);                
        	}
        });
        //加载網絡圖片
        loadImage(MobclickAgent.getConfigParams(this, "adSource1"), R.id.about_imageView1);
        // Image n is fetched from adSourcen and shown in imageViewn, while a click on it opens
        // adDestinationn.
        loadImage(MobclickAgent.getConfigParams(this, "adSource2"), R.id.about_imageView2);
        loadImage(MobclickAgent.getConfigParams(this, "adSource3"), R.id.about_imageView3);
        // The pool's threads end once the three downloads are done.
        executorService.shutdown();
	}
	
	/**
	 * Field initializers run during construction on the main thread, so this handler posts to the
	 * UI thread; loadImage uses it to hand back decoded images.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Three threads let the three ad images download in parallel. initUI shuts the pool down after
	 * submitting them, so loadImage can only queue work before that.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	
	/**
	 * Downloads and decodes on a pool thread, then posts setImageDrawable to the main thread,
	 * where views may be changed. The view is looked up by id only at that point.
	 */
	private void loadImage(final String url, final int id) {
        executorService.submit(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Drawable d = Drawable.createFromStream(in, "image.png");
                    in.close();
                    handler.post(new Runnable() {
                        public void run() {
                        	ImageView iv = (ImageView)AboutSatActivity.this.findViewById(id);
                            iv.setImageDrawable(d);
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
