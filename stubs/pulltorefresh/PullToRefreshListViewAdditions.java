
	// Added for this project (pasted into the served PullToRefreshListView by the build, see
	// pom.xml): the two members the app calls that PullToRefresh 2.1.1 does not have.

	/**
	 * Shows text with the drawable above it, centred, as the list's empty view: it is
	 * visible while the list has no rows.
	 */
	public void setFailureLoadBg(int drawableRes, String text) {
		android.widget.TextView emptyView = new android.widget.TextView(getContext());
		emptyView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		emptyView.setCompoundDrawablePadding((int) (10 * getResources().getDisplayMetrics().density));
		emptyView.setText(text);
		setEmptyView(emptyView);
	}

	/** Hands listener to the ListView inside. */
	public void setOnItemLongClickListener(android.widget.AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

