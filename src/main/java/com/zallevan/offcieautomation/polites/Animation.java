package com.zallevan.offcieautomation.polites;

/**
 * Animation is used by GestureImageView to handle positioning and scaling
 * animatons.  See FlingAnimation for an example implementation.
 */
public interface Animation {
    /**
     * Update will be called by GestureImageView after each draw.  The implementation
     * is responsible for determining how much time has passed and manipulating the view
     * appropriately.
     * @see FlingAnimation
     * @param view
     * @param lastUpdate
     * @return True if the animation is still ongoing.
     */
    public boolean update(GestureImageView view, long lastUpdate);
}
