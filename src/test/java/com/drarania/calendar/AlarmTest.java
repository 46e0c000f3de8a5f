/*
 * Saves a reminder through the notepad editor, fires its alarm by hand and checks the alarm page:
 * the player's state, the dialog's title and message, and that dismissing it releases the player,
 * cancels alarm 2 and finishes the activity. The @Before gives the alarm stream a volume of 7 and
 * registers the default alarm ringtone with ShadowMediaPlayer; ring depends on both. The silent
 * test lowers the volume to 0 before calling ring, so its player is set up but never started.
 */
package com.drarania.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class AlarmTest extends AppTestBase {

	/** Host set-up: the default alarm ringtone is a playable source, and the alarm stream has a volume. */
	@Before
	public void registerRingtone() {
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
		// ShadowMediaPlayer only prepares sources that have registered media info; this one lasts
		// 60000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Saves a reminder in the editor, fires its alarm and opens what the receiver starts. */
	private ShowAlarmActivity ring(String title, ShadowMediaPlayer.State state) throws Exception {
		Calendar calendar = launch();
		calendar.findViewById(R.id.bom_menu_nodepad).performClick();
		current(calendar).findViewById(R.id.notepad_title_add_btn).performClick();
		NotepadItemActivity editor = (NotepadItemActivity) current(calendar);
		((EditText) editor.findViewById(R.id.note_item_title_et)).setText(title);
		editor.findViewById(R.id.notepad_title_item_save_btn).performClick();

		// The first-run new-year reminder takes id 1, so the reminder saved here is id 2 and its
		// alarm has request code 2; sending that PendingIntent delivers the broadcast a firing
		// alarm would.
		alarm(2).operation.send();
		// Idling runs the receiver, which starts ShowAlarmActivity with piKey set to the reminder
		// id.
		shadowOf(Looper.getMainLooper()).idle();
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowAlarmActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(2, shown.getIntExtra("piKey", 0));
		// The started intent only sits in the shadow's queue, so the test builds the activity from
		// it itself.
		ShowAlarmActivity activity = Robolectric.buildActivity(ShowAlarmActivity.class, shown).setup().get();
		// Joining alarmThread waits until its player work is done; the next idle runs whatever it
		// queued on the main looper before the state is read.
		ReflectionHelpers.<Thread>getField(activity, "alarmThread").join();
		shadowOf(Looper.getMainLooper()).idle();
		// STARTED when the alarm stream is audible, INITIALIZED when its volume is 0 and the
		// player is never started.
		assertEquals(state, shadowOf(player(activity)).getState());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("备忘提醒", shadowOf(dialog).getTitle().toString());
		assertEquals(title, shadowOf(dialog).getMessage().toString());
		return activity;
	}

	private static MediaPlayer player(ShowAlarmActivity activity) {
		// The player is reached through the private alarmThread field and its mMediaPlayer field,
		// so renaming either breaks these tests.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "alarmThread"), "mMediaPlayer");
	}

	private static void assertStoppedAndCancelled(ShowAlarmActivity activity) {
		// END is the state ShadowMediaPlayer reaches after release; a null alarm(2) means the
		// alarm's PendingIntent was cancelled.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(activity)).getState());
		assertNull(alarm(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alarmRingsAndOkStopsIt() throws Exception {
		ShowAlarmActivity activity = ring("吃药", ShadowMediaPlayer.State.STARTED);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStoppedAndCancelled(activity);
	}

	@Test
	public void backKeyStopsTheAlarmToo() throws Exception {
		ShowAlarmActivity activity = ring("喝水", ShadowMediaPlayer.State.STARTED);
		// Back goes straight to onKeyDown with no dialog click, and it must stop and cancel just
		// as OK does.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStoppedAndCancelled(activity);
	}

	@Test
	public void silentAlarmShowsWithoutStartingThePlayer() throws Exception {
		// EMULATE makes calls made in a wrong player state behave as on a device instead of being
		// ignored, so releasing a player that never started is checked for real.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		// Volume 0 on the alarm stream leaves the player INITIALIZED, yet the dialog still shows.
		ShowAlarmActivity activity = ring("静音", ShadowMediaPlayer.State.INITIALIZED);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStoppedAndCancelled(activity);
	}
}
