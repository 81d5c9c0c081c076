/*
 * Holds a repeat count and an interval, created only through Builder because the constructor is
 * private; fields never set on the builder stay 0.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

public class FlashLightPulseEffect {

    private int mReapeat;
    private long mInterval;

    private FlashLightPulseEffect(int repeat, long mInterval) {
        this.mReapeat = repeat;
        this.mInterval = mInterval;
    }

    int getReapeat() {
        return this.mReapeat;
    }

    long getInterval() {
        return this.mInterval;
    }


    /**
     * Each setter returns the builder for chaining, and build can be called again to make further
     * instances.
     */
    public static class Builder {

        private int repeat;
        private long mInterval;

        public Builder setInterval(long interval) {

            mInterval = interval;

            return this;
        }

        public Builder setRepeat(int repeat) {

            this.repeat = repeat;
            return this;
        }

        public FlashLightPulseEffect build() {
            return new FlashLightPulseEffect(this.repeat, this.mInterval);
        }

    }
}
