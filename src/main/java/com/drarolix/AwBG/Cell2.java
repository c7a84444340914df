/*
 * Plain record of five public fields with no behavior.
 */
package com.drarolix.AwBG;

final class Cell2 {
    public byte state;
    public byte kind;
    public byte level;
    public short count;
    public boolean active;
}
