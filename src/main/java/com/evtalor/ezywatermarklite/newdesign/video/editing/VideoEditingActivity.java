/*
 * Shows a video editing screen for the file whose path arrives in the "videoPath" intent extra,
 * and throws when no file exists there. The video view loads that path; once it is prepared, the
 * progress indicator is hidden and a play button that starts playback is shown. Mute and unmute
 * buttons swap their icons, cancel goes back, and a trim range view gets a listener and a posted
 * task.
 */
package com.evtalor.ezywatermarklite.newdesign.video.editing;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;

import java.io.File;

public class VideoEditingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editing);

        String videoPath = getIntent().getStringExtra("videoPath");
        final File videoFile = new File(videoPath);
        // Throwing here ends onCreate before any view is wired; if the extra is missing, new File
        // already throws a NullPointerException on the null path.
        if(!videoFile.exists()){
            throw new IllegalArgumentException("Video file required");
        }

        final View progressBar = findViewById(R.id.progressBar);
        final View playPauseButton = findViewById(R.id.playPauseButton);

        final VideoView videoView = findViewById(R.id.videoView);
        // Registered before the path is set, so it is in place when preparation finishes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                //Hide progress bar and make visible the play button
                progressBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);

            }
        });
        videoView.setVideoPath(videoFile.getAbsolutePath());

        // Each click calls VideoView.start.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.start();
            }
        });

        final ImageView unmuteView = findViewById(R.id.unmuteView);
        final ImageView muteView = findViewById(R.id.muteView);

        // The two handlers mirror each other: the tapped button gets its plain icon and the other
        // button gets its white variant.
        unmuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unmuteView.setImageResource(R.drawable.unmute_icon);
                muteView.setImageResource(R.drawable.mute_icon_white);
            }
        });

        muteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unmuteView.setImageResource(R.drawable.unmute_icon_white);
                muteView.setImageResource(R.drawable.mute_icon);
            }
        });

        // Runs the unmute handler once so the pair starts in the unmuted icon state.
        unmuteView.callOnClick();

        // Cancel delegates to back handling, so it acts like the system back button.
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // The handle callbacks of this view feed the listener set just below.
        ThatChallengingView trimRangeView = findViewById(R.id.thatChallengingView);
        trimRangeView.setListener(new ThatChallengingView.OnSeekChangeListener() {
            @Override
            public void onLeftChanged(float factor) {
            }

            @Override
            public void onRightChanged(float factor) {
            }
        });

        // post queues the task on the view's message queue, so it runs after the current onCreate
        // pass finishes.
        trimRangeView.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
