/*
 * Converts a Retrofit response body by first checking the envelope's code, msg and id fields, and
 * only then parsing the same text with the Gson adapter for the target type. A session-invalid or
 * non-success code becomes an ApiException carrying those three values, and no data parsing
 * happens. Otherwise any adapter failure is logged and rethrown as an IOException. The body text
 * is read once into a string so it can be inspected and then parsed.
 */
package com.welvitix.android.support.http.converter;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.welvitix.android.lib.util.JsonUtil;
import com.welvitix.android.support.api.ResponseCodes;
import com.welvitix.android.support.http.exception.ApiException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import retrofit2.Converter;

/**
 * 先解析错误码，再解析data
 */
final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T>
{
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter)
    {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException
    {
        T t = null;
        // string() reads the entire body into memory. The text is kept because a response body
        // cannot be read twice.
        String res = value.string();
        int code = 0;
        long id = 0;
        String msg = "";
        JsonParser jsonParser = new JsonParser();
        // A body that is not a JSON object makes getAsJsonObject throw before any code check takes
        // place.
        JsonObject jsonObject = jsonParser.parse(res).getAsJsonObject();
        if (jsonObject != null)
        {
            // Missing fields fall back to code 0, id 0 and an empty msg. Whether 0 passes the
            // checks below is decided by ResponseCodes.
            code = JsonUtil.getInt(jsonObject, "code", 0);
            id = JsonUtil.getLong(jsonObject, "id", 0L);
            msg = JsonUtil.getString(jsonObject, "msg", "");
        }
        // Both branches close the body and throw an ApiException with the server's code, msg and
        // id.
        if (ResponseCodes.isSessionInvalid(code))
        {
            value.close();
            throw new ApiException(code, msg, id);
        } else if (!ResponseCodes.isSuccessCode(code))
        {
            value.close();
            throw new ApiException(code, msg, id);
        }
        MediaType mediaType = value.contentType();
        Charset charset = mediaType != null ? mediaType.charset() : null;
        // The already-read text is wrapped as a stream again, so the adapter can parse it with the
        // response charset, or UTF-8 when no charset is given.
        InputStream in = new ByteArrayInputStream(res.getBytes());
        Reader reader = new InputStreamReader(in, charset != null ? charset : okhttp3.internal.Util.UTF_8);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try
        {
            t = adapter.read(jsonReader);
        } catch (Exception e)
        {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(e);
            // Wrapping the failure means callers always get an IOException whose cause is the
            // original parse error.
            throw new IOException(e);
        } finally
        {
            value.close();
        }
        return t;
    }

}
