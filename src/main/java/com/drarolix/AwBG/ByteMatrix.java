/*
 * Adds a two-dimensional grid to the byte block, with length set to rows times columns; the
 * inherited data array is not used. copyFrom fills the grid and marks it initialized, and toString
 * prints each row in brackets.
 */
package com.drarolix.AwBG;

public final class ByteMatrix extends ByteBlock
{
    public byte[][] cells;
    private int rows;
    private int cols;
    
    /**
     * Leaves cells null and rows and cols at 0, so copyFrom only sets the flag.
     */
    public ByteMatrix() {
    }
    
    public ByteMatrix(final int r, final int c) {
        this.cells = new byte[r][c];
        this.rows = r;
        this.cols = c;
        this.length = this.rows * this.cols;
    }
    
    /**
     * Only the top-left rows-by-cols part of source is copied, so source must be at least that
     * large.
     */
    public final void copyFrom(final byte[][] source) {
        for (int r = 0; r < this.rows; ++r) {
            for (int c = 0; c < this.cols; ++c) {
                this.cells[r][c] = source[r][c];
            }
        }
        this.initialized = true;
    }
    
    @Override
	public final int getLength() {
        return this.length;
    }
    
    @Override
	public final String toString() {
        final StringBuffer sb = new StringBuffer();
        for (int r = 0; r < this.rows; ++r) {
            sb.append('[');
            for (int c = 0; c < this.cols; ++c) {
                // Every value, including the last, is followed by a comma, so a 1x2 grid {3,4}
                // prints "[3,4,]".
                sb.append(String.valueOf(this.cells[r][c]) + ",");
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
