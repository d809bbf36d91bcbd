// Stand-in for the Umeng social SDK class com.umeng.socialize.exception.SocializeException: the
// error handed to a failed authorisation.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
