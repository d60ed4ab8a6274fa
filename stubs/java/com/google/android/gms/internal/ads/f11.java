// Stand-in for an internal class of the ad SDK, which no registry serves; ads are not rebuilt. It
// only lets AdRequestBuilder compile.
package com.google.android.gms.internal.ads;

public class f11 {
}
