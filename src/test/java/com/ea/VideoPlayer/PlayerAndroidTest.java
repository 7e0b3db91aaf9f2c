/*
 * Drives PlayerAndroid directly under Robolectric, whose shadow MediaPlayer and AudioManager play
 * the decoder and the audio service. setUp launches MainActivity so that
 * PlayerAndroid.mRelativeLayout exists, because init places its surface there; each test then
 * calls init and checks the surface frame, the decoder state, audio-focus handling or the engine
 * call on completion. assertFrame reads the surface's layout margins and size. videoSizeIs feeds a
 * video size to both the shadow decoder and the player's size callback, so a test sees how the
 * player lays out that size.
 */
package com.ea.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.ea.blast.Host;

import enginestub.NativeEngine;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Opening and placing a video, playback control, completion. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAndroidTest
{
	/**
	 * JUnit makes a new test object for each method, so this field starts fresh each time, but
	 * PlayerAndroid's statics (layout, audio manager, instance count) carry over.
	 */
	private final PlayerAndroid player = new PlayerAndroid();

	@Before
	public void setUp()
	{
		Host.reset();
		// The launch runs PlayerAndroid.Startup with a new layout, so each test's surface goes
		// into an empty layout.
		Host.launch(null);
		// A five-second video at the percent-encoded path that init makes of "/sdcard/my movie.mp4".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/my%20movie.mp4"), new MediaInfo(5000, 0));
	}

	private void assertFrame(int x, int y, int width, int height)
	{
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) player.mSurfaceView.getLayoutParams();
		// Comparing as lists makes a failure show all four values at once.
		assertEquals(Arrays.asList(x, y, width, height), Arrays.asList(frame.leftMargin, frame.topMargin, frame.width, frame.height));
	}

	/** What the decoder does once it knows the video's size. */
	private void videoSizeIs(int width, int height)
	{
		ShadowMediaPlayer decoder = shadowOf(player.mMediaPlayer);
		// Both the shadow's stored size and the callback get the same numbers, so the player sees
		// one size whichever it reads.
		ReflectionHelpers.setField(decoder, "videoWidth", width);
		ReflectionHelpers.setField(decoder, "videoHeight", height);
		player.onVideoSizeChanged(player.mMediaPlayer, width, height);
	}

	@Test
	public void videoOpensInItsRectangleKeepingItsAspectRatio()
	{
		player.init(1, "/sdcard/my movie.mp4", 0, 0, 640, 480, 0);
		assertSame(PlayerAndroid.mRelativeLayout, player.mSurfaceView.getParent());
		assertEquals(State.PREPARED, shadowOf(player.mMediaPlayer).getState());
		// Before any video size is known, the surface fills the whole 640 by 480 rectangle.
		assertFrame(0, 0, 640, 480);

		videoSizeIs(1250, 500);
		// The scale is the smaller of 640/1250 = 0.512 and 480/500 = 0.96, so 1250 by 500 becomes
		// 640 by 256, centred with (480 - 256) / 2 = 112 above it.
		assertFrame(0, 112, 640, 256);
		player.onSetFrame(100, 50, 320, 240);
		// The new rectangle keeps the last video size: min(320/1250 = 0.256, 240/500 = 0.48) gives
		// 320 by 128, at y = 50 + (240 - 128) / 2 = 106.
		assertFrame(100, 106, 320, 128);
		videoSizeIs(400, 500);
		// A taller video is limited by height: min(320/400 = 0.8, 240/500 = 0.48) gives 192 by
		// 240, at x = 100 + (320 - 192) / 2 = 164.
		assertFrame(164, 50, 192, 240);
	}

	@Test
	public void aVideoThatCannotOpenIsOnlyLogged()
	{
		// No media info is registered for this path, so the shadow decoder cannot prepare it; init
		// is expected to return normally with the decoder left IDLE.
		player.init(1, "appbundle:/movies/missing.mp4", 0, 0, 640, 480, 0);
		assertSame(PlayerAndroid.mRelativeLayout, player.mSurfaceView.getParent());
		assertEquals(State.IDLE, shadowOf(player.mMediaPlayer).getState());
	}

	@Test
	public void playbackFollowsAudioFocusStopRewindsAndDestroyReleases()
	{
		player.init(1, "/sdcard/my movie.mp4", 0, 0, 640, 480, 0);
		MediaPlayer mediaPlayer = player.mMediaPlayer;
		ShadowAudioManager audio = shadowOf(PlayerAndroid.mAudioManager);
		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		// A refused focus request must keep play from starting the decoder.
		player.play();
		assertFalse(player.isPlaying());

		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		player.play();
		assertTrue(player.isPlaying());
		AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
		// A transient loss is expected to pause but keep the focus request, so the later gain can
		// resume playback.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(State.PAUSED, shadowOf(mediaPlayer).getState());
		assertNull(audio.getLastAbandonedAudioFocusListener()); // kept, so the gain comes
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(player.isPlaying());

		// Two seconds of playback move the position off 0, so the zero read after the full loss
		// shows a rewind.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		shadowOf(Looper.getMainLooper()).idle(); // the seek completes
		// A full loss is expected to stop: the decoder is back in PREPARED at position 0 and can
		// play again without a new init.
		assertEquals(State.PREPARED, shadowOf(mediaPlayer).getState());
		assertEquals(0, mediaPlayer.getCurrentPosition());
		player.play();
		assertTrue(player.isPlaying());

		ReflectionHelpers.setField(audio, "lastAbandonedAudioFocusListener", null); // forget stop's
		player.destroy();
		// Because the earlier record was cleared, the listener found here was abandoned by destroy
		// itself.
		assertSame(focus, audio.getLastAbandonedAudioFocusListener());
		assertNull(player.mMediaPlayer);
		assertEquals(State.END, shadowOf(mediaPlayer).getState());
		// Destroy is expected to release the decoder, drop the field and take the surface out of
		// the shared layout.
		assertEquals(0, PlayerAndroid.mRelativeLayout.getChildCount());
	}

	@Test
	public void completionReachesTheEngineWithTheInstanceId()
	{
		// Set before init, this is the id the completion call is expected to carry.
		PlayerAndroid.gInstanceCount = 7;
		player.init(1, "/sdcard/my movie.mp4", 0, 0, 640, 480, 0);
		player.play();
		// Drops the calls made by init and play, so only the completion remains.
		NativeEngine.calls.clear();

		// Six seconds on the main looper run past the five-second video, so the shadow decoder
		// reports completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(Arrays.asList("PlayerAndroid.OnCompletionNativeImpl(7)"), NativeEngine.calls);
		assertFalse(player.isPlaying());
	}
}
