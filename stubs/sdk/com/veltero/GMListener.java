// Stand-in for the veltero offer-wall SDK's give-points listener (not served by any registry).
package com.veltero;

public interface GMListener {
    /** Called with the new total after points were given. */
    void gMS(long point);

    void gMF(String msg);
}
