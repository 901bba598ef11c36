/*
 * Listener whose three methods do nothing, so a subclass overrides only those it needs.
 */
package app.net;

/**
 *空实现的Listener，按需覆盖
 *
 */
public class SimpleListener<T> implements Listener<T>{

	@Override
	public void onSuccess(T t) {

	}

	@Override
	public void onError(int code, String msg) {

	}

	@Override
	public void onComplete() {

	}
}
