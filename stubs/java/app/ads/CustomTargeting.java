// Stand-in for the ad SDK's custom targeting type, which no registry serves; ads are not rebuilt.
// It only lets AdRequestBuilder compile.
package app.ads;

public class CustomTargeting {
}
