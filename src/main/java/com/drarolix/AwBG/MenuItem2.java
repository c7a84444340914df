/*
 * Base for one selectable menu entry: subclasses react to keys, refresh themselves in update and
 * append their label text. MenuScreen calls update each tick, onActivate on every paint, and
 * appendText and getIconId to draw the selected entry's frame.
 */
package com.drarolix.AwBG;

import unnamed.MoveResult;
import unnamed.WorldRenderer;

public abstract class MenuItem2 {
    protected MoveSearch searcher;

    protected byte kind;

    protected String label;

    protected MenuScreen screen;

    public boolean isEnabled() {
        return true;
    }

    public abstract MoveResult onKey(char key);

    public MoveResult onActivate() {
        return MoveResult.SUCCESS;
    }

    /**
     * -1 means no icon; MenuScreen.paint then draws the text alone, tinted with getTextColor.
     */
    public int getIconId() {
        return -1;
    }

    public abstract boolean appendText(StringBuffer buffer);

    public int getTextColor() {
        return WorldRenderer.rgb(252, 246, 228);
    }

    // For menu effects
    public boolean selected = false;
    public void setSelected( boolean select) { selected = select; }
    protected boolean isSelected(  ) { return selected; }
    public boolean isLocked(   ) { return false; }
    public abstract void update();
}
