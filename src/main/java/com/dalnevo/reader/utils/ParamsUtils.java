/*
 * Builds an Android Bundle through chained typed puts. newBuilder starts with an empty Bundle,
 * each addParam stores one key and returns the same builder, and build hands that Bundle back.
 */
package com.dalnevo.reader.utils;

import android.os.Bundle;

import java.io.Serializable;

public class ParamsUtils {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final Bundle bundle = new Bundle();

        public Builder addParam(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder addParam(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        /**
         * A long argument also comes here, because Java prefers widening to double over boxing to
         * Serializable, so the value is stored as a double.
         */
        public Builder addParam(String key, double value) {
            bundle.putDouble(key, value);
            return this;
        }

        /**
         * Writing a key a second time replaces its earlier value, whatever that value's type was.
         */
        public Builder addParam(String key, Serializable value) {
            bundle.putSerializable(key, value);
            return this;
        }

        /**
         * Returns the builder's own Bundle rather than a copy, so any later addParam call on the
         * same builder still changes it.
         */
        public Bundle build() {
            return bundle;
        }
    }
}
