package com.lantano.mediationlayer.adapters.interfaces;

public interface DependencyInterface {

    /**
     * @return true when the network's SDK classes are present.
     */
    boolean hasDependencies();
}
