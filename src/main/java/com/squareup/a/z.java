/*
 * Matches requests with a nonzero e_3 or an android.resource URI, then resolves the Resources and
 * id through ae, decodes them with BitmapFactory and tags the result DISK.
 */
package com.squareup.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

final class z extends y {
    private final Context a;

    z(Context context) {
        this.a = context;
    }

    @Override
    public final boolean a(w request) {
        return 0 != request.e_3 || "android.resource".equals(request.d.getScheme());
    }

    @Override
    public final y.a_2 b(w request) throws FileNotFoundException {
        Resources resources = ae.a(this.a, request);
        int resourceId = ae.a(resources, request);
        BitmapFactory.Options options = d(request);
        // When a(options) holds, decode once, then pass h, i and the same options object to a(...)
        // before the final decode.
        if (a(options)) {
            BitmapFactory.decodeResource(resources, resourceId, options);
            a(request.h, request.i, options, request);
        }
        return new y.a_2(BitmapFactory.decodeResource(resources, resourceId, options), t.d_2.DISK);
    }
}
