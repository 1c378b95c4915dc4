/*
 * Relays each Throwable it receives straight to onError of the Subscriber captured by create,
 * which ends that subscriber's stream.
 */
package vc908.stickerfactory;

import rx.Subscriber;
import rx.functions.Action1;

final class ErrorForwardAction implements Action1<Throwable> {

	private final Subscriber subscriber;

	private ErrorForwardAction(Subscriber subscriber) {
		this.subscriber = subscriber;
	}

	public static Action1<Throwable> create(Subscriber subscriber) {
		return new ErrorForwardAction(subscriber);
	}

	@Override
	public void call(Throwable error) {
		subscriber.onError(error);
	}
}
