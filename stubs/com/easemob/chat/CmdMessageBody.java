// Stand-in for the Easemob chat SDK: the body of a command message (an action name).
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;
}
