/*
 * Plain holder of an id, a byte kind and a text label.
 */
package com.drarolix.AwBG;

public final class MenuItem
{
    public int id;
    public byte kind;
    public String label;
}
