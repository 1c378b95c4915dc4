/*
 * Stateless singleton Action1 that hands each NetworkResponseModel from a stream to the static
 * StickerRepository.onNetworkResponse. Unlike the per-repository actions, it holds no repository
 * reference.
 */
package vc908.stickerfactory;

import rx.functions.Action1;

import vc908.stickerfactory.model.response.NetworkResponseModel;

final class NetworkResponseAction implements Action1<NetworkResponseModel> {

	private static final NetworkResponseAction instance = new NetworkResponseAction();

	private NetworkResponseAction() {
	}

	public static Action1<NetworkResponseModel> get() {
		return instance;
	}

	@Override
	public void call(NetworkResponseModel networkResponseModel) {
		StickerRepository.onNetworkResponse(networkResponseModel);
	}
}
