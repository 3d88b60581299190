package com.selrelio.emoji.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GIF frame decoder (GifDecoder: read, getFrameCount, getFrame, getDelay) that the
 * emoji code was built with; Android's own Movie decodes the GIF and is sampled every DELAY ms.
 */
public class GifDecoder {
    private static final int DELAY = 100;
    private final List<Bitmap> mFrames = new ArrayList<>();

    public int read(InputStream is) {
        Movie movie = Movie.decodeStream(is);
        if (movie == null) {
            return 1;
        }
        for (int time = 0; time < Math.max(movie.duration(), 1); time += DELAY) {
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(time);
            movie.draw(new Canvas(frame), 0, 0);
            mFrames.add(frame);
        }
        return 0;
    }

    public int getFrameCount() {
        return mFrames.size();
    }

    public Bitmap getFrame(int n) {
        return mFrames.get(n);
    }

    /**
     * Always 100 ms here; the decoder returns each frame's own delay.
     */
    public int getDelay(int n) {
        return DELAY;
    }
}
