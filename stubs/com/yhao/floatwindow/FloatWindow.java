// Replacement for the float window library com.yhao.floatwindow, which is not served here.
// One window at a time: with(context) gives a builder, build() makes the window that get() then
// returns, show() adds its view to the WindowManager as an overlay at its x and y, and destroy()
// removes it, forgets it and tells its listener.
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {
    /** A size or position given as a share of the screen's width; 1 is of its height. */
    private static final int WIDTH = 0;
    /** The window follows a drag, then slides to the nearer side of the screen. */
    private static final int MOVE_SLIDE = 3;

    private static FloatWindow window;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final View view;
    private final ViewStateListener listener;
    private final int screenWidth;
    private boolean showing;

    private FloatWindow(Builder builder) {
        windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
        view = builder.view;
        listener = builder.listener;
        screenWidth = builder.metrics.widthPixels;
        // An overlay stays over other apps and the desktop.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = builder.height;
        params.x = builder.x;
        params.y = builder.y;
        if (builder.moveType == MOVE_SLIDE) {
            view.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;
                private float lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        params.x += (int) (event.getRawX() - lastX);
                        params.y += (int) (event.getRawY() - lastY);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The window snaps at once to the nearer edge, while the library animates
                        // the slide; for example, with a screen 1080 wide and a view 100 wide, x
                        // 400 gives a centre of 450, which is below 540, so x becomes 0.
                        params.x = params.x + v.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - v.getWidth();
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (showing && event.getAction() != MotionEvent.ACTION_DOWN) {
                        windowManager.updateViewLayout(view, params);
                    }
                    return true;
                }
            });
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The window built last, or null when none is built or it was destroyed. */
    public static FloatWindow get() {
        return window;
    }

    public static void destroy() {
        FloatWindow old = window;
        if (old == null) {
            return;
        }
        old.hide();
        window = null;
        if (old.listener != null) {
            old.listener.onDismiss();
        }
    }

    public void show() {
        if (!showing) {
            // The window is added without checking the overlay permission, so addView throws when
            // the permission is not granted; the library requests the permission before it shows.
            windowManager.addView(view, params);
            showing = true;
        }
    }

    public void hide() {
        if (showing) {
            windowManager.removeView(view);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public View getView() {
        return view;
    }

    public static class Builder {
        private final Context context;
        private final DisplayMetrics metrics;
        private View view;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;
        private int moveType;
        private ViewStateListener listener;

        Builder(Context context) {
            this.context = context;
            this.metrics = context.getResources().getDisplayMetrics();
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** The height as a ratio of the screen's width (0) or height (1). */
        public Builder setHeight(int screenType, float ratio) {
            height = (int) (share(screenType) * ratio);
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        /** The top as a ratio of the screen's width (0) or height (1). */
        public Builder setY(int screenType, float ratio) {
            y = (int) (share(screenType) * ratio);
            return this;
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /** The window is an overlay, which shows over the desktop too; so there is nothing to keep. */
        public Builder setDesktopShow(boolean show) {
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.listener = listener;
            return this;
        }

        /** Makes the window that get() returns; it shows only when show() is called. */
        public void build() {
            // A second build replaces the window that get() returns without removing the first;
            // the library throws when a window with the same tag exists.
            window = new FloatWindow(this);
        }

        private int share(int screenType) {
            return screenType == WIDTH ? metrics.widthPixels : metrics.heightPixels;
        }
    }
}
