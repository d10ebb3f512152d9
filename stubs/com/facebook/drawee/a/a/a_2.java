/* Stand-in for the image library's entry point, under the obfuscated name the app calls; hands on to real Fresco. */
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class a_2 {
    private a_2() {
    }

    public static final class a {
        private a() {
        }

        /** A new controller builder. */
        public static c_2 b() {
            return new c_2(Fresco.newDraweeControllerBuilder());
        }
    }
}
