package com.ea.VideoPlayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Wraps one MediaPlayer and its SurfaceView inside the shared layout. Playback completion is
 * reported to native code tagged with mInstanceID.
 */
public class PlayerAndroid implements 
   MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
   SurfaceHolder.Callback
{
   public static Activity mActivity;
   
   public static int gInstanceCount = 0;                    // Instance counter that increments to ensure identification calls
                                                            // being replied are directed to the correct caller
   public int mInstanceID = 0;
   
   public static RelativeLayout mRelativeLayout;               // The relative layout that contains the surface view
   public SurfaceView mSurfaceView;                         // The surface view used to display the video
   public MediaPlayer mMediaPlayer;
   
   public int mViewX;
   public int mViewY; 
   public int mViewWidth;
   public int mViewHeight;
   
   private static final boolean  DEBUG_LOG_ENABLED             = true;
      
   /**
    * Must run before any instance is used, because instances rely on the static activity, layout
    * and audio manager set here.
    */
   public static void Startup(Activity activity, RelativeLayout layout) {
      
      Log.d("[EAMVideoPlayer][PlayerAndroid]", "Startup: " + Thread.currentThread().toString());
      
      // Initialize the player statics
      mActivity = activity;
      mRelativeLayout = layout;
      StartupNativeImpl();

      mAudioManager = (AudioManager) mActivity.getSystemService(Activity.AUDIO_SERVICE);
      
   }
   private static native void StartupNativeImpl();
   public static AudioManager mAudioManager;
   private AudioManager.OnAudioFocusChangeListener mAFChangeListener;

   public void PlayerAndroid() {
      Log("Constructor");
   }
   
   private void Log(String str)
   {
      Log.d("[EAMVideoPlayer][PlayerAndroid]", str + ": " + Thread.currentThread().toString());
   }
   
   private void LogError(String str)
   {
      Log.e("[EAMVideoPlayer][PlayerAndroid]", str + ": " + Thread.currentThread().toString());
   }
   
   public void notifyUiThreadOperationCompleted()
   {
      synchronized(mLock) 
      {
         Log("notify");
         mLock.notifyAll();
      }
   }
   
   private Object mLock = new Object();
   
   /**
    * The lock is held while posting, so the runnable's notifyUiThreadOperationCompleted cannot get
    * the lock until wait() releases it. A notify therefore never comes before the wait. Every
    * runnable passed here must call notifyUiThreadOperationCompleted, or a caller that is not on
    * the UI thread waits forever.
    */
   public void runOnUiThreadAndWait(Runnable runnable)     
   {
      synchronized(mLock) 
      {
         mActivity.runOnUiThread(runnable);
         
         try 
         {
            // On the UI thread, runOnUiThread runs the runnable inline, and the lock is reentrant,
            // so the work is already done here.
            if(Thread.currentThread() != Looper.getMainLooper().getThread()) // Avoid deadlock if we are on UI thread
            {
               Log( "wait...");
               mLock.wait();
               Log("...wait");
            }
         }
         catch (Exception e) 
         {
            // An interrupted wait is ignored
         }
      }      
   }   
   
   private boolean mIsPlaying    = false;
   private boolean mIsPaused     = false;
   
   /**
    * Blocks the calling thread until the UI thread has built the player. A failure to open the
    * video is only logged, and the caller still returns.
    */
   public void init(final int nativePlayerAndroid, final String path, final int viewX, final int viewY, final int viewWidth, final int viewHeight, final int uiMode)
   {
      Log("Init - App Thread...");
      
      // Completion callbacks pass this ID back so native code can route them to the right caller.
      mInstanceID = gInstanceCount++;

      final PlayerAndroid player = this;

      // Create the video player and set features
      final Runnable uiThreadRunnable = new Runnable() 
      {
         public void run() 
         {
            Log("Init - UI Thread... Loading: " + path);
            
            mViewX = viewX;
            mViewY = viewY;
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
            
            // Create the new media player
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(player);
            
            mMediaPlayer.setOnCompletionListener(player);
            mMediaPlayer.setOnErrorListener(player);
            
            // Setup the surface view within the screen real estate to be used for video display
            mSurfaceView = new SurfaceView(mActivity);
            mSurfaceView.getHolder().addCallback(player);

            mRelativeLayout.addView(mSurfaceView);
            // Keeps the video surface drawn above the activity's window.
            mSurfaceView.setZOrderOnTop(true);
            
            // Resize the surface view to ensure the video is correctly scaled
            ResizeSurface();
            
            // Start preparing for playback
            try
            {
               // Check if this is an app bundle file - if so we stream from the asset resources
               if(path.startsWith("appbundle:/"))
               {
                  // Skips the 11 characters of "appbundle:/", e.g. "appbundle:/movies/a.mp4" gives
                  // "movies/a.mp4".
                  String assetPath = path.substring(11, path.length());
                  
                  AssetManager assetManager = mActivity.getAssets();
                  // openFd only works for assets stored uncompressed in the package.
                  AssetFileDescriptor fd = assetManager.openFd(assetPath);
                  try
                  {
                     mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                  }
                  finally
                  {
                     // The player holds its own copy of the descriptor.
                     fd.close();
                  }
               }
               // Otherwise we need to stream it from the file system
               else
               {
                  // Keeps '/', '+' and ':' unescaped and percent-encodes the rest, e.g.
                  // "/sdcard/my movie.mp4" becomes "/sdcard/my%20movie.mp4".
                  String encoded = Uri.encode(path, "/+:");  
                  Log("Encoded path: " + encoded);
                  
                  mMediaPlayer.setDataSource(mActivity, Uri.parse(encoded));
               }
               
               mMediaPlayer.prepare();
               
               // Created only after a successful prepare. If opening fails, the listener is not
               // set.
               mAFChangeListener = new AudioManager.OnAudioFocusChangeListener() 
               {
                  public void onAudioFocusChange(int focusChange) 
                  {
                     // A transient loss pauses and keeps the focus, so the regained focus resumes
                     // through play(), and a permanent loss stops. Other focus changes are ignored.
                     if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT )
                     {
                        mMediaPlayer.pause();
                        mIsPaused = true;
                     }
                     else if (focusChange == AudioManager.AUDIOFOCUS_GAIN )
                        player.play();                                                                           
                     else if (focusChange == AudioManager.AUDIOFOCUS_LOSS )
                        stop();                                                                           
                  }
               };
            }
            catch(Exception e)
            {
               LogError("Failed to open video: " + path + " - Exception: " + e);
            }
            
            Log("...Init - UI Thread");
            // Sits after the catch so it runs on every path. Otherwise init's caller would never
            // wake.
            notifyUiThreadOperationCompleted();
         }  
      };
      
      runOnUiThreadAndWait(uiThreadRunnable);
      
      Log("...Init - App Thread");
   }
   
   public void play()
   {
      // Playback only starts when focus is granted. Otherwise nothing changes.
      int result = mAudioManager.requestAudioFocus(mAFChangeListener, AudioManager.STREAM_MUSIC,    // Use the music stream.
         AudioManager.AUDIOFOCUS_GAIN); 

      if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
      {
         Log("Play");
         mMediaPlayer.start();
         mIsPlaying = true;
         mIsPaused = false;                  
      }
   }
   
   public void stop()
   {
      Log("Stop...");
      
      // Stop playing
      mIsPlaying = false;
      // A stopped MediaPlayer cannot start again until it is prepared, so stop rewinds it to a
      // replayable state.
      mMediaPlayer.stop();
 
      // Prepare the player for replay
      try
      {
         // Start preparing for playback offscreen
         mMediaPlayer.prepare();
         
         // Seek to start position
         mMediaPlayer.seekTo(0);         
      }
      catch(IOException e)
      {
         LogError("Failed to reset media player state - Exception: " + e);
      }
      
      Log("...Stop");
      mAudioManager.abandonAudioFocus(mAFChangeListener);
   }
   
   public void pause()
   {
      Log("Pause");
      
      // mIsPaused stops surfaceCreated from resuming a paused video.
      mMediaPlayer.pause();
      mIsPaused = true;
      mAudioManager.abandonAudioFocus(mAFChangeListener);
   }
   
   public boolean isPlaying()
   {
      Log("Is Playing");
      
      return mMediaPlayer.isPlaying();
   }
   
   /**
    * Blocks until the UI thread has released the player. mMediaPlayer is null afterwards.
    */
   public void destroy()
   {
      Log("Destroy - App Thread...");
      final Runnable uiThreadRunnable = new Runnable() {
         public void run() 
         {  
            Log("Destroy - UI Thread...");
            
            mAudioManager.abandonAudioFocus(mAFChangeListener);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
                                 
            mRelativeLayout.removeView(mSurfaceView);
            mSurfaceView = null;
            
            Log("...Destroy - UI Thread"); 
            notifyUiThreadOperationCompleted();
         }  
      };
      runOnUiThreadAndWait(uiThreadRunnable);  
      
      Log("...Destroy - App Thread"); 
   }     
   
   
   @Override
   public void onCompletion(MediaPlayer mediaplayer) 
   {  
      Log("On Completion");
      
      mIsPlaying = false;
      OnCompletionNativeImpl(mInstanceID);
   }
	
   public native void OnCompletionNativeImpl(int instanceID);

  
   
   @Override
   public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) 
   {   
      Log("On Video Size Changed( " +  width + ", " +  height + ")");
      
      ResizeSurface();
   }    
   
   @Override
   public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
   {
      LogError(what + " : " + extra);
     
      // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
      return true;
   }
   
   @Override
   public void surfaceCreated(SurfaceHolder holder)
   {
      Log("Surface Created");
    
      // The surface is recreated each time the view comes back, so the display is reattached here.
      mMediaPlayer.setDisplay(holder);
      if(mIsPlaying && !mIsPaused)
      {
         play();
      }
   }
   
   @Override
   public void surfaceChanged(SurfaceHolder holder, int format,
               int width, int height)   
   {
      Log("Surface Changed( " + format + ", " +  width + ", " +  height + ")");
   }
   
   @Override
   // A surface was destroyed so we pause or stop the mediaplayer
   public void surfaceDestroyed(SurfaceHolder holder) 
   {
      Log("Surface Destroyed"); 
      
      // destroy nulls the player before removing the view, and removing the view destroys the
      // surface.
      if(mMediaPlayer != null)
      {
         // A direct pause leaves mIsPaused false, so surfaceCreated resumes playback. A player
         // that is not playing is rewound by stop instead.
         if(mIsPlaying)
         {
           mMediaPlayer.pause(); 
         }
         else
         {
            stop();
         }
      }
   }   
   
   /**
    * May be called from any thread, because ResizeSurface posts its work to the UI thread.
    */
   public void onSetFrame(int viewX, int viewY, int viewWidth, int viewHeight)  
   {
      Log("On Set Frame...");
      
      // Record the new view position and size
      mViewX = viewX;
      mViewY = viewY; 
      mViewWidth = viewWidth; 
      mViewHeight = viewHeight;
      
      // Resize the video to fill the new region
      ResizeSurface();           
      
      Log("...On Set Frame");
   }
      
   // Resize the surface view to allow the video frame to be correctly scaled to fill the channel view area.
   // This will maintain the aspect ratio of the video frame and fit to the smallest extent of the channel 
   // view.  For example if the surface view size was X=0,Y=0,Width=640,Height=480 and the aspect ratio was 2.5:1
   // (i.e. 1250x500), the video will be centered in the channel view, in the Y direction as shown:
   //    ______________
   //   |              |0
   //   |______________|
   //   |              |112 Video Top
   //   |    Video     |
   //   |    Area      |
   //   |______________|
   //   |              |368 Video Bottom
   //   |              |480
   //   
   private void ResizeSurface()
   {
      Log("Resize Surface - App Thread...");
      
      final Runnable uiThreadRunnable = new Runnable() {
         public void run() 
         {   
            Log("Resize Surface - UI Thread...");
            
            int scaledWidth = mViewWidth;
            int scaledHeight = mViewHeight;
            int scaledX = mViewX;
            int scaledY = mViewY;
            
            // Width 0 means the video size is not known yet, e.g. before prepare, so the surface
            // takes the full view rectangle. Equal aspect ratios also keep the full rectangle.
            if(mMediaPlayer.getVideoWidth() != 0)
            {
               // Calculate the aspect ratios for the video and the channel view
               float videoAspectRatio = (float)mMediaPlayer.getVideoWidth() / (float)mMediaPlayer.getVideoHeight();
               float viewAspectRatio = (float)mViewWidth / (float)mViewHeight;
            
               // If the video is wider than the view we scale to fit width (i.e. borders on top/bottom)
               if(videoAspectRatio > viewAspectRatio)
               {
                  // For the 640x480 view with 2.5:1 video: 640 / 2.5 = 256, so Y = 240 - 128 =
                  // 112.
                  scaledHeight  = (int)(mViewWidth / videoAspectRatio);
                  
                  // Vertically center in the channel view
                  scaledY = mViewY  + mViewHeight / 2 - scaledHeight / 2;
               }
               // If the video is narrower than the view we scale to fit height (i.e. borders on sides)
               else if(videoAspectRatio < viewAspectRatio)
               {     
                  // E.g. square video in a 640x480 view: width 480, X = 320 - 240 = 80.
                  scaledWidth  = (int)(mViewHeight * videoAspectRatio);
                  
                  // Horizontally center in the channel view
                  scaledX = mViewX  + mViewWidth / 2 - scaledWidth / 2;
               }
            }
          
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
            params.leftMargin = scaledX;
            params.topMargin = scaledY;
            // mSurfaceView must already be a child of the layout, which init ensures before its
            // first resize.
            mRelativeLayout.updateViewLayout(mSurfaceView, params);
            
            Log("...Resize Surface - UI Thread" + "(" + scaledX + ", " + scaledY + ", " + scaledWidth + ", " + scaledHeight + ")"); 
         }  
      };
      
      // Posted without waiting, so the layout update lands later and reads the fields as they are
      // at that time.
      mActivity.runOnUiThread(uiThreadRunnable);  
      
      Log("...Resize Surface - App Thread"); 
   }
   
    
}
