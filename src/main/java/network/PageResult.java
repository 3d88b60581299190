package network;

import java.util.List;

/**
 * One page of a paged list: the items, the total count, and which page of how many it is.
 */
public class PageResult<T> {
    private int total;
    private int pageNow;
    private int pageSize;
    private int pageCount;
    private List<T> items;

    public List<T> getItems() {
        return items;
    }

    /** The number of this page, 1 for the first. */
    public int getPageNow() {
        return pageNow;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** How many pages the list has. */
    public int getPageCount() {
        return pageCount;
    }

    public int getTotal() {
        return total;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNow(int pageNow) {
        this.pageNow = pageNow;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
