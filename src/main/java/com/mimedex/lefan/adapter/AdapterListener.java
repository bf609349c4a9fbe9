/*
 * Callbacks that paged adapters fire around a page load: start, then either error or success.
 */
package com.mimedex.lefan.adapter;

public interface AdapterListener {

    public void onLoadStart();

    public void onLoadError(String message);

    public void onLoadSuccess();

}
