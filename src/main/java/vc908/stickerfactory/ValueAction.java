/*
 * Stateless singleton that passes every emitted value, of any type, to the static
 * StickerRepository.onValue.
 */
package vc908.stickerfactory;

import rx.functions.Action1;

final class ValueAction implements Action1<Object> {

	private static final ValueAction instance = new ValueAction();

	private ValueAction() {
	}

	public static Action1<Object> get() {
		return instance;
	}

	@Override
	public void call(Object value) {
		StickerRepository.onValue(value);
	}
}
