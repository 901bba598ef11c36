/*
 * Generic callback for a typed result, an error with a code, and completion.
 */
package app.net;

public interface Listener<T> {
	public void onSuccess(T t);
	public void onError(int code, String msg);
	public void onComplete();
}
