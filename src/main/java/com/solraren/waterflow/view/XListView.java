package com.solraren.waterflow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solraren.ainuo.view.PullPushListView;

/**
 * The waterfall's list: PullPushListView under the name the moments screen uses.
 */
public class XListView extends PullPushListView {
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXListViewListener(IXListViewListener listener) {
		setPullPushListViewListener(listener);
	}

	public interface IXListViewListener extends PullPushListViewListener {
	}
}
