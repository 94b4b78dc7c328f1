/*
 * Deserializes JSON byte buffers into model objects with one shared Jackson mapper, configured
 * once when the class loads; AbstractRestMethod passes a response body and a JavaType built from
 * its POJO class.
 */
package com.amazon.tv.csapp.rest;

import com.amazon.tv.csapp.model.BaseModel;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;

public class JsonHelper {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // Set Mapper Configuration Values
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Along with skipping unknown fields, enums are matched against their toString() and an
        // enum value the model lacks becomes null instead of failing the whole parse.
        MAPPER.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
        MAPPER.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    }

    public static <T> JavaType constructJavaType(final Class<T> clazz) {
        return TypeFactory.defaultInstance().uncheckedSimpleType(clazz);
     }

    /**
     * A null buffer returns null without touching the mapper; malformed JSON throws IOException,
     * which the caller must handle.
     */
    public static <T extends BaseModel> T processJson(final byte[] buffer, final JavaType javaType) throws IOException {
        T result = null;
        if (buffer != null) {
            final ObjectReader reader = MAPPER.reader(javaType);
            result = reader.readValue(buffer);
        }
        return result;
    }
}
