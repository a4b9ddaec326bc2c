/*
 * Holds the success flag and message that MyHttp reads from a server reply.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.http;

public class Msg_Return<T> {
	public  boolean success;
	public String message;
}
