/*
 * Runnable that starts the AnimationDrawable held in its animation field, whatever its type value.
 */
package app.ui;

import android.graphics.drawable.AnimationDrawable;

public final class AnimationStarter implements Runnable {
    public final int type;
    public AnimationDrawable animation;
    
    public AnimationStarter(int type) {
        this.type = type;
    }
    
    @Override
    public final void run() {
        // The animation field must be assigned before run is called, or every branch throws.
        if(this.type == 0) {
            animation.start();
        } else if(this.type == 1) {
            animation.start();
        } else {
            animation.start();
        }
    }
}
