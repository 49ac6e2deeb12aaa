// Stand-in for the Adjust attribution SDK (an ad service): not the real library.
package com.adjust.sdk;

/** The attribution the stand-in reports: an organic install. */
public class AdjustAttribution {
    public String trackerToken = "organic";
    public String trackerName = "Organic";
    public String network = "Organic";
    public String campaign = "";
    public String adgroup = "";
    public String creative = "";
    public String fbInstallReferrer = "";
}
