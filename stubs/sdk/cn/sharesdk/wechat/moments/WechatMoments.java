// Stand-in for the ShareSDK WechatMoments platform class: its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
