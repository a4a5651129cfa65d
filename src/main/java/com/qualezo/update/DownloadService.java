package com.qualezo.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.qualezo.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lzy.okhttputils.OkHttpUtils;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new APK named by the "url" extra into the app's storage folder and, once it is
 * complete, opens the system installer on it. A failed download ends the service without
 * installing.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = download(url);
                if (apk != null) {
                    install(apk);
                }
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Returns the written file, or null when the request or the write failed.
     */
    private File download(String url) {
        File dir = new File(StoragePaths.storageDir);
        dir.mkdirs();
        File apk = new File(dir, "update.apk");
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        FileOutputStream out = null;
        try {
            response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                return null;
            }
            InputStream in = response.body().byteStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return apk;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Started from a service, so the installer needs a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
