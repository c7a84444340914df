/*
 * Holds fixed pixel positions for eight columns and eight rows as static fields that are set once
 * when the class loads. Column values grow with the index, and row values shrink as the index
 * grows.
 */
package com.drarolix.AwBG;

public final class Offsets {
    public static int column0;
    public static int column1;
    public static int column2;
    public static int column3;
    public static int column4;
    public static int column5;
    public static int column6;
    public static int column7;
    public static int row0;
    public static int row1;
    public static int row2;
    public static int row3;
    public static int row4;
    public static int row5;
    public static int row6;
    public static int row7;

    static {
        // column0-7 rise by 24 from 17 to 185, and row1-7 fall by 24 from 194 to 50. row0
        // is 218, which is 194 + 24.
        Offsets.column0 = 17;
        Offsets.column1 = 41;
        Offsets.column2 = 65;
        Offsets.column3 = 89;
        Offsets.column4 = 113;
        Offsets.column5 = 137;
        Offsets.column6 = 161;
        Offsets.column7 = 185;
        Offsets.row0 = 218;
        Offsets.row1 = 194;
        Offsets.row2 = 170;
        Offsets.row3 = 146;
        Offsets.row4 = 122;
        Offsets.row5 = 98;
        Offsets.row6 = 74;
        Offsets.row7 = 50;
    }
}
