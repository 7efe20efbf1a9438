package com.zallevan.offcieautomation.polites;

/**
 * Receives each zoom step as a change in zoom and position, then one completion call.
 */
public interface ZoomAnimationListener {

    /**
     * That size of the zoom and move that we want the zoom animation to perform
     * @param deltaZoom
     * @param deltaX
     * @param deltaY
     */
    public void onZoom(float deltaZoom, float deltaX, float deltaY);

    /**
     * Called once the zoom animation has completed
     */
    public void onComplete();

}
