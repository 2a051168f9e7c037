/*
 * Declares an interface extending s with methods that return bytes, shorts, ints, longs, byte
 * arrays, Strings, an InputStream, a c_2 and an f, several taking a long count, a byte array or a
 * Charset. Every method except b and f declares IOException.
 */
package d;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface e extends s {
    long a(byte value) throws IOException;

    long a(r target) throws IOException;

    String a(Charset charset) throws IOException;

    void a(long count) throws IOException;

    void a(byte[] bytes) throws IOException;

    boolean a(long offset, f other) throws IOException;

    c_2 b();

    f c(long count) throws IOException;

    String e(long count) throws IOException;

    boolean e() throws IOException;

    InputStream f();

    byte[] g(long count) throws IOException;

    byte h() throws IOException;

    void h(long count) throws IOException;

    short i() throws IOException;

    int j() throws IOException;

    short k() throws IOException;

    int l() throws IOException;

    long m() throws IOException;

    long n() throws IOException;

    String q() throws IOException;

    byte[] r() throws IOException;
}
