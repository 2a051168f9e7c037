package com.welvitix.android.support.http.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * parse BaseResponse 先解析错误码，再解析data
 */
public class GsonConverterFactory2 extends Converter.Factory
{
    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory2 createDefault()
    {
        // Lenient Gson accepts JSON that is slightly malformed instead of rejecting it.
        return create2(new GsonBuilder().setLenient().create());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory2 create2(Gson gson)
    {
        return new GsonConverterFactory2(gson);
    }

    private final Gson gson;

    /**
     * Refuses a null Gson up front, so the converters never need to check for it.
     */
    private GsonConverterFactory2(Gson gson)
    {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * Every response type goes through JsonResponseBodyConverter. That converter checks the error
     * code before any body data is parsed.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                  Retrofit retrofit)
    {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseBodyConverter<>(gson, adapter);
    }

    /**
     * Request bodies are serialized with the same Gson as responses, so both directions use the
     * same field naming and adapters.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                 Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit)
    {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    /**
     * Writes the value as UTF-8 JSON into an in-memory buffer and wraps the bytes as a request
     * body.
     */
    static final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody>
    {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter)
        {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException
        {
            okio.Buffer buffer = new okio.Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the writer. Without it, buffer.readByteString() could read output that is
            // incomplete.
            jsonWriter.close();
            // The declared charset is UTF-8, which matches the encoding of the writer above, so
            // the header and the body bytes agree.
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
