/*
 * Shows one video whose URL, name and size arrive as intent extras, plays it with a seek bar and a
 * play/pause control, and lets the user download or share it. A local copy is looked for at
 * external storage, then a folder named after the app name string, then the video name; if it
 * exists, playback uses that file, otherwise the remote URI is streamed. Downloading runs through
 * Download_Task with a listener that clears the static isDownloading flag and re-enables the back
 * and share buttons. Sharing sends the local file when present, otherwise copyFile fetches the URL
 * on a worker thread, saves it and opens a share chooser. A handler polls the playback position
 * every 100 ms until onDestroy removes it.
 */
package com.seltelix.lite.shortvideostatus.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.seltelix.lite.shortvideostatus.Interfaces.OnDownloadListener;
import com.seltelix.lite.shortvideostatus.R;
import com.seltelix.lite.shortvideostatus.Utils.Download_Task;
import com.seltelix.lite.shortvideostatus.Utils.FileUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadVideosActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    Context mContext;

    RelativeLayout video_rel, image_lay;
    VideoView videoView;
    ImageView back;
    ImageView iv_play;
    TextView tv_start, tv_end;
    SeekBar seekBar;
    TextView file_name, file_name2, file_size, file_size2;
    LinearLayout down_box;

    public String video_path;
    public String video_name;
    public String video_size;

    RoundedImageView file_image;
    ProgressBar progressBar;
    TextView tvProg;
    ImageView ic_down,ic_share;

    /**
     * Static, so it is shared by every instance of this activity; callDownload sets it, and only
     * the complete, error and login-required callbacks clear it, while it blocks new downloads and
     * back navigation.
     */
    public static boolean isDownloading = false;

    public PowerManager.WakeLock mWakeLock;

    /**
     * Shown only on the share path while copyFile runs; it is not cancelable, so the user waits
     * until copyFile or shareFailed dismisses it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_download_videos);

        mContext = DownloadVideosActivity.this;

        init();
        resize();
    }

    private void init() {
        video_rel = findViewById(R.id.video_rel);
        videoView = findViewById(R.id.videoView);
        back = findViewById(R.id.back);
        iv_play = findViewById(R.id.iv_play);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        seekBar = findViewById(R.id.seekBar);
        file_name = findViewById(R.id.file_name);
        file_name2 = findViewById(R.id.file_name2);
        file_size = findViewById(R.id.file_size);
        file_size2 = findViewById(R.id.file_size2);
        down_box = findViewById(R.id.down_box);
        image_lay = findViewById(R.id.image_lay);

        progressBar = findViewById(R.id.progressBar);
        file_image = findViewById(R.id.file_image);
        tvProg = findViewById(R.id.tvProg);
        ic_down = findViewById(R.id.ic_down);
        ic_share = findViewById(R.id.ic_share);

        file_image.setCornerRadius(20);

        // The path extra serves as the streaming source, the thumbnail source and the download
        // URL; name builds the local file path; size is only displayed. A missing name extra makes
        // the path end in "/null" through string concatenation.
        video_path = getIntent().getStringExtra("path");
        video_name = getIntent().getStringExtra("name");
        video_size = getIntent().getStringExtra("size");

        file_name.setText(video_name);
        file_name2.setText(video_name);
        file_size.setText(video_size);
        file_size2.setText(video_size);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Downloading...");
        progressDialog.setCancelable(false);

        // Final so the click listeners can capture it; each listener checks it again on click
        // because a download may have created the file since onCreate.
        final String videoFile = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name) + "/" + video_name;

        // Both branches hide the progress views; they differ only in the button image and the
        // playback source.
        if (new File(videoFile).exists()) {
            ic_down.setImageResource(R.drawable.vid_download_button_press);
            progressBar.setVisibility(View.INVISIBLE);
            tvProg.setVisibility(View.INVISIBLE);
            videoView.setVideoPath(videoFile);
        } else {
            ic_down.setImageResource(R.drawable.vid_download_button);
            progressBar.setVisibility(View.INVISIBLE);
            tvProg.setVisibility(View.INVISIBLE);
            videoView.setVideoURI(Uri.parse(video_path));
        }

        // Glide loads an image from the remote path into the rounded thumbnail, whichever source
        // the player uses.
        Glide.with(mContext).load(video_path).into(file_image);

        // Playback starts on its own once prepared, because playPause finds the view not playing.
        // The seek bar max is the duration in milliseconds, so progress values map directly to
        // seekTo positions.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                playPause();
                seekBar.setMax(videoView.getDuration());
                tv_end.setText(milliSecondsToTimer(videoView.getDuration()));
            }
        });
        // The poll starts before the video is prepared and reschedules itself, so it keeps running
        // until onDestroy.
        seekBarHandler.postDelayed(seekBarRunnable, 100);
        // Completion only resets the icon and animates its alpha to opaque over 200 ms; the seek
        // bar keeps its last position.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                iv_play.setImageResource(R.drawable.ic_play);
                iv_play.animate().alpha(1F).setDuration(200);
            }
        });

        tv_start.setText("00:00");
        seekBar.setOnSeekBarChangeListener(this);

        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPause();
            }
        });

        // Three outcomes: the file already exists, a download is running anywhere (static flag),
        // or a new download starts with back and share disabled until a listener callback
        // re-enables them.
        ic_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new File(videoFile).exists()) {
                    Toast.makeText(mContext, "Already Downloaded", Toast.LENGTH_SHORT).show();
                } else {
                    if (isDownloading) {
                        Toast.makeText(mContext, "Currently Downloading !", Toast.LENGTH_LONG).show();
                    } else {
                        back.setEnabled(false);
                        ic_share.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        tvProg.setVisibility(View.VISIBLE);
                        callDownload(video_path);
                    }
                }
            }
        });

        ic_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses playback before the share chooser opens.
                if (videoView.isPlaying()){
                    playPause();
                }
                if (new File(videoFile).exists()) {
                    Uri uri = Uri.fromFile(new File(videoFile));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "\nLet Me Recommend You This Application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.seltelix.lite.shortvideostatus" + "\n\n");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("video/*");
                    startActivity(Intent.createChooser(intent, "Choose one"));
                } else {
                    progressDialog.show();
                    String destFilePath = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name) + "/" + video_name;

                    if (new File(destFilePath).exists()) {
                        Toast.makeText(mContext, "Already Downloaded...", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } else {
                        // copyFile reads the network, so it runs off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                copyFile(video_path);
                            }
                        }).start();
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sizes views against a 1080×1920 reference, multiplying before dividing so integer division
     * truncates once. On a 720×1280 screen the video area is 1280*1200/1920 = 800 px high and the
     * play icon is 720*130/1080 = 86 px square.
     */
    private void resize() {

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams paramsret = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * 1200) / 1920);
        video_rel.setLayoutParams(paramsret);

        LinearLayout.LayoutParams paramsbb = new LinearLayout.LayoutParams((width * 50) / 1080, (width * 50) / 1080);
        back.setLayoutParams(paramsbb);

        LinearLayout.LayoutParams paramsb = new LinearLayout.LayoutParams((width * 130) / 1080, (width * 130) / 1080);
        iv_play.setLayoutParams(paramsb);

        RelativeLayout.LayoutParams paramsc = new RelativeLayout.LayoutParams((width * 998) / 1080, (height * 218) / 1920);
        paramsc.addRule(RelativeLayout.CENTER_HORIZONTAL);
        down_box.setLayoutParams(paramsc);

        LinearLayout.LayoutParams paramsd = new LinearLayout.LayoutParams((width * 140) / 1080, (width * 140) / 1080);
        image_lay.setLayoutParams(paramsd);

        RelativeLayout.LayoutParams paramsbar = new RelativeLayout.LayoutParams((width * 110) / 1080, (width * 110) / 1080);
        paramsbar.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(paramsbar);

        // Both buttons get the same params object, so they always share one size.
        LinearLayout.LayoutParams paramse = new LinearLayout.LayoutParams((width * 350) / 1080, (height * 120) / 1920);
        ic_down.setLayoutParams(paramse);
        ic_share.setLayoutParams(paramse);
    }

    /**
     * The icon shows the action available next: pausing sets the play icon, starting sets the
     * pause icon.
     */
    public void playPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            iv_play.setImageResource(R.drawable.ic_play);
        } else {
            iv_play.setImageResource(R.drawable.ic_pause);
            videoView.start();
        }
    }

    /**
     * Example: 3,725,000 ms gives hours 1, minutes 125,000/60,000 = 2, seconds 5, so "1:2:05";
     * 65,000 ms gives "1:05". Only seconds are zero-padded and the hour part appears only when
     * above zero, so the "00:00" set in init differs from this format.
     */
    public String milliSecondsToTimer(long milliSeconds) {
        String timerString = "";
        String secondsString;

        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            timerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        timerString = timerString + minutes + ":" + secondsString;
        return timerString;
    }

    /**
     * The flag is set before the task starts so that a second tap is refused. The url argument
     * goes to execute while video_path goes to the constructor; from the download click both are
     * the same value.
     */
    public void callDownload(String url) {
        DownloadVideosActivity.isDownloading = true;
        new Download_Task(mContext, video_path, video_name, progressBar, tvProg, new OnDownloadListener() {

            @Override
            public void onDownloadComplete(final String downloadedFileName) {
                DownloadVideosActivity.isDownloading = false;

                progressBar.setVisibility(View.INVISIBLE);
                tvProg.setVisibility(View.INVISIBLE);
                ic_down.setImageResource(R.drawable.vid_download_button_press);

                back.setEnabled(true);
                ic_share.setEnabled(true);
            }

            @Override
            public void onDownloadError(String error) {
                DownloadVideosActivity.isDownloading = false;

                progressBar.setVisibility(View.INVISIBLE);
                tvProg.setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();

                back.setEnabled(true);
                ic_share.setEnabled(true);
            }

            // Progress counts and URL validation results are not used here.
            @Override
            public void onCounter(Integer counter) {

            }

            @Override
            public void onValidURL(String isValidUrl, Bitmap thumbnail, ArrayList<String> downloadUrls) {

            }

            // Resets state like the error case but shows no message.
            @Override
            public void onRequiredLogin() {
                DownloadVideosActivity.isDownloading = false;

                progressBar.setVisibility(View.INVISIBLE);
                tvProg.setVisibility(View.INVISIBLE);

                back.setEnabled(true);
                ic_share.setEnabled(true);
            }
        }).execute(url);
    }

    /**
     * Created on the main thread with no looper argument, so posted runnables run on the main
     * thread and may touch views.
     */
    Handler seekBarHandler = new Handler();
    Runnable seekBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Position in milliseconds matches the max set in onPrepared.
            seekBar.setProgress(videoView.getCurrentPosition());
            tv_start.setText(milliSecondsToTimer(videoView.getCurrentPosition()));
            seekBarHandler.postDelayed(this, 100);
        }
    };

    // Runs on the main thread when copyFile fails.
    Runnable shareFailed = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            Toast.makeText(mContext, "Something When Wrong, Please Retry Again ", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The poll's own setProgress calls also reach this callback; without the fromUser check,
        // each tick would seek the video to its current position.
        if (fromUser) {
            videoView.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Reads the whole response into memory in 8 KB chunks, so memory use grows with the video
     * size. The saved name is the text after the last "/" of the URL: "a/b/clip.mp4" gives
     * "clip.mp4", and a URL with no slash gives index -1 + 1 = 0, the whole string.
     */
    private void copyFile(String url) {
        FileUtils fileUtils = new FileUtils(mContext);
        String filename = url.substring(url.lastIndexOf("/") + 1);
        try {
            URL u = new URL(url);
            DataInputStream stream = new DataInputStream(u.openStream());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            try {
                while ((read = stream.read(chunk)) != -1) {
                    bytes.write(chunk, 0, read);
                }
            } finally {
                // The finally block closes the input even when a read throws; the exception then
                // reaches the IOException handler.
                stream.close();
            }
            byte[] buffer = bytes.toByteArray();

            String destFilePath = Environment.getExternalStorageDirectory() + "/" + mContext.getResources().getString(R.string.app_name);
            File folder = new File(destFilePath);
            if (!folder.exists()) {
                // mkdir creates only this last folder level, so it relies on the storage root
                // existing.
                folder.mkdir();
            }

            File newfile = new File(folder, filename);

            DataOutputStream outStream = new DataOutputStream(new FileOutputStream(newfile));
            try {
                outStream.write(buffer);
                outStream.flush();
            } finally {
                outStream.close();
            }

            // dismiss() and startActivity() may be called from copyFile's thread.
            progressDialog.dismiss();

            Uri uri = Uri.fromFile(newfile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "\nLet Me Recommend You This Application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.seltelix.lite.shortvideostatus" + "\n\n");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            startActivity(Intent.createChooser(intent, "Choose one"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(shareFailed);
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(shareFailed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the video stops while the activity is hidden and reopens when it
        // returns.
        videoView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the position poll so it no longer updates views after the activity is gone.
        seekBarHandler.removeCallbacks(seekBarRunnable);
    }

    @Override
    public void onBackPressed() {
        // Checks the same static flag as the download button, so the system back key is refused
        // while any download runs.
        if (isDownloading) {
            Toast.makeText(mContext, "Currently Downloading !", Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }
    }
}
