/*
 * Shows a reminder dialog whose message comes from the launching intent's "dataKey" extra, while a
 * background thread loops the default alarm ringtone. The thread is created and started in
 * onCreate and owns the MediaPlayer. Confirming the dialog and pressing back run the same steps:
 * stop the sound, cancel the AlarmManager broadcast to AlarmReceiver matched by the "piKey"
 * request code, then finish.
 */
package com.drarania.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.IOException;

public class ShowAlarmActivity extends Activity{
	private int pendingIntentID;
	private AlertDialog.Builder showBuilder;
	private MyThread alarmThread;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle dataBundle = this.getIntent().getExtras();
        
        // The ringing starts before the dialog is built, and the player setup runs off the UI
        // thread.
        alarmThread = new MyThread(this);
		alarmThread.start();
        
        // The alarm's PendingIntent was made with this request code; rebuilding an equal one with
        // the same code lets am.cancel find it.
        pendingIntentID = dataBundle.getInt("piKey");
        
        showBuilder = new AlertDialog.Builder(this);
        showBuilder.setTitle("备忘提醒");
        showBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				
				alarmThread.StopAlarmRing();
				
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// For cancel to match, this intent must resolve to the same component as the
				// scheduled one; extras are not compared.
				Intent intent = new Intent(ShowAlarmActivity.this,
						AlarmReceiver.class);
				
				PendingIntent pi = PendingIntent.getBroadcast(ShowAlarmActivity.this,
						pendingIntentID, intent, 0);

				am.cancel(pi);
				
				ShowAlarmActivity.this.finish();			
			}});
        showBuilder.setMessage(dataBundle.getString("dataKey")).show();
		
	}
    
    /**
	 * 屏蔽返回键，停止铃声、删除闹钟，并关闭提醒窗口
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back-key event acts, so repeats from a held key are ignored; returning
    	// true consumes every key, so back never leaves without stopping the alarm.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){

			alarmThread.StopAlarmRing();

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ShowAlarmActivity.this,
					AlarmReceiver.class);

			PendingIntent pi = PendingIntent.getBroadcast(ShowAlarmActivity.this,
					pendingIntentID, intent, 0);

			am.cancel(pi);

			ShowAlarmActivity.this.finish();
		}
		return true;
    }
    
    class MyThread extends Thread {
		Context mContext = null;
		MediaPlayer mMediaPlayer = new MediaPlayer();

		public MyThread(Context c) {
			mContext = c;
		}

		public void run() {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			try {
				mMediaPlayer.setDataSource(mContext, alert);
				final AudioManager audioManager = (AudioManager) ShowAlarmActivity.this.getSystemService(Context.AUDIO_SERVICE);
		    	// At zero alarm volume the player is never prepared or started, so StopAlarmRing
		    	// sees isPlaying false and only releases it.
		    	if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
		    		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mMediaPlayer.setLooping(true);
					mMediaPlayer.prepare();
					// Started only once prepared.
					mMediaPlayer.start();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * After release the player cannot be used again.
		 */
		private void StopAlarmRing() {
			// A player that never started (no volume, no source) has nothing to stop.
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();

		}
	}
}
