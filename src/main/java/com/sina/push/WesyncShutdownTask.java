package com.sina.push;

/**
 * Closes the wesync socket of the PushManager, if one was opened.
 */
class WesyncShutdownTask implements Runnable {
    private final PushManager manager;

    WesyncShutdownTask(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.wesyncSocketManager != null) {
            manager.wesyncSocketManager.shutdown();
            manager.wesyncSocketManager = null;
        }
    }
}
