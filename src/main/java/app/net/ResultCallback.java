/*
 * Receives a channel's response text, or an error code with message.
 */
package app.net;

public interface ResultCallback {
	void onSuccess(String result);
	void onError(int code, String msg);
}
