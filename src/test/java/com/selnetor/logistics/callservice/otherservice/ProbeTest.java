package com.selnetor.logistics.callservice.otherservice;

import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;

public class ProbeTest extends AppTest {
	@Test
	public void probe() {
		loginAs(OWNER_MOBILE, PASSWORD);
		OtherServiceActivty a = start(OtherServiceActivty.class);
		settle(); settle(); settle();
		PullToRefreshListView l = (PullToRefreshListView) a.findViewById(R.id.maintancelist);
		System.out.println("PROBE adapter=" + l.getRefreshableView().getAdapter() + " refreshing=" + l.isRefreshing());
	}
}
