package com.lorlatro.backgroundremover;

import android.graphics.Path;
import android.graphics.Point;

public class DrawAction {
    public String type;

    public Point points;

    public Path path;

    public int color;

    public int threshold;

    public float brushSize;

    public DrawAction(Point points,int color,int threshold)
    {
        type="pen";
        this.points=points;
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
