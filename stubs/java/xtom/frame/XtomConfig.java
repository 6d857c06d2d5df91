/*
 * Stand-in for the xtom.frame framework: the settings that YYZJApplication sets.
 */
package xtom.frame;

public class XtomConfig {
	/** Whether the framework logs. */
	public static boolean LOG = false;
	/** Connect and read timeout of a request, in milliseconds. */
	public static int TIMEOUT = 10 * 1000;
	/** How many times a failed request is sent again. */
	public static int TRYTIMES_HTTP = 1;
}
