package com.drarolix.AwBG;

public final class Offsets {
    public static int offset0;
    public static int offset1;
    public static int offset2;
    public static int offset3;
    public static int offset4;
    public static int offset5;
    public static int offset6;
    public static int offset7;
    public static int offset8;
    public static int offset9;
    public static int offset10;
    public static int offset11;
    public static int offset12;
    public static int offset13;
    public static int offset14;
    public static int offset15;

    static {
        // offset0-7 rise by 24 from 17 to 185, and offset9-15 fall by 24 from 194 to 50. offset8
        // is 218, which is 194 + 24.
        Offsets.offset0 = 17;
        Offsets.offset1 = 41;
        Offsets.offset2 = 65;
        Offsets.offset3 = 89;
        Offsets.offset4 = 113;
        Offsets.offset5 = 137;
        Offsets.offset6 = 161;
        Offsets.offset7 = 185;
        Offsets.offset8 = 218;
        Offsets.offset9 = 194;
        Offsets.offset10 = 170;
        Offsets.offset11 = 146;
        Offsets.offset12 = 122;
        Offsets.offset13 = 98;
        Offsets.offset14 = 74;
        Offsets.offset15 = 50;
    }
}
