package com.zallevan.offcieautomation.polites;

/**
 * FlingAnimation calls onMove every update, and onComplete right after the last onMove.
 */
public interface FlingAnimationListener {

    /**
     * That size of the move that we want the {@link FlingAnimation} to perform
     * @param deltaX
     * @param deltaY
     */
    public void onMove(float deltaX, float deltaY);

    /**
     * Called once the {@link FlingAnimation} has completed
     */
    public void onComplete();

}
