// Stand-in for the Adjust SDK, which is not available here: only the members this project calls.
package com.adjust.sdk;

/** The attribution's text fields, read by reflection. */
public final class AdjustAttribution {

    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
}
