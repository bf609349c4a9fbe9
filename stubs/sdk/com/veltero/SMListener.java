// Stand-in for the veltero offer-wall SDK's spend-points listener (not served by any registry).
package com.veltero;

public interface SMListener {
    /** Called with the new total after points were spent. */
    void sMS(long point);

    void sMF(String msg);
}
