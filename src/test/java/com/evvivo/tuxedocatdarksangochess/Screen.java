package com.evvivo.tuxedocatdarksangochess;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the screen's part for ChessBoardView under Robolectric, where holder.lockCanvas() gives
 * null (shared/GUIDE.md): the holder callbacks, one onDraw every 100 ms on a 1080x1920 bitmap
 * under the holder's lock as TimerThread does, the main looper idled between frames, and taps as
 * ACTION_DOWN events.
 */
class Screen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final ChessBoardView view;
    final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);

    Screen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        view = activity.boardView;
        view.surfaceCreated(view.holder);
        view.surfaceChanged(view.holder, PixelFormat.RGBA_8888, 1080, 1920);
    }

    static Screen start() {
        return new Screen(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** Starts the app and plays frames until the dashboard shows. */
    static Screen dashboard() {
        Screen screen = start();
        if (!screen.waitFor(() -> screen.view.viewState == 1, 200))
            throw new AssertionError("the dashboard did not show");
        screen.frame();
        return screen;
    }

    void frame() {
        synchronized (view.holder) {
            view.onDraw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void frames(int count) {
        for (int i = 0; i < count; i++)
            frame();
    }

    /** Plays frames until done holds, at most maxFrames; says whether it holds. */
    boolean waitFor(BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
            frame();
        return done.getAsBoolean();
    }

    void tap(int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour of the last frame at (x, y). */
    int pixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A private field of the view, such as its turn and phase counters. */
    Object value(String name) {
        return get(view, name);
    }

    /** Sets a private field of the view, such as its phase. */
    void set(String name, Object value) {
        try {
            Field field = ChessBoardView.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(view, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of owner. */
    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void close() {
        controller.pause().stop().destroy();
    }
}
