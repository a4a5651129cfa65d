package com.qualezo.bean;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.e;

public class DaggerDependencyModule {
  private final Context context;

  DaggerDependencyModule(Context c) {
    context = c;
  }

  /**
   * Passes the application context to e.a, not the context given to the constructor.
   */
  e provideFFmpeg() {
    return e.a(context.getApplicationContext());
  }
}
