/*
 * Gives Gson an adapter for the String type only, which turns every JSON null read into a String
 * into the replacement text. For every other type create returns null, which makes Gson try its
 * next factory.
 */
package com.meltavio.translator.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson 解析时把 String 类型的 null 替换成指定文本（MyGson 传入 ""）。
 * Only String fields are touched; every other type keeps Gson's own adapter. Writing is unchanged,
 * so a null String is still written as null.
 */
public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
    private final String nullReplacement;

    public NullStringToEmptyAdapterFactory(String nullReplacement) {
        // A null replacement becomes "", so read never returns null for a JSON null.
        this.nullReplacement = nullReplacement == null ? "" : nullReplacement;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> TypeAdapter<E> create(Gson gson, TypeToken<E> type) {
        // The comparison uses ==, so only the exact String type is taken; other types use Gson's
        // own adapters.
        if (type.getRawType() != String.class) {
            return null;
        }
        return (TypeAdapter<E>) new StringAdapter();
    }

    /**
     * It is not static, so it can read its factory's nullReplacement.
     */
    private class StringAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                // peek does not consume the token; nextNull must be called so the reader moves
                // past the null before the next value.
                reader.nextNull();
                return nullReplacement;
            }
            // Numbers are read as their text; true/false as "true"/"false", as Gson does.
            if (token == JsonToken.BOOLEAN) {
                return Boolean.toString(reader.nextBoolean());
            }
            // nextString also accepts number tokens and returns their text, so 12.50 becomes
            // "12.50"; an object or an array here throws.
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
