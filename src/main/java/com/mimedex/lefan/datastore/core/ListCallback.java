/*
 * Receives either a page of items with its paging info or an error message.
 */
package com.mimedex.lefan.datastore.core;

import java.util.List;

public interface ListCallback<T> {
    public void onSuccess(List<T> items, PagingInfo paging);
    public void onError(String errMessage);
}
