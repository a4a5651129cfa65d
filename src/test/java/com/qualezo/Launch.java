/*
 * Runs the whole app inside Robolectric as a single test. It finds the launcher activity by asking
 * the package manager which of the app's own activities take MAIN/LAUNCHER intents, then builds it
 * and runs it through setup. It then keeps pumping pre-draw passes and the main looper until every
 * shown ImageView has a drawable, or until 100 rounds have passed. Last, it prints the visible
 * texts and renders the decor view into a bitmap for the PNG.
 */
package com.qualezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualezo.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app with Robolectric as its host: the backend replacement, the server setting, the
 * Application and the launcher activity the manifest names; then prints what the screen shows and
 * writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Prints the address where the replacement backend answers.
        System.out.println("backend replacement at " + Backend.server().baseUrl());
        // setPackage limits the query to this app's activities, so launchers from other packages
        // are not matched.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first match is taken. If nothing in the manifest is a launcher, get(0) throws
        // IndexOutOfBoundsException and the test fails here.
        String name = launchers.get(0).activityInfo.name;
        // The intent is given the resolved class name so that the activity receives the same
        // intent it would on a device. setup() runs create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        Backend.settle();
        // The bound stops a picture that never loads from hanging the test: at most 100 rounds of
        // 20ms sleep, about two seconds. After that the screen is captured either way.
        for (int i = 0; i < 100 && !picturesShown(activity.getWindow().getDecorView()); i++) {
            // a device draws a frame now and then: image loaders wait for its pre-draw pass
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            Thread.sleep(20);
            // The sleep lets background work finish, and idle() then runs whatever that work
            // posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // try-with-resources closes the file even if compress fails. PNG ignores the quality value
        // of 100, since it is lossless.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * True unless a shown ImageView somewhere in the tree has no drawable. It stops at the first
     * such view. Hidden ImageViews and views that are not images count as done.
     */
    private static boolean picturesShown(View view) {
        if (view instanceof ImageView && view.isShown()) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!picturesShown(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as buttons and edit fields are printed too, in depth-first
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
