/*
 * Decodes form-encoded text: "+" becomes a space, "%" plus two hex digits becomes that byte, and
 * everything else is copied as is.
 */
import java.io.ByteArrayOutputStream;

public class URLDecoder
{
    public static String decode(String s){
        ByteArrayOutputStream decoded = new ByteArrayOutputStream(s.length());
        for(int i = 0; i < s.length(); i++){
          char c = s.charAt(i);
           if(c == '+'){
             decoded.write(32);
           }
           else
           if(c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) != -1
                   && Character.digit(s.charAt(i + 2), 16) != -1){
             i++;
             int j = Character.digit(s.charAt(i), 16);
             i++;
             int k = Character.digit(s.charAt(i), 16);
             decoded.write(j * 16 + k);
           }else{
               decoded.write(c);
           }
        }
        // Bytes are turned into a string with the platform default charset.
        return decoded.toString();
    }
}
