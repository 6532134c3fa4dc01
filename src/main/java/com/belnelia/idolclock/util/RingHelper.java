/*
 * Plays ringtone previews in a list, toggling each row's play/pause icon and showing a circular
 * progress bar while a ringtone downloads. playOrDownload records the tapped row through
 * evaluation. It then plays a file already cached in AppConfig.RING_CACHE, or downloads it there
 * with AndroidNetworking and plays it once the download completes. All rows share one MediaPlayer,
 * and the current and previous row views decide whether a tap stops, switches or starts playback.
 * Every row ever tapped is kept so its icon can be reset; call release when done, after which
 * playRing builds a fresh player.
 */
package com.belnelia.idolclock.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.belnelia.idolclock.R;
import com.belnelia.idolclock.view.CircleProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RingHelper {
    private MediaPlayer player = new MediaPlayer();
    private ImageView lastImageView, currentImageView;
    private View currentItemView,lastItemView;
    private CircleProgressBar lastProgressBar, currentCircleProgressBar;

    private final int NETWORK_BANDWIDTH = 703;
    private boolean isPause = false;
    /**
     * Holds each distinct row view passed to playOrDownload until release, so resetStatus can
     * restore every icon.
     */
    private List<View> viewList = new ArrayList<>();
    public Context context;
    public static String TAG = "TAG";
    public RingHelper(Context context) {
        this.context = context;
    }

    /**
     * 在线(下载)播放铃声
     *
     * @param url                url资源地址
     * @param currentItemView 当前的View
     */
    public void playOrDownload(String url, View imageView, View currentItemView,CircleProgressBar progressBar) {
        if (TextUtils.isEmpty(url)) return;

        if (!viewList.contains(currentItemView)){
            viewList.add(currentItemView);
        }
        // evaluation runs before the permission check, so the tapped row becomes current even when
        // playback is refused.
        evaluation((ImageView) imageView, currentItemView,progressBar);
        if (!checkHasPermission()) {
            ToastUtils.show(R.string.no_permission_with_storage);
            return;
        }
        String filename = FileUtils.getNameFromUrl(url);
        File f = new File(AppConfig.RING_CACHE, filename);
        // The cache file name is derived from the URL, so each ringtone is downloaded once and
        // later taps play the local copy.
        if (!f.exists()) {
            downloadRing(url);
        } else {
            playRing(f.getAbsolutePath());
        }
    }

    /**
     * 得到上次和当次的ImageView、条目View和进度条
     */
    private void evaluation(ImageView currentImageView, View currentItemView, CircleProgressBar currentProgressBar) {
        // Current shifts to last only when a current exists, so last stays null after the first
        // tap. Tapping the same row twice makes current and last the same view, which playRing
        // treats as a stop.
        if (this.currentImageView != null) {
            this.lastImageView = this.currentImageView;
        }
        this.currentImageView = currentImageView;

        if (this.currentItemView != null){
            this.lastItemView = this.currentItemView;
        }
        this.currentItemView = currentItemView;


        if (this.currentCircleProgressBar != null){
            this.lastProgressBar = this.currentCircleProgressBar;
        }
        this.currentCircleProgressBar = currentProgressBar;
    }

    public void playRing(String path) {
        if (player == null) {
            player = new MediaPlayer();
        }
        // If the previous row still shows a loading animation while something plays, the tap is
        // ignored. Otherwise every row icon returns to play before the new choice is handled.
        if (lastImageView != null && lastItemView != null && isPlaying()) {
            if (lastImageView.getAnimation() != null){
                //loading, don't reset status
                return;
            }
            resetStatus();
        }

        // On the same row while playing, playback stops. Otherwise the player is reset and the new
        // source is prepared asynchronously; onPrepared starts it through playStart, and
        // completion resets every icon.
        if (currentImageView == lastImageView && isPlaying()) {
            player.stop();
        } else {
            try {
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnInfoListener(infoListener);
                player.setDataSource(path);
                player.prepareAsync();

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        resetStatus();
                    }
                });
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        playStart();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only the NETWORK_BANDWIDTH info code is logged; returning false reports the event as
            // not handled.
            if (what == NETWORK_BANDWIDTH) {
                Log.i(TAG, "onInfo: what=" + what);
            }
            return false;
        }
    };

    private void resetStatus() {
        for (View view:viewList){
            view.setSelected(false);
            // Each row layout must contain R.id.imv_item_ring_action, and icons that are still
            // animating are left unchanged.
            ImageView imageView = view.findViewById(R.id.imv_item_ring_action);
            if (imageView.getAnimation() == null){
                imageView.setImageResource(R.mipmap.play_icon);
            }
        }
    }

    public void playStart() {
        currentImageView.setImageResource(R.mipmap.pause_icon);
        player.start();
        isPause = false;
    }

    public void playStop() {
        // Only swaps the icon; the player itself is left untouched.
        currentImageView.setImageResource(R.mipmap.play_icon);
    }

    public void release() {
        if (player != null) {
            // Nulling the player makes isPlaying return false and lets playRing create a new
            // MediaPlayer afterwards.
            player.release();
            player = null;
        }
        viewList.clear();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * 下载音频
     */
    private void downloadRing(final String url) {
        final String saveName = FileUtils.getNameFromUrl(url);
        AndroidNetworking.download(url, AppConfig.RING_CACHE, saveName)
                .setTag("RingDownload")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // Integer percent: for example, 512000 of 2048000 bytes gives 25, which is
                        // drawn on the current row's progress bar.
                        long pencent = bytesDownloaded * 100 / totalBytes;
                        Log.i(TAG, "onProgress: download " + saveName + "  percent:" + (float) pencent);
                        startAnimation((int)pencent);
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Progress and completion act on whichever row is current when the
                        // callback runs, which may not be the row that started this download.
                        clearAnimation();
                        if (!isPlaying()){
                            //只有当前没有播放音乐才播放，避免用户点了多条，之后才开始播放最后那条
                            playRing(getFilePathByUrl(url));
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        //下载失败
                        clearAnimation();
                        Toast.makeText(context, R.string.download_ring_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean checkHasPermission() {
        // Only checks WRITE_EXTERNAL_STORAGE; the permission is never requested here.
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the same cache path that playOrDownload checks, so a finished download is found
     * there.
     */
    public String getFilePathByUrl(String url) {
        String filename = FileUtils.getNameFromUrl(url);
        File f = new File(AppConfig.RING_CACHE, filename);
        return f.getAbsolutePath();
    }

    public void startAnimation(int progress) {
        // Hides the play icon and shows the progress ring in its place; clearAnimation reverses
        // this.
        currentImageView.setVisibility(View.INVISIBLE);
        currentCircleProgressBar.setVisibility(View.VISIBLE);
        currentCircleProgressBar.setProgress(progress);
    }

    public void clearAnimation() {
        currentImageView.clearAnimation();
        currentImageView.setImageResource(R.mipmap.play_icon);
        currentCircleProgressBar.setVisibility(View.INVISIBLE);
        currentImageView.setVisibility(View.VISIBLE);
    }
}
