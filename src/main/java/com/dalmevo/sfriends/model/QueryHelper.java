package com.dalmevo.sfriends.model;

/**
 * Offset paging state. skip advances by limit, giving 0, 100, 200 and so on.
 */
public class QueryHelper {

    private boolean loading = false;
    private boolean moreItems = true;
    private int skip = 0;
    private int limit = 100;

    public void doneLoading() {

        loading = false;
    }

    public void startLoading() {

        loading = true;
    }

    public boolean isLoading(){

        return loading;
    }

    public void setHasMoreItems(boolean moreItems) {

        this.moreItems = moreItems;
    }

    public boolean hasMoreItems() {

        return moreItems;
    }

    /**
     * Does not check hasMoreItems, so callers must stop calling it themselves.
     */
    public void next() {

        skip += limit;
    }

    /**
     * Steps back one page after a failed request, so that the next call of next() asks for the
     * same page again.
     */
    public void previous() {

        skip -= limit;
    }

    public int getSkip() {

        return skip;
    }

    public int getLimit() {

        return limit;
    }

    /**
     * limit is unchanged and paging restarts from offset 0.
     */
    public void reset() {

        skip = 0;
        loading = false;
        moreItems = true;
    }
}
