// Stand-in for the sticker SDK's ContentResponse: where a sticker's image is.
package vc908.stickerfactory.model.response;

public class ContentResponse {
	public String id;
	public String link;
}
