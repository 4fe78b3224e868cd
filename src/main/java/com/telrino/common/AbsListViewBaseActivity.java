/*
 * Gives the paged list screens one protected pull-to-refresh list field, on top of the
 * picture-loading base screen.
 */
package com.telrino.common;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Base of the paged list screens. Each subclass finds its pull-to-refresh list in its own layout,
 * keeps it in listView and loads pages into it.
 */
public abstract class AbsListViewBaseActivity extends BaseActivity {

	protected PullToRefreshListView listView;

}
