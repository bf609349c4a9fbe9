package com.mimedex.lefan.datastore.core;

/**
 * The "paging" object of a list response: the page just returned and how many pages there are.
 */
public class PagingInfo {

    /**
     * Both fields stay 0 when the response has no paging values, because they are primitives.
     */
    private int page;

    private int totalPage;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public String toString() {
        // Used for logging.
        return "PagingInfo{page=" + page + ", totalPage=" + totalPage + "}";
    }
}
