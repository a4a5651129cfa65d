// Stand-in for com.afollestad.easyvideoplayer.EasyVideoCallback (EasyVideoPlayer by afollestad): the
// library is not served by Maven Central.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

/** Events of an EasyVideoPlayer. */
public interface EasyVideoCallback {

    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    /** The player's retry action; this stand-in has none, so it is never called. */
    void onRetry(EasyVideoPlayer player, Uri source);

    /** The player's submit action; this stand-in has none, so it is never called. */
    void onSubmit(EasyVideoPlayer player, Uri source);
}
