// Stand-in for the ad SDK's request type, which no registry serves; ads are not rebuilt. It only
// lets AdRequestBuilder compile: nothing in the game builds or sends an ad request.
package app.ads;

public class AdRequest {
}
