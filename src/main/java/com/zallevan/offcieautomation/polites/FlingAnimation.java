package com.zallevan.offcieautomation.polites;

/**
 * Provides the fling animation on the image
 */
public class FlingAnimation implements Animation {

    private FlingAnimationListener listener;
    private float factor = 0.95f;
    private float threshold = 10.0f;
    private float velocityX, velocityY;

    @Override
    public boolean update(GestureImageView view, long lastUpdate) {

        // Get the elapsed time
        float elapsed = (float) lastUpdate/1000;

        // Get the deltas
        float deltaX = velocityX * elapsed;
        float deltaY = velocityY * elapsed;

        // Reduce the momentum
        velocityX *= factor;
        velocityY *= factor;

        // Calculate if we should keep animating
        boolean continueAnimation = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

        // Tell the listener to respond accordingly
        if(listener != null) {

            // Tell the listener to move
            listener.onMove(deltaX, deltaY);

            // If we are done, let them know
            if(!continueAnimation) {
                listener.onComplete();
            }
        }

        // Return whether we're done or not
        return continueAnimation;

    }


    /**
     * Sets the initial velocity
     * @param velocityX
     */
    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    /**
     * Sets the initial velocity
     * @param velocityY
     */
    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Specifies how fast the fling should degrade over time. 0.95 is the default.
     * @param factor
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    /**
     * Sets a listener to listen for move and complete events. Optional.
     * @param listener
     */
    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
