package com.jallazo.aijia;

import static org.junit.Assert.*;

import com.jallazo.aijia.bean.BaikeBean;
import com.jallazo.aijia.bean.SyncEntity;
import com.jallazo.aijia.db.SQLiteDataBaseManager;
import com.jallazo.aijia.httputil.MyParseUtil;
import com.jallazo.aijia.stub.AppHost;
import com.jallazo.aijia.util.DataHandle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseRulesTest {

	@Test // "1" stores the data (sync facts, the logged-in user), "1000" succeeds and keeps what is stored
	public void successCodesStoreOrKeepData() throws Exception {
		AppHost.install();
		assertTrue(MyParseUtil.parse(7001, "{'code':'1','message':'ok','data':{'company':'C','mobile':'9'}}", null));
		SyncEntity sync = DataHandle.getIns().getSyncInfo();
		assertEquals("C", sync.getCompany());
		assertTrue(MyParseUtil.parse(7001, "{'code':'1000','message':'same'}", null));
		assertSame(sync, DataHandle.getIns().getSyncInfo());
		assertTrue(MyParseUtil.parse(1001, "{'code':'1','data':{'usr_id':'7','usr_name':'138','usr_token':'t7'}}", null));
		assertEquals("t7", new SQLiteDataBaseManager(RuntimeEnvironment.getApplication()).getUserInfo().getToken());
		assertEquals("7", DataHandle.getIns().getUserInfo().getId());
	}

	@Test // "0" succeeds only for the SMS step; other codes fail with their message kept; bad replies fail
	public void otherCodesAndBadRepliesFail() throws Exception {
		AppHost.install();
		assertTrue(MyParseUtil.parse(1003, "{'code':'0','message':'未发送'}", null));
		assertFalse(MyParseUtil.parse(1004, "{'code':'0','message':'未注册'}", null));
		assertFalse(MyParseUtil.parse(7000, "{'code':'2','message':'版本错误'}", null));
		assertEquals("版本错误", DataHandle.getIns().getMsg());
		assertFalse(MyParseUtil.parse(7001, "<html>", null));
		assertFalse(MyParseUtil.parse(1002, "", null));
		assertFalse(MyParseUtil.parse(1001, "{'code':'1'}", null));
	}

	@Test // article pages append only ids not yet listed and carry the page count that ends paging
	public void articlePagesAddOnlyNewIds() throws Exception {
		AppHost.install();
		assertTrue(MyParseUtil.parse(2001, "{'code':'1','data':{'totalPage':2,'items':[{'ino_id':'1'},{'ino_id':'2'}]}}", null));
		assertTrue(MyParseUtil.parse(2001, "{'code':'1','data':{'totalPage':2,'items':[{'ino_id':'2'},{'ino_id':'3'}]}}", null));
		List<BaikeBean> list = DataHandle.getIns().getBaikeList();
		assertEquals(3, list.size());
		assertEquals("3", list.get(2).getId());
		assertEquals(2, list.get(2).getTotalPage());
	}
}
