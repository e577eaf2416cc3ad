/*
 * Tests of HttpUtil.doPost against the local test server, with the app field coming from AppCase.
 * A form with Chinese text and a null value must still post and parse, while a path the server
 * lacks or a port with nothing listening must give null rather than throw.
 */
package com.renrorio.tkw.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrorio.tkw.AppCase;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.SearchList;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HttpUtil 对回环地址上的后端替代品发表单 */
public class HttpUtilTest extends AppCase {

	@Test
	public void postsUtf8FormAndNullValues() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform_id", "1");
		params.put("business_id", "1");
		params.put("name", "鱼府");
		// The null value must not stop the post; the search still has to return its single match.
		params.put("type", null);
		String res = new HttpUtil().doPost(app.getString(R.string.ip) + app.getString(R.string.search_url), params);
		List<SearchList> found = Utils.analySearchList(res);
		assertEquals(1, found.size());
		assertEquals("雅安鱼府", found.get(0).getName());
	}

	@Test
	public void failuresGiveNull() {
		Map<String, String> params = new HashMap<String, String>();
		assertNull(new HttpUtil().doPost(app.getString(R.string.ip) + "no_such_path", params));
		// Port 1 on loopback has nothing listening, so the connection fails and doPost must return
		// null.
		assertNull(new HttpUtil().doPost("http://127.0.0.1:1/tkw/login", params));
	}
}
