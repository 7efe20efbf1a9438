package com.zallevan.offcieautomation.polites;

/**
 * A listener that allows an animation to perform static move operations on the image.
 */
public interface MoveAnimationListener {

    /**
     * Called if a static move is to be performed on the image.
     * @param deltaX
     * @param deltaY
     */
    public void onMove(float deltaX, float deltaY);

}
