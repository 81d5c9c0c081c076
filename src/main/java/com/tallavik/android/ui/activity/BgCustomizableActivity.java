/*
 * Builds a configurable screen background from settings read through ConfigurationHelper: a
 * flipping slideshow of prefetched images, a looping MP4 drawn on a SurfaceView, and an
 * auto-playing animated or single image, any of which may be enabled together. On each start,
 * initUi finds the views and sets up whichever sources are configured. For video, playvideo opens
 * a MoviePlayer on a background task, and its completion calls initVideo, which sizes the frame
 * and starts a looping PlayTask. When the parallax setting is on, a gravity sensor listener shifts
 * the video frame sideways with device tilt. The toggle button and the shared static
 * Constants.playVideo flag pause or resume playback, while onStop and onDestroy pause, unregister
 * and release.
 */
package com.tallavik.android.ui.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener2;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.components.CustomFlipper;
import com.tallavik.android.ui.custom.AspectFrameLayout;
import com.tallavik.android.ui.custom.MoviePlayer;
import com.tallavik.android.ui.custom.SpeedControlCallback;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class BgCustomizableActivity extends BaseActivity implements SurfaceHolder.Callback, MoviePlayer.PlayerFeedback {
    private static final String TAG = "BgCustomizableActivity";
    private CustomFlipper flipper;
    private AsyncTask prepareVideoTask = null;

    private String mUrl;

    private Uri videlUri;
    protected boolean hasBackground = false;
    protected SurfaceView surfaceView;
    protected AspectFrameLayout surfaceFrameLayout;
    protected ToggleButton playPause;
    protected View overlay;
    private SimpleDraweeView videoView;
    private String[] mBgIDs;

    private Sensor mSensor;

    private static final float MAX_PITCH_OFFSET = 100.0f;
    private static final float MAX_ROLL_OFFSET = 250.0f;
    int parallaxy = 0, parallaxx = 0;
    SensorManager sm;
    /**
     * Turns each gravity reading into pitch and roll angles in degrees, then into a horizontal
     * offset applied as the frame's left margin. gravity keeps the previous pitch and roll, and
     * dgX/dgY hold the per-event change.
     */
    private SensorEventListener2 mSensorEventListener2 = new SensorEventListener2() {
        float[] gravity = new float[3];
        public double dgX, dgY;

        @Override
        public void onSensorChanged(final SensorEvent event) {
            // When the layout has no surface frame, initUi leaves this null and every event is
            // ignored.
            if (surfaceFrameLayout == null) return;
            float x, y, z;
            double pitch, roll;

            x = event.values[0];
            y = event.values[1];
            z = event.values[2];

// Normalize the gravity vector
            double g = StrictMath.sqrt(x * x + y * y + z * z);
            // Dividing by the magnitude gives a unit vector. A zero vector is left as it is, which
            // avoids division by zero and makes both pitch and roll come out as 0 below.
            if (g != 0) {
                x /= g;
                y /= g;
                z /= g;
            }

            if (z != 0) {
                // Pitch is the tilt angle in the x-z plane. For example, x = 0.5 and z ≈ 0.866
                // give atan2 ≈ 30°.
                pitch = StrictMath.atan2(x, z) * 180 / Math.PI;
            } else {
                pitch = 0;
            }

            // Roll is measured against the length of the x-z projection, so it is y's elevation
            // from that plane, between -90 and 90 degrees.
            g = StrictMath.sqrt(x * x + z * z);

            if (g != 0) {
                roll = StrictMath.atan2(y, g) * 180 / Math.PI;
            } else {
                roll = 0;
            }

            dgX = pitch - gravity[0];
            dgY = roll - gravity[1];

            // When the normalized y exceeds 0.99, the x delta is zeroed. Deltas beyond ±180
            // degrees, such as a jump caused by atan2 wrapping, are also reset to 0.
            if (y > 0.99) {
                dgX = 0;
            }
            if (dgX > 180) dgX = 0;
            if (dgX < -180) dgX = 0;

            if (dgY > 180) dgY = 0;
            if (dgY < -180) dgY = 0;

            // The deltas are swapped after clamping, so dgX ends up holding the roll change and
            // dgY the pitch change.
            double tmp = dgY;
            dgY = dgX;
            dgX = tmp;

            // Stores this reading so the next event's deltas are measured from it.
            gravity[0] = (float) pitch;
            gravity[1] = (float) roll;

            float offsetRatioX = 0f;
            float offsetRatioY = 0f;

            // Each angle is divided by 50 and clamped to -1..1, so the full offset is reached at
            // 50 degrees. For example, roll 25° gives 0.5 and parallaxy = 50; pitch 25° gives 0.5
            // and parallaxx = 125; pitch 80° clamps to 1 and gives 250.
            offsetRatioY = (float) (roll / 50);
            if (offsetRatioY < -1) offsetRatioY = -1;
            if (offsetRatioY > 1)
                offsetRatioY = 1;
            parallaxy = (int) (offsetRatioY * MAX_PITCH_OFFSET);
            offsetRatioX = (float) (pitch / 50);
            if (offsetRatioX < -1) offsetRatioX = -1;
            if (offsetRatioX > 1)
                offsetRatioX = 1;
            parallaxx = (int) (offsetRatioX * MAX_ROLL_OFFSET);
            // Only the horizontal offset is applied, as the left margin, with the other margins
            // set to 0. The cast requires the frame's layout params to be
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceFrameLayout.getLayoutParams();
            params.setMargins(parallaxx, 0, 0, 0);
            surfaceFrameLayout.setLayoutParams(params);
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int i) {

        }

        @Override
        public void onFlushCompleted(final Sensor sensor) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initUi runs before the listener is registered, so sensor events normally find the frame
        // already looked up. Registration uses the default gravity sensor at game rate and happens
        // only when KEY_BOOLEAN_PARALLAX is true.
        initUi();
        if (ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_PARALLAX")) {
            sm = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            mSensor = sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
            sm.registerListener(mSensorEventListener2, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flipper is only made visible when slideshow images are configured, so this check
        // stops it only in that case. releaseVideo then cancels any preparation and stops
        // playback.
        if (flipper != null && flipper.getVisibility() == View.VISIBLE) {
            flipper.stopFlipping();
        }
        releaseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playPause != null) {
            // The listener is detached before setChecked, so restoring the toggle from
            // Constants.playVideo does not trigger a pause or play. It is reattached only while
            // the video surface is visible.
            playPause.setOnCheckedChangeListener(null);
            playPause.setChecked(Constants.playVideo);
            if (surfaceView.getVisibility() == View.VISIBLE) {
                playPause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        // The choice goes into the static flag shared with every instance, which
                        // sets the toggle on the next resume. Unchecking stops the play task and
                        // waits for it; checking prepares a new player.
                        Constants.playVideo = isChecked;
                        if (!isChecked) {
                            pauseVideo();
                        } else {
                            playvideo(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // sm is assigned only when the listener was registered, and unregistering is guarded by
        // the same setting.
        if (sm != null) {
            if (ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_PARALLAX")) {
                sm.unregisterListener(mSensorEventListener2);
            }
        }
        // Video is paused only while the surface view is visible.
        if (surfaceView != null) {
            if (surfaceView.getVisibility() == View.VISIBLE) {
                pauseVideo();
            }
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        msurfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

    }

    @Override
    public void playbackStopped() {

    }

    /**
     * mplayer is written on the preparation task's background thread and read on the main thread
     * in initVideo, hence volatile.
     */
    private MoviePlayer.PlayTask mPlayTask;
    private volatile MoviePlayer mplayer;

    /**
     * Cancels a pending player preparation and asks the current play task to stop without waiting
     * for it; exceptions from the stop request are logged. mPlayTask is cleared either way, so
     * pauseVideo does nothing until initVideo starts a new task.
     */
    public void releaseVideo() {

        if (prepareVideoTask != null) {
            prepareVideoTask.cancel(true);
            prepareVideoTask = null;
        }
        if (mPlayTask != null) {
            try {
                mPlayTask.requestStop();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        mPlayTask = null;
    }

    public void initUi() {
        surfaceFrameLayout = findViewById(R.id.surfaceFrameLayout);
        // Without a surface frame nothing else is set up. Once the frame exists, videoView and
        // overlay are required, and a missing one throws.
        if (surfaceFrameLayout == null) return;
        surfaceView = findViewById(R.id.surfaceView);
        playPause = findViewById(R.id.playPause);
        flipper = findViewById(R.id.flipper);
        videoView = findViewById(R.id.videoView);
        if (videoView == null) {
            throw new RuntimeException("videoView view cant be found. please set the correct layout.");
        }
        overlay = findViewById(R.id.overlay);
        if (overlay == null) {
            throw new RuntimeException("overlay view cant be found. please set the correct layout.");
        }

        // The three background sources are checked independently. Each one that is configured sets
        // hasBackground and shows the overlay.
        final Set<String> image = ConfigurationHelper.getInstance(this).getStringSet("KEY_STRING_ARRAY_BG_IMAGES");
        if (image != null) {
            List<String> list = new ArrayList<>(image);
            // Sorting then reversing gives descending string order; for example, a, c, b becomes
            // c, b, a.
            Collections.sort(list);
            Collections.reverse(list);
            hasBackground = true;
            flipper.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            long duration = ConfigurationHelper.getInstance(this).getLong("KEY_LONG_ARRAY_BG_IMAGES_TRANSITION_TIME");
            // The transition time is raised to at least 1000 ms, so a smaller value such as 0
            // still flips at one-second intervals.
            if (duration < 1000) {
                duration = 1000;
            }
            String[] imagearr = list.toArray(new String[image.size()]);
            for (int i = 0; i < imagearr.length; i++) {
                final String url = imagearr[i];
                final Uri uri = Uri.parse(url);
                ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions.newBuilder().build();

                final ImagePipeline imagePipeline = Fresco.getImagePipeline();
                final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setImageDecodeOptions(imageDecodeOptions)
                        .build();

                // With many images only the first two go to the bitmap cache, the rest to disk
                if (imagearr.length > 3) {
                    // With three or fewer images, all go to the bitmap cache. With four, indices 0
                    // and 1 go to the bitmap cache and indices 2 and 3 to disk.
                    if (i > 1) {
                        imagePipeline.prefetchToDiskCache(imageRequest, this);
                    } else {
                        imagePipeline.prefetchToBitmapCache(imageRequest, this);
                    }
                } else {
                    imagePipeline.prefetchToBitmapCache(imageRequest, this);
                }

                // Each image gets its own drawee that fills the flipper, with a 200 ms fade. It is
                // driven by the same request that was prefetched, so it can be served from those
                // caches.
                final SimpleDraweeView view = new SimpleDraweeView(this);
                final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(url)
                        .setImageRequest(imageRequest)
                        .build();
                view.setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(200).build());
                view.setController(controller);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setImageURI(uri);
                flipper.addView(view);
            }
            flipper.setDuration(duration);
            flipper.startFlipping();
        }

        // A configured MP4 source shows the frame and the toggle, registers this activity for
        // surface callbacks and starts preparing the player at once. The source is turned into a
        // File from the URI path, so it must name a local file.
        if (ConfigurationHelper.getInstance(this).getString("KEY_STRING_BG_MP4_VIDEO_SOURCE") != null) {
            surfaceFrameLayout.setVisibility(View.VISIBLE);
            hasBackground = true;

            videlUri = Uri.parse(ConfigurationHelper.getInstance(this).getString("KEY_STRING_BG_MP4_VIDEO_SOURCE"));
            playPause.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);

            new SpeedControlCallback();
            surfaceView.getHolder().addCallback(this);

            playvideo(false);

        }

        // This block runs after the video block, so when both sources are set, the play toggle
        // ends up hidden. Animations in the image start automatically.
        if (ConfigurationHelper.getInstance(this).getString("KEY_STRING_BG_WEBP_OR_SINGLE_IMAGE") != null) {
            hasBackground = true;

            mUrl = ConfigurationHelper.getInstance(this).getString("KEY_STRING_BG_WEBP_OR_SINGLE_IMAGE");
            videoView.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(mUrl);

            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(uri);
            controller.setAutoPlayAnimations(true);
            AbstractDraweeController draweeController = controller.build();
            videoView.setController(draweeController);

            playPause.setVisibility(View.GONE);
        }
    }

    private void playvideo(boolean firstFrameOnly) {
        Log.e("bgbackground", "prepare video");
        // Only a preparation in the RUNNING state is cancelled here; the field is overwritten with
        // the new task in every case.
        if (prepareVideoTask != null && prepareVideoTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            prepareVideoTask.cancel(true);
            prepareVideoTask = null;
        }
        prepareVideoTask = new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(final String... strings) {
                File videoFile = new File(videlUri.getPath());

                // Opening the player may fail while the surface is not ready yet, so retry a few times
                int tried = 0;
                // Makes up to three attempts, 100 ms apart. An interrupt, including one from
                // cancel(true), ends the loop with false after restoring the thread's interrupt
                // flag.
                while (tried < 3) {
                    try {
                        mplayer = new MoviePlayer(
                                videoFile, surfaceView.getHolder().getSurface(), new SpeedControlCallback(), !Constants.playVideo);
                        return true;
                    } catch (IOException ioe) {
                        Log.e(TAG, Log.getStackTraceString(ioe));
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.e(TAG, Log.getStackTraceString(e));
                            Thread.currentThread().interrupt();
                            return false;
                        }
                    }
                    tried++;
                }
                return false;
            }

            @Override
            protected void onPostExecute(final Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // A cancelled or failed preparation starts nothing. On success this runs on the
                // main thread, where initVideo may touch views.
                if (isCancelled() || !Boolean.TRUE.equals(aBoolean)) return;

                initVideo();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    boolean msurfaceCreated = false;

    /**
     * Unlike releaseVideo, this blocks the calling thread until the play task has stopped, and it
     * keeps mPlayTask set.
     */
    private void pauseVideo() {
        if (mPlayTask != null) {
            mPlayTask.requestStop();
            mPlayTask.waitForStop();
        }
    }

    /**
     * Passes the video size and the parallax setting to the aspect frame, then starts a looping
     * play task that reports back to this activity through PlayerFeedback.
     */
    private void initVideo() {
        if (mplayer != null) {
            int videoWidth = mplayer.getVideoWidth();
            int videoHeight = mplayer.getVideoHeight();
            surfaceFrameLayout.setVideoDimension(videoWidth, videoHeight, ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_PARALLAX"));

            mPlayTask = new MoviePlayer.PlayTask(mplayer, this);
            mPlayTask.setLoopMode(true);
            mPlayTask.execute();
        }
    }
}
