/*
 * Wraps every adapter the shared Gson builds, so a value that fails to parse or write is replaced
 * instead of aborting the whole document. Nested fields use wrapped adapters too, so one malformed
 * field becomes null or an empty object while its siblings still load.
 */
package com.sina.weibocamera.common.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class SafeTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
        // Asking for the delegate past this factory keeps the wrapper from being handed back to
        // itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                try {
                    delegate.write(out, value);
                } catch (IOException e) {
                    delegate.write(out, null);
                }
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T object;
                try {
                    object = delegate.read(in);
                } catch (IOException e) {
                    // The bad value is skipped so the reader moves on to the next token before
                    // null is returned.
                    in.skipValue();
                    object = null;
                } catch (IllegalStateException e) {
                    in.skipValue();
                    object = null;
                } catch (JsonSyntaxException e) {
                    in.skipValue();

                    // Only a plain Class can be created reflectively, through its no-arg
                    // constructor. A generic type such as List<Foo> falls back to null.
                    if (type.getType() instanceof Class<?>) {
                        try {
                            Class<?> classOfT = (Class<?>) type.getType();

                            object = (T) classOfT.newInstance();
                        } catch (Exception ex) {
                            object = null;
                        }
                    } else {
                        object = null;
                    }
                }
                return object;
            }
        };
    }
}
