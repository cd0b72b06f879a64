/**
 * Encodes a user name and password as Base64 credentials and decodes them back. encode joins them
 * as "user:password" and packs every three chars into four 6-bit symbols, padding with '=', and it
 * expects each char to fit in eight bits. decode turns each group of four symbols back into up to
 * three chars. The two private helpers map 0 to 63 to and from A-Z, a-z, 0-9, '+' and '/'.
 */
public class Base64 {

    public static String encode(String user, String password) {

		StringBuffer temp = new StringBuffer();
		temp.append(user);
		temp.append(":");
		temp.append(password);
		char[] input = (temp.toString()).toCharArray();

		int actualLength = 0;
		char[] output = new char[256];

		// Each pass turns up to three chars into four symbols: "Ala" (0x41, 0x6C, 0x61) gives
		// sextets 16, 22, 49 and 33, which is "QWxh".
		for (int i=0; i< input.length; i+=3) {
			char ch = input[i];
			output[actualLength++] = encodeSextet(ch >> 2);

			char ch0 = 0;
			if ((i+1)<input.length) ch0 = input[i+1];

			char ch1 = (char) (((ch&0x03) << 4)| (ch0 >>> 4));
			output[actualLength++] = encodeSextet(ch1);

			// A zero second char is taken as the end of input, so the group closes with two pad
			// signs and the loop stops.
			if (ch0 == 0){
				output[actualLength++] = '=';
				output[actualLength++] = '=';
				break;
			}

			char ch2 = 0;
			if ((i+2)<input.length) ch2 = input[i+2];
			ch1 = (char) (((ch0&0x0f) << 2)| (ch2 >>> 6));
			output[actualLength++] = encodeSextet(ch1);

			// A zero third char means only two chars were left, so one pad sign closes the group.
			if (ch2 == 0){
				output[actualLength++] = '=';
				break;
			}

			output[actualLength++] = encodeSextet(ch2&0x3f);
		}

		return (new String(output, 0, actualLength));
	}

	public static String decode(String encoded) {

        char[] input = encoded.toCharArray();
        int actualLength = 0;
	char[] output = new char[256];

	// Input is read in whole groups of four: "QWxh" gives 64|1=65 'A', then (22<<4)&0xff=96|12=108
	// 'l', then (49<<6)&0xff=64|33=97 'a'.
	for (int i=0; i< input.length; i+=4) {

	    char ch0 = input[i];
	    char ch1 = input[i+1];

		if(ch0 == '=' || ch1 == '=') break;

	    // Masking with 0xff drops the bits shifted past eight, so only the low sextet bits join
	    // the next symbol.
	    char octet = (char) (((decodeSextet(ch0) << 2) & 0xff) | (decodeSextet(ch1) >>> 4));
	    output[actualLength++] = octet;

		ch0 = ch1;
		ch1 = input[i+2];
		if (ch1 == '=') break;

		octet = (char) (((decodeSextet(ch0) << 4) & 0xff) | (decodeSextet(ch1) >>> 2));
	    output[actualLength++] = octet;

		ch0 = ch1;
	    ch1 = input[i+3];
		if (ch1 == '=') break;

		octet = (char) (((decodeSextet(ch0) << 6) & 0xff) | (decodeSextet(ch1)));
	    output[actualLength++] = octet;
	}

	return (new String(output, 0, actualLength));
    }

  /**
   * A value outside 0 to 63 yields the NUL char.
   */
  private static char encodeSextet(int ch) {
	    if (ch >= 0 && ch <= 25) return (char) ('A' + ch);
	    else if (ch >= 26 && ch <= 51) return (char) ('a' + ch - 26);
	    else if (ch >= 52 && ch <= 61) return (char) ('0' + ch - 52);
	    else if (ch == 62) return '+';
	    else if (ch == 63) return '/';
	    return 0;
  }

  private static char decodeSextet(char ch) {
	    if (ch >= 'A' && ch <= 'Z') return (char) (ch - 'A');
	    else if (ch >= 'a' && ch <= 'z') return (char) (ch + 26 - 'a');
	    else if (ch >= '0' && ch <= '9') return (char) (ch + 52 - '0');
	    else if (ch == '+') return 62;
	    else if (ch == '/') return 63;
	    else return 0;
    }

    public static void main(String[] args) {
		String encoded = Base64.encode("Aladdin", "open sesame");
		System.out.println(encoded);
		System.out.println(Base64.decode(encoded));
    }

}
