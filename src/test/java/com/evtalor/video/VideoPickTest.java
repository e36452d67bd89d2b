/*
 * Drives video lite from Home through the system pickers to CanvasActivity under Robolectric with
 * native graphics. Each test checks the intent Home sends, the file path Home hands on as
 * "videoPath", and that the canvas fits the clip to the screen. The library test then works the
 * media controller: play moves the seek bar and time label, pause freezes the position, mute
 * silences the player, a drag seeks, and playing to the end leaves the plain play icon. Settings,
 * CanvasActivity's static player and its static mute flag are shared process state, so they are
 * reset before and after every test.
 */
package com.evtalor.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.pick.HomeSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video lite: a video picked on Home opens on the video canvas, with play, pause, mute and seek. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPickTest {

    /** A fresh process: default settings, no player left from an earlier canvas, sound on. */
    @Before
    @After
    public void freshProcess() {
        Host.freshSettings();
        // CanvasActivity keeps its player in a static field that outlives the activity; clearing
        // it makes the next canvas start without an earlier player, and the test later reads this
        // same field to get the player.
        ReflectionHelpers.setStaticField(CanvasActivity.class, "mediaPlayer", null);
        // The mute flag is static as well, so a muted run would otherwise carry into the next
        // test.
        CanvasActivity.muted = false;
    }

    @Test
    public void libraryVideoPlaysPausesMutesAndSeeksOnCanvas() throws Exception {
        HomeScreen home = HomeSteps.home();
        File video = TestMedia.video(new File(home.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "trip.mp4"), 320, 240, 4);
        ShadowActivity.IntentForResult asked = HomeSteps.pick(home, R.id.btnLibrary);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, asked.intent.getData());
        // The picker's answer is a file Uri; the canvas must receive it as the plain absolute path
        // checked below.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        Activity canvas = Host.startNext(home);
        assertTrue(canvas instanceof CanvasActivity);
        assertEquals(video.getAbsolutePath(), canvas.getIntent().getStringExtra("videoPath"));
        HomeSteps.awaitCanvas(canvas);
        HomeSteps.assertFitsScreen(canvas.findViewById(R.id.videoSurface), 320, 240);
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.rlMainMenuMediaController).getVisibility());

        MediaPlayer player = ReflectionHelpers.getStaticField(CanvasActivity.class, "mediaPlayer");
        TextView time = canvas.findViewById(R.id.txtvMainMenuVideoProgress);
        SeekBar seek = canvas.findViewById(R.id.mediaSeekBar);
        // The bar counts milliseconds: the same 4000 later gives the 3000 ms seek and the progress
        // label format.
        assertEquals(4000, seek.getMax());
        canvas.findViewById(R.id.btnPlayMainMenu).performClick();
        Host.idle();
        Host.idle();
        assertTrue(player.isPlaying());
        // After the idle passes, playback must have moved the bar at least one second, and the
        // label must be that progress formatted by CommonMethods.millisecondTime.
        assertTrue(seek.getProgress() >= 1000);
        assertEquals(CommonMethods.millisecondTime(seek.getProgress()), time.getText().toString());
        canvas.findViewById(R.id.btnPlayMainMenu).performClick();
        // Read right after the pause click and before idling, so the equality below shows the
        // position did not move while the looper ran.
        int pausedAt = player.getCurrentPosition();
        Host.idle();
        assertFalse(player.isPlaying());
        assertEquals(pausedAt, player.getCurrentPosition());

        canvas.findViewById(R.id.mute_btn).performClick();
        assertTrue(CanvasActivity.muted);
        // Mute is checked on the player itself: the shadow records the left volume, which must be
        // exactly 0.
        assertEquals(0f, ((ShadowMediaPlayer) shadowOf(player)).getLeftVolume(), 0f);

        // Three quarters of a 4000 ms bar is 3000 ms, so the player must land within 150 ms of it
        // and the label must read 00:00:03.
        drag(seek, 0.75f);
        assertEquals(3000, player.getCurrentPosition(), 150);
        assertEquals("00:00:03", time.getText().toString());

        // Played to the end: the button shows the play icon alone.
        ImageView play = canvas.findViewById(R.id.btnPlayMainMenu);
        play.performClick();
        // Playing on from about 3000 ms, the player stops at the end of the clip; the await polls
        // until then.
        Host.await("the end of the video", () -> !player.isPlaying());
        // Drawables have no value equality, so both icons are rendered to 40x40 bitmaps and
        // compared pixel by pixel; newDrawable gives a copy, so the bounds set in pixels() leave
        // the button's own drawable untouched.
        assertTrue(pixels(canvas.getDrawable(R.drawable.btn_play_icon)).sameAs(pixels(play.getDrawable().getConstantState().newDrawable())));
        assertNull(play.getBackground());
    }

    @Test
    public void cameraVideoOpensOnCanvas() throws Exception {
        HomeScreen home = HomeSteps.home();
        ShadowActivity.IntentForResult asked = HomeSteps.pick(home, R.id.btnCamera);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.intent.getAction());
        // The camera app records and answers with the Uri of its file.
        File recorded = TestMedia.video(new File(home.getExternalFilesDir(Environment.DIRECTORY_DCIM), "VID_0001.mp4"), 240, 320, 2);
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

        Activity canvas = Host.startNext(home);
        assertEquals(recorded.getAbsolutePath(), canvas.getIntent().getStringExtra("videoPath"));
        HomeSteps.awaitCanvas(canvas);
        // The recorded clip is portrait, 240x320, so this checks the fit for the other
        // orientation.
        HomeSteps.assertFitsScreen(canvas.findViewById(R.id.videoSurface), 240, 320);
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.rlMainMenuMediaController).getVisibility());
    }

    private static Bitmap pixels(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Bounds must cover the whole bitmap or draw would paint nothing or only part of it.
        icon.setBounds(0, 0, 40, 40);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger pressed on the seek bar, moved to the given fraction of its track, and lifted. */
    private static void drag(SeekBar seek, float fraction) {
        float y = seek.getHeight() / 2f;
        // x lies the given fraction along the track between the paddings: with a 0.75 fraction, a
        // track 400 px wide between paddings and a left padding of 20, x = 20 + 0.75 × 400 = 320.
        float x = seek.getPaddingLeft() + fraction * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // The press starts at the track's left end and moves to x before lifting, so the bar sees
        // a full drag rather than a tap.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getPaddingLeft(), y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the bar's listener run, so callers see the new player position and label.
        Host.idle();
    }
}
