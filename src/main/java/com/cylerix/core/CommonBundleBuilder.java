package com.cylerix.core;

import android.os.Bundle;

/**
 * Builds the arguments Bundle handed to loaders.
 */
public class CommonBundleBuilder {

    public Bundle build() {
        return new Bundle();
    }
}
