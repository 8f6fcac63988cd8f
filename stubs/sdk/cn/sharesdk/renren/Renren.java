// Stand-in for the ShareSDK Renren platform class: its name.
package cn.sharesdk.renren;

public class Renren {
	public static final String NAME = "Renren";
}
