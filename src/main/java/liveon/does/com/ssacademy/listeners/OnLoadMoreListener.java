/*
 * Single-method callback fired when more items should be loaded.
 */
package liveon.does.com.ssacademy.listeners;

 public interface OnLoadMoreListener {
        void onLoadMore();
    }
