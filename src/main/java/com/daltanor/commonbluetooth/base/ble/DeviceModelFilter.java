package com.daltanor.commonbluetooth.base.ble;

/**
 * Which advertisements a scan keeps, from the manufacturer data: [0] the product type, [1] the
 * model. -1 leaves that byte unchecked. With useLowBits only the low four bits of the model count.
 */
public class DeviceModelFilter {
    private final int productType;
    private final int modelId;
    private final boolean useLowBits;

    private DeviceModelFilter(Builder builder) {
        this.productType = builder.productType;
        this.modelId = builder.modelId;
        this.useLowBits = builder.useLowBits;
    }

    public int getProductType() {
        return productType;
    }

    public int getModelId() {
        return modelId;
    }

    public boolean isUseLowBits() {
        return useLowBits;
    }

    public static class Builder {
        private int productType = -1;
        private int modelId = -1;
        private boolean useLowBits;

        public Builder setProducType(int productType) {
            this.productType = productType;
            return this;
        }

        public Builder setModelId(int modelId) {
            this.modelId = modelId;
            return this;
        }

        public Builder setUseLowBits(boolean useLowBits) {
            this.useLowBits = useLowBits;
            return this;
        }

        public DeviceModelFilter build() {
            return new DeviceModelFilter(this);
        }
    }
}
