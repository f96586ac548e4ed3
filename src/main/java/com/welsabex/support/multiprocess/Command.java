/*
 * Serializable pair of a command name and a map of Serializable arguments, exposed only through
 * getters; the class is marked deprecated.
 */
package com.welsabex.support.multiprocess;

import java.io.Serializable;
import java.util.HashMap;

@Deprecated
public class Command implements Serializable {

	static final long serialVersionUID = 7123815032741362648L;

	private String cmd;
    private HashMap<String, Serializable> args;

	public String toString() {
		return "Command [cmd=" + cmd + ", args=" + args + "]";
	}

	public HashMap<String, Serializable> getArgs() {
		return args;
	}

	
	public String getCmd() {
		return cmd;
	}
    
    
}
