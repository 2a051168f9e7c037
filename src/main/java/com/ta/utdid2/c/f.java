/*
 * Uses the same embedded string as e but converted with flag 0. a(String) applies a_2.b with that
 * key; b(String) also decodes the result through b_2.a with flag 0 and builds a String from the
 * bytes.
 */
package com.ta.utdid2.c;

public class f {
    private String a = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

    public f() {
        a = com.ta.utdid2.a.a.b_2.b(a.getBytes(), 0);
    }

    public String a(String aSecTxt) {
        return com.ta.utdid2.a.a.a_2.b(a, aSecTxt);
    }

    public String b(String aSecTxt) {
        String aValDec = com.ta.utdid2.a.a.a_2.b(a, aSecTxt);
        if (!com.ta.utdid2.a.a.e.a(aValDec)) {
            try {
                return new String(com.ta.utdid2.a.a.b_2.a(aValDec, 0));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
