/* Stand-in for the image library's request builder, under the obfuscated name the app calls; hands on to real Fresco's. */
package com.facebook.imagepipeline.l;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class b_2 {
    private final ImageRequestBuilder builder;

    private b_2(final ImageRequestBuilder builder) {
        this.builder = builder;
    }

    public static b_2 a(final int resourceId) {
        return new b_2(ImageRequestBuilder.newBuilderWithResourceId(resourceId));
    }

    public static b_2 a(final Uri uri) {
        return new b_2(ImageRequestBuilder.newBuilderWithSource(uri));
    }

    public ImageRequest a() {
        return builder.build();
    }
}
