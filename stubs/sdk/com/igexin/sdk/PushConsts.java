// Stand-in for the Getui PushConsts: the "action" extra of the push broadcasts and its values.
package com.igexin.sdk;

public class PushConsts {
	public static final String CMD_ACTION = "action";
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;
}
