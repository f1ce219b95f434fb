package com.lantano.mediationlayer.adapters.interfaces;

/**
 * Lifecycle shared by the adapters and the mediations they hold.
 */
public interface GeneralInterface {

    void pause();

    void resume();

    boolean isLoaded();
}
