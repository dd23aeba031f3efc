package org.dvb.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** No platform is booted here, so no security manager is installed. */
public class DripFeedDataSourceTest
{
	@Test
	public void anAbortFedWhileAClipIsPartlyReadIsReadNext() throws Exception
	{
		DripFeedDataSource source = new DripFeedDataSource();
		byte[] b = new byte[8];
		source.feed(new byte[10]);
		assertEquals(8, source.read(b, 0, 8));
		source.feed(new byte[] { -1, -1, -2, 0, -2, 0 });
		assertEquals(-6, source.read(b, 0, 8));
	}
}
