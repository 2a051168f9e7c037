/*
 * Wraps helpers from com.ta.utdid2.a.a with a key made in the constructor by passing the embedded
 * string through b_2.b with flag 2. a(byte[]) first converts the bytes the same way before a_2.a,
 * a(String) calls a_2.a directly, and b(String) calls a_2.b.
 */
package com.ta.utdid2.c;

import java.util.Random;

public class e {
    private static Random b = new Random();
    private String a = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

    public e() {
        a = com.ta.utdid2.a.a.b_2.b(a.getBytes(), 2);
    }

    public String a(byte[] aValBuff) {
        String aNewValEnc = com.ta.utdid2.a.a.b_2.b(aValBuff, 2);
        return com.ta.utdid2.a.a.a_2.a(a, aNewValEnc);
    }

    public String a(String aRawTxt) {
        return com.ta.utdid2.a.a.a_2.a(a, aRawTxt);
    }

    public String b(String aSecTxt) {
        return com.ta.utdid2.a.a.a_2.b(a, aSecTxt);
    }
}
