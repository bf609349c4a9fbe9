// Stand-in for the veltero offer-wall SDK's set-total listener (not served by any registry).
package com.veltero;

public interface STMListener {
    void sTMS(String transferKey, long point);

    void sTMF(String msg);
}
