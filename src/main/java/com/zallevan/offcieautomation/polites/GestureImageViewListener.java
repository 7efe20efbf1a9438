package com.zallevan.offcieautomation.polites;

/**
 * Used to be notified of position and scale changes in the GestureImageView.
 */
public interface GestureImageViewListener {

    /**
     * Called when the image position changes
     * @param x
     * @param y
     */
    public void onPosition(float x, float y);

    /**
     * Called when the image scale changes
     * @param scale
     */
    public void onScale(float scale);

    /**
     * Called when the image is touched
     * @param x
     * @param y
     */
    public void onTouch(float x, float y);
}
