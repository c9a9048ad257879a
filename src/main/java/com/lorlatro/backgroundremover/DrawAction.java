/*
 * Holds one recorded edit: a "pen" action keeps a point, colour and threshold, while an "eraser"
 * action keeps a path and brush size, and type tells which fields were set.
 */
package com.lorlatro.backgroundremover;

import android.graphics.Path;
import android.graphics.Point;

public class DrawAction {
    public String type;

    public Point point;

    public Path path;

    public int color;

    public int threshold;

    public float brushSize;

    public DrawAction(Point point,int color,int threshold)
    {
        type="pen";
        this.point=point;
        this.color=color;
        this.threshold=threshold;
    }

    public DrawAction(Path path,boolean eraser,float brushSize)
    {
        type="eraser";
        this.path=path;
        this.brushSize =brushSize;
    }
}
