/*
 * Plain holder of four int edges; no check ties left to right or top to bottom.
 */
package com.drarolix.AwBG;

public final class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
