/*
 * Plain fields for one spinner particle, which Cursor sets, moves and draws.
 */
package com.drarolix.AwBG;

final class Particle {
    int kind;

    int age;

    int length;

    int nextLength;

    int x;

    int y;

    int frameBase;

    int frameSpan;

    Particle(Cursor cursor) {}
}
