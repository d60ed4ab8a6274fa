/*
 * Declares a chainable builder that takes extras and custom targeting, then produces an AdRequest.
 */
package app.ads;

import com.google.android.gms.internal.ads.f11;

public interface AdRequestBuilder {
    AdRequestBuilder withExtras(f11 extras);
    AdRequestBuilder withCustomTargeting(CustomTargeting customTargeting);
    AdRequest build();
}
