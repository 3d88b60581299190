package network;

import java.util.List;

/**
 * Paged result holder; limit and offset are accepted by setters but discarded, so only total, page
 * and items are kept.
 */
public class PageResult<T> {
    private int total;
    private int page;
    private List<T> items;

    public List<T> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }

    // 不做任何处理
    public void setLimit(int limit) {
    }

    // 不做任何处理
    public void setOffset(int offset) {
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
