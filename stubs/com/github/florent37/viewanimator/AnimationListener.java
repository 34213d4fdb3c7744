package com.github.florent37.viewanimator;

/**
 * Stand-in for ViewAnimator's AnimationListener (the library is not served): the start and stop
 * callbacks of a ViewAnimator.
 */
public interface AnimationListener {
    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }
}
