package com.sina.push.connection.state;

/**
 * A step of the connection task that PushController runs: execute returns the step's result
 * code (see PushController).
 */
public interface PushState {

    int execute();

    boolean canFollow(PushState before);

    int getStateId();
}
