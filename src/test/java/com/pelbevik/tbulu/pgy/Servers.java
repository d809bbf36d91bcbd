package com.pelbevik.tbulu.pgy;

import standin.server.StandInServer;

/** Points the app's server settings at a stand-in server on this machine. */
public class Servers {

	public static void pointAt(StandInServer server) {
		String address = "127.0.0.1:" + server.port();
		for (String name : new String[] { "pgy.account.server", "pgy.tool.server", "pgy.files.server", "pgy.app.server", "pgy.umeng.server" })
			System.setProperty(name, address);
	}
}
