// Stand-in for the sticker SDK's StickersResponse: the packs of a shop page.
package vc908.stickerfactory.model.response;

import java.util.List;

import vc908.stickerfactory.model.StickersPack;

public class StickersResponse {
	public List<StickersPack> data;
}
