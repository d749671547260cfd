package com.telrolin.htsg.localcenter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telrolin.htsg.common.BaseActivity;

/**
 * Plays the editor's tutorial video (res/raw/zhitu_tutorials) and closes when it ends, or when
 * the player's error dialog is dismissed.
 */
public class VideoViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/zhitu_tutorials"));
		videoView.start();
	}
}
