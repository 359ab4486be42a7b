// Stand-in for the old Umeng share SDK, which no registry serves: just what BaseActivity calls.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
