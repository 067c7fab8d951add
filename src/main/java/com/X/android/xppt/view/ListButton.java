/*
 * A vertical layout built in code: a ListView that takes all leftover height and a full-width
 * button below it at its natural height. Both children exist from construction and are reached
 * through the getters; setAdapter only passes the adapter to the list.
 */
package com.X.android.xppt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list with a button under it.
 */
public final class ListButton extends LinearLayout {
	private final ListView listView;
	private final Button button;

	public ListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listView = new ListView(context);
		// Height 0 with weight 1 lets the list fill what the button leaves, so the button stays on
		// screen however long the list grows.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		button = new Button(context);
		addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final ListView getListView() {
		return listView;
	}

	public final Button getButton() {
		return button;
	}

	public final void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}
}
