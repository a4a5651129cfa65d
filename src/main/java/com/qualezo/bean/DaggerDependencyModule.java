package com.qualezo.bean;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

public class DaggerDependencyModule {
  private final Context context;

  DaggerDependencyModule(Context c) {
    context = c;
  }

  /**
   * Passes the application context to FFmpeg.getInstance, not the context given to the constructor.
   */
  FFmpeg provideFFmpeg() {
    return FFmpeg.getInstance(context.getApplicationContext());
  }
}
