/*
 * Edits a mutable copy of FirstActivity.image by replaying a list of actions. In pen mode, a tap
 * clears the connected region whose colour is close to the tapped pixel's colour. In eraser mode,
 * a drag clears the pixels under a round stroke. Each touch adds an action and applies it straight
 * to the current bitmap. Undo drops the last action and rebuilds the bitmap from the source image
 * by replaying the rest, so each action must hold everything needed to replay it. Save writes the
 * current bitmap as a PNG to external storage.
 */
package com.lorlatro.backgroundremover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private ImageView imageView;
    private SeekBar seekthreshold,seekbrush;
    private Bitmap bitmap;
    /**
     * Every action since the source image, in order; redraw replays them all, so this list alone
     * defines the picture.
     */
    private ArrayList<DrawAction> actions=new ArrayList<>();
    /**
     * The eraser stroke being dragged; it is set on ACTION_DOWN and extended by the ACTION_MOVE
     * events that follow.
     */
    private DrawAction current;
    /**
     * Either "pen" or "eraser", switched by the auto and eraser buttons; onTouch branches on it.
     */
    private String mode="pen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imageView = findViewById(R.id.image);
        seekthreshold = findViewById(R.id.threshold);
        seekbrush = findViewById(R.id.brush);
        for (int id : new int[]{R.id.auto, R.id.eraser, R.id.undo, R.id.save}) {
            findViewById(id).setOnClickListener(this);
        }
        imageView.setOnTouchListener(this);

        redraw();
    }

    private void redraw()
    {
        // Starting again from a new copy leaves FirstActivity.image unchanged, so every replay
        // after undo begins from the same pixels.
        bitmap = FirstActivity.image.copy(Bitmap.Config.ARGB_8888, true);
        for (DrawAction action : actions) {
            apply(action);
        }
        imageView.setImageBitmap(bitmap);
    }

    private void apply(DrawAction action)
    {
        if (action.type.equals("eraser")) {
            Paint paint = new Paint();
            // CLEAR sets every pixel under the stroke to transparent, so drawing the whole path
            // again on each move only re-clears pixels that are already cleared.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(action.brushSize);
            paint.setStrokeCap(Paint.Cap.ROUND);
            new Canvas(bitmap).drawPath(action.path, paint);
            imageView.invalidate();
            return;
        }
        // "pen": clears the region around the point in colours near its own
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] visited = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // Pixel (x, y) has index y * width + x; onTouch only creates pen actions whose point lies
        // inside the bitmap.
        queue.add(action.point.y * width + action.point.x);
        // c is the colour sampled when the tap happened, not the pixel's current value, so a
        // replay after undo compares against the same colour.
        int t = action.threshold, c = action.color;
        while (!queue.isEmpty()) {
            int i = queue.poll(), p = pixels[i];
            // A pixel can be queued more than once, so visited pixels are skipped. A pixel is kept
            // if any channel differs from c by more than t. For example, with t = 10 and c = (200,
            // 0, 0), the pixel (205, 8, 0) is cleared but (215, 0, 0) is not. Alpha is not
            // compared.
            if (visited[i] || Math.abs(Color.red(p) - Color.red(c)) > t
                    || Math.abs(Color.green(p) - Color.green(c)) > t || Math.abs(Color.blue(p) - Color.blue(c)) > t) {
                continue;
            }
            visited[i] = true;
            pixels[i] = Color.TRANSPARENT;
            // Neighbours are queued only inside the bitmap. The x checks stop the fill from
            // wrapping between rows: with width 40, i = 40 is (0, 1) and must not reach i = 39,
            // the end of row 0. The row checks keep i within 0..length-1.
            int x = i % width;
            if (x > 0) queue.add(i - 1);
            if (x < width - 1) queue.add(i + 1);
            if (i >= width) queue.add(i - width);
            if (i + width < pixels.length) queue.add(i + width);
        }
        // The fill changed only the array, so the whole array is written back in one call.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        imageView.invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Maps the touch from view coordinates into bitmap pixels by inverting the image matrix,
        // which holds the fit scale and offset. For example, at scale 2 with a 10-pixel left
        // margin, view x = 30 maps to bitmap x = 10.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        int x = (int) point[0], y = (int) point[1];

        if (mode.equals("pen")) {
            // Only an ACTION_DOWN that maps inside the bitmap adds a pen action; touches in the
            // margins fall outside 0..width-1 or 0..height-1 and are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN && x >= 0 && y >= 0
                    && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                // The colour and threshold are captured now, so later seekbar changes do not alter
                // replays of this action.
                DrawAction action = new DrawAction(new Point(x, y), bitmap.getPixel(x, y), seekthreshold.getProgress());
                actions.add(action);
                apply(action);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The path keeps the unrounded bitmap coordinates. Nothing is drawn until the first
            // ACTION_MOVE, so a down with no move adds an action that clears nothing.
            Path path = new Path();
            path.moveTo(point[0], point[1]);
            current = new DrawAction(path, true, seekbrush.getProgress());
            actions.add(current);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            current.path.lineTo(point[0], point[1]);
            apply(current);
        }
        // Returning true claims the gesture, which is what makes the view keep delivering the
        // ACTION_MOVE events that follow.
        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.auto:mode="pen";
                break;
            case R.id.eraser:mode="eraser";
                break;
            case R.id.undo:
                // Undo on an empty list does nothing. Otherwise the flood fill cannot be reversed
                // in place, so the last action is dropped and the picture is rebuilt from the
                // source.
                if (!actions.isEmpty()) {
                    actions.remove(actions.size() - 1);
                    redraw();
                }
                break;
            case R.id.save:save();
                break;
        }
    }

    private void save()
    {
        try {
            // createTempFile puts a unique part between the prefix and the .png suffix, so earlier
            // saves are not overwritten. If the directory cannot be written it throws IOException,
            // which leads to the failure toast.
            File f = File.createTempFile("nobackground", ".png", Environment.getExternalStorageDirectory());
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless and ignores the quality value; it keeps the alpha channel, so
            // cleared pixels stay transparent in the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(this, "Saved to " + f.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
        }
    }
}
