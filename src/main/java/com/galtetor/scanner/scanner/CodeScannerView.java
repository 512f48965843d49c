/*
 * Builds the scanner's preview layout in code. A full-size SurfaceView for the camera is added
 * first, then a centred square outline is added after it so the outline draws on top. Sizes are
 * given in dp and converted to pixels with the display density. The package-private holder
 * accessor is how CodeScanner attaches the camera to this view.
 */
package com.galtetor.scanner.scanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Camera preview for {@link CodeScanner}: a SurfaceView filling the view, with a square viewfinder
 * frame drawn in the middle.
 */
public class CodeScannerView extends FrameLayout {

    private static final int FRAME_SIZE_DP = 240;
    private static final int FRAME_STROKE_DP = 3;

    private final SurfaceView previewView;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        previewView = new SurfaceView(context);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        frame.setStroke(Math.round(FRAME_STROKE_DP * density), Color.WHITE);
        View viewfinder = new View(context);
        viewfinder.setBackground(frame);
        // At density 2.0 the frame is round(240*2) = 480 px square and the stroke is round(3*2) =
        // 6 px.
        int size = Math.round(FRAME_SIZE_DP * density);
        addView(viewfinder, new LayoutParams(size, size, Gravity.CENTER));
    }

    /** The holder the camera draws its preview into. */
    SurfaceHolder getPreviewHolder() {
        return previewView.getHolder();
    }
}
