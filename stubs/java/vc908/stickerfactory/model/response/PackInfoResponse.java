// Stand-in for the sticker SDK's PackInfoResponse: a reply body nothing reads.
package vc908.stickerfactory.model.response;

public class PackInfoResponse {
}
