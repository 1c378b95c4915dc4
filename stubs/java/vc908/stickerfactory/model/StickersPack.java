// Stand-in for the sticker SDK's StickersPack: a pack as the server lists it.
package vc908.stickerfactory.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickersPack {
	@SerializedName("content_ids")
	public List<String> contentIds;
}
