// Stand-in for the ShareSDK TencentWeibo platform class: its name.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
