// Stand-in for the old Umeng share SDK, which no registry serves: what a finished share hands back.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String content;

	public SocializeEntity(String content) {
		this.content = content;
	}
}
