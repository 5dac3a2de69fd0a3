/* Stand-in for DataFixerUpper's DynamicOps: builds and reads the values of one data format (JSON, NBT). */
package com.mojang.serialization;

/**
 * Maps are keyed by Java strings here, where DataFixerUpper's DynamicOps keys them by values of
 * the format itself.
 */
public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number value);
    default T createByte(byte v) { return createNumeric(v); }
    default T createShort(short v) { return createNumeric(v); }
    default T createInt(int v) { return createNumeric(v); }
    default T createLong(long v) { return createNumeric(v); }
    default T createFloat(float v) { return createNumeric(v); }
    default T createDouble(double v) { return createNumeric(v); }
    default T createBoolean(boolean v) { return createByte((byte) (v ? 1 : 0)); }
    T createString(String value);
    T createList(java.util.stream.Stream<T> values);
    T createMap(java.util.Map<String, T> entries);
    DataResult<Number> getNumberValue(T input);
    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }
    DataResult<String> getStringValue(T input);
    DataResult<java.util.stream.Stream<T>> getStream(T input);
    DataResult<java.util.Map<String, T>> getMap(T input);
}
