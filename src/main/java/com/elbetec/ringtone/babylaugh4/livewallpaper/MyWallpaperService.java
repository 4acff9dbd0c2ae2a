/*
 * Each engine caches its decoded bitmap and draws when its surface is created and whenever it
 * becomes visible. The preferences carry both the image and the signal: the engine clears "reload"
 * after decoding, so later draws reuse the cached bitmap.
 */
package com.elbetec.ringtone.babylaugh4.livewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Base64;
import android.view.SurfaceHolder;

/**
 * Draws the image that PagerActivity stored as a Base64 PNG under "background" over the whole
 * surface, and decodes it again whenever "reload" is set.
 */
public class MyWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    class MyWallpaperEngine extends Engine {

        /**
         * Null until the first decode, then kept across draws of this engine.
         */
        private Bitmap image;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw(getSurfaceHolder());
            }
        }

        private void draw(SurfaceHolder holder) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this);
            // A new engine has no image, so it decodes even when reload is false. With several
            // engines, the first one to decode clears reload, and the others keep the bitmap they
            // already hold.
            if (image == null || preferences.getBoolean("reload", false)) {
                String imageEncoded = preferences.getString("background", null);
                // Nothing stored yet, so the surface is left as it is.
                if (imageEncoded == null) {
                    return;
                }
                byte[] bytes = Base64.decode(imageEncoded, Base64.DEFAULT);
                image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                preferences.edit().putBoolean("reload", false).apply();
            }

            // lockCanvas can return null when the surface is not ready, and drawing is then
            // skipped.
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                // A null source rectangle takes the whole bitmap, which is stretched to the
                // surface frame without keeping its aspect ratio.
                canvas.drawBitmap(image, null, holder.getSurfaceFrame(), null);
            } finally {
                // In finally, so the canvas is posted and unlocked even if drawing throws; a
                // canvas left locked would block later lockCanvas calls.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
