/*
 * Holds one value-added service as a fixed type code, number and expiry. The static factory maps
 * the type code to one of two nested subclasses. Each subclass passes its own code to the base
 * constructor, so getType always agrees with the subclass returned.
 */
package com.example.bean;

/**
 * 增值服务（vas 表）：C02 文件，C03 语音通话
 */
public abstract class ValueAddedService {
    public static final String TYPE_FILE = "C02";
    public static final String TYPE_VOIP = "C03";

    private final String type;
    private final int value;
    private final long expiryDate;

    /**
     * Package-private, so code outside this package gets instances only from the factory.
     */
    ValueAddedService(String type, int value, long expiryDate) {
        this.type = type;
        this.value = value;
        this.expiryDate = expiryDate;
    }

    /**
     * @return FileVAS(C02)、VoipVAS(C03)，其他类型为 null
     */
    public static ValueAddedService newValueAddedService(String type, int value, long expiryDate) {
        // Putting the constant first means a null type falls through to the null result instead of
        // throwing.
        if (TYPE_FILE.equals(type)) {
            return new FileVAS(value, expiryDate);
        } else if (TYPE_VOIP.equals(type)) {
            return new VoipVAS(value, expiryDate);
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    /**
     * 文件服务：value 为可发送文件的最大大小(MB)
     */
    public static class FileVAS extends ValueAddedService {
        FileVAS(int value, long expiryDate) {
            super(TYPE_FILE, value, expiryDate);
        }

        /**
         * Returns the same number as getValue, read as the file service's size limit.
         */
        public int getMaxLength() {
            return getValue();
        }
    }

    /**
     * 语音通话服务
     */
    public static class VoipVAS extends ValueAddedService {
        VoipVAS(int value, long expiryDate) {
            super(TYPE_VOIP, value, expiryDate);
        }
    }
}
