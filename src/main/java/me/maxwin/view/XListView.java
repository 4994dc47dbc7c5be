package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose pull-down refresh and pull-up load are reported to an IXListViewListener.
 * BookShop implements the listener.
 */
public class XListView extends ListView {

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told when the list is pulled down to refresh, or up to load more rows. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
