/*
 * Hands each request the header generator for its app.
 */
package com.peldatia.android.bandsdk;

import android.content.Context;

class RequestHeaderGeneratorFactory {
    static RequestHeaderGenerator getInstance(Context context) {
        return new RequestHeaderGenerator(context.getPackageName());
    }
}
