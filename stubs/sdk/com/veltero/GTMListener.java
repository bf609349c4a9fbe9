// Stand-in for the veltero offer-wall SDK's get-total listener (not served by any registry).
package com.veltero;

public interface GTMListener {
    void gTMS(String transferKey, long obtainedPoint);

    void gTMF(String error);
}
