package com.jallazo.aijia.util;

import android.os.Environment;

/**
 * 常量(控件信息、http接口信息)
 *
 */
public class Constant {
	public static final String PACKEGNAME="com.jallazo.aijia";
	//interface
	public interface HTTP_URL{
		/**
		 * Base host, a setting: the system property aijia.server, by default the address below.
		 * INTERFACE appends "api" directly with no slash, so IMG must keep its trailing slash.
		 */
		String IMG=System.getProperty("aijia.server", "http://server.example:99/");
		String INTERFACE=IMG+"api";
	}
	//page
	public static final int PAGESIZE=10;

	//action code
	public interface HTTP_TYPE{
		//Set
		int UPDATE = 7000;//get the last version
		int SYNC = 7001;//sync the data to the web
		int DEP = 7002;//get depmt type
		int POS = 7003;//get position type
		int PROVINCE = 7009;//province
		int CITY = 7010;//city
		/**
		 * COUNTRY and UPLOAD_URL share the value 7011, so a handler switching on the code cannot
		 * tell them apart.
		 */
		int COUNTRY = 7011;//country
		int UPLOAD_URL=7011;//upload img
		//Account
		int LOGIN = 1001;//登陆
		int CHANGE_PWD_BY_LOGIN = 1002;//登陆后修改密码
		int SMS_CODE = 1003;//获取验证码
		int REGISTER = 1004;//注册
		int FIND_PWD = 1005;//忘记密码
		int CHANGE_PWD_NOLOGIN=1006;//未登录修改密码
		//读文章
		int BAIKE_LIST = 2001;//文章列表
		int BAIKE_READ = 2002;//文章阅读
		int BAIKE_SHARE = 2003;//文章分享
		int PLAN_CONTENT=2004;//学习方案内容
	}
	//page changed
	public interface PAGE_CHANGED{
		int SHARE_CALLBACK=9001;
		int RESTART=9002;
	}
	//disable view frequency.  ms
	public static final int CLICK_TIME = 300000;

	//view refresh
	public interface VIEW_REFRESH {
		int MSG_SEND_REQUEST = 10;
		int MSG_REQ_FAIL = 11;
		int MSG_REQ_TIMEOUT = 12;
		int NETWORK_STOP = 13;
		int NETWORK_START = 14;
	}

	/**
	 * Evaluated once at class load from external storage; FILEPATH builds on it.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()+"/microTech";
	public static final String FILEPATH = PATH+"/aijiaFile";
}
