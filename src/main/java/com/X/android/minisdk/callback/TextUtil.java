/*
 * Static string helpers: two joiners, a null-tolerant toString, a URL encoder with a length cap,
 * an IPv4 text check and two compiled regex patterns. RequestInfo uses urlEncode to encode and cap
 * each device field before it goes into the request JSON. The other helpers hold no state and can
 * be called in any order.
 */
package com.X.android.minisdk.callback;

import java.util.Iterator;
import java.util.regex.Pattern;

public final class TextUtil {
	/**
	 * 手机号的正则表达式
	 */
	public static final Pattern PHONE_PATTERN=Pattern.compile("^((1[0-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
	/**
	 * 邮箱的正则表达式
	 */
	public static final Pattern EMAIL_PATTERN=Pattern
			.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	/**
	 * 将一个Iterable对象拼接成字符串
	 * @param seq 一个可迭代的对象
	 * @param sep 分隔符
	 * @return 拼接成的字符串
	 */
	public static String join(Iterable seq,String sep) {
		// Appends the first element, then a separator before each later one, so n elements give
		// n-1 separators. An empty Iterable yields an empty string, and null elements appear as
		// the text null.
		StringBuffer buf=new StringBuffer();
		Iterator iterator=seq.iterator();
		if(iterator.hasNext()){
			buf.append(iterator.next());
			while(iterator.hasNext()){
				buf.append(sep);
				buf.append(iterator.next());
			}
		}
		return buf.toString();
	}
	/**
	 * 不管对象是否为null，调用这个函数就可以将一个对象转为字符串
	 * @param obj
	 */
	public static String nullToString(Object obj){
		return (obj==null)?"null":obj.toString();
	}

	/**
	 * 对字符串做URL编码（非ASCII字符按UTF-8编码），null返回空串；
	 * 结果长度超过limit时截取前limit+1个字符
	 */
	public static String urlEncode(String s,int limit) {
		// Space becomes +, ASCII letters and digits are kept, and a listed set of punctuation
		// becomes %xx, in mixed hex case. Any other ASCII is copied unchanged. Characters from
		// U+0080 up are written as percent-escaped UTF-8 bytes in lowercase hex; for example, "a/b
		// c!" becomes a/b+c%21.
		String s_return;
		if (s == null)
            s_return = "";
        else {
            StringBuffer result = new StringBuffer();
            int i = 0;
            // i moves at the bottom of the loop and also inside the surrogate branch, which
            // consumes the low surrogate there so it is not encoded a second time.
            do {
                if (i >= s.length())
                    break;
                char c = s.charAt(i);
                switch (c) {
                case ' ':
                    result.append("+");
                    break;

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                case 'J':
                case 'K':
                case 'L':
                case 'M':
                case 'N':
                case 'O':
                case 'P':
                case 'Q':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                case 'Z':
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                case 'g':
                case 'h':
                case 'i':
                case 'j':
                case 'k':
                case 'l':
                case 'm':
                case 'n':
                case 'o':
                case 'p':
                case 'q':
                case 'r':
                case 's':
                case 't':
                case 'u':
                case 'v':
                case 'w':
                case 'x':
                case 'y':
                case 'z':
                    result.append(c);
                    break;

                case '!':
                    result.append("%21");
                    break;

                case '#':
                    result.append("%23");
                    break;

                case '%':
                    result.append("%25");
                    break;

                case '&':
                    result.append("%26");
                    break;

                case '\'':
                    result.append("%27");
                    break;

                case '+':
                    result.append("%2b");
                    break;

                case ';':
                    result.append("%3B");
                    break;

                case '<':
                    result.append("%3c");
                    break;

                case '=':
                    result.append("%3d");
                    break;

                case '>':
                    result.append("%3e");
                    break;

                case '?':
                	result.append("%3F");
                	break;                    
                case '[':
                    result.append("%5b");
                    break;

                case '\\':
                    result.append("%5c");
                    break;

                case ']':
                    result.append("%5d");
                    break;

                case '^':
                    result.append("%5e");
                    break;

                case '{':
                    result.append("%7b");
                    break;

                case '}':
                    result.append("%7d");
                    break;
                case '~':
                	result.append("%7e");
                	break;
                    

                // NUL is written as %20 rather than %00.
                case '\0':
                    result.append("%20");
                    break;

                default:
                    // '\200' is octal for 0x80, so this copies every remaining ASCII character as
                    // is, such as '-', '.', '/', ':' and '@'.
                    if (c < '\200')
                        result.append(c);
                    else
                    if (c > '\177' && c < '\u0800') {
                        // Two-byte UTF-8. Adding 256 makes a three-digit hex string, so
                        // substring(1) keeps exactly two digits, including a leading zero. For
                        // example, U+00E9: 0xE9>>6 is 3, 3|0xC0 is 0xC3, and +256 gives 1c3, so
                        // %c3. Then 0xE9&0x3F is 0x29, |0x80 is 0xA9, so %a9.
                        int a = (c >> 6 | 0xc0) + 256;
                        String a1 = Integer.toHexString(a);
                        result.append('%');
                        result.append(a1.substring(1));
                        a = (c & 0x3f | 0x80) + 256;
                        a1 = Integer.toHexString(a);
                        result.append('%');
                        result.append(a1.substring(1));
                    } else
                    if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
                        // A surrogate pair is one character above U+FFFF: four-byte UTF-8, with
                        // the same 256 trick. For example, U+1F600 becomes %f0%9f%98%80.
                        int cp = Character.toCodePoint(c, s.charAt(++i));
                        int[] bytes = { cp >> 18 | 0xf0, cp >> 12 & 0x3f | 0x80, cp >> 6 & 0x3f | 0x80, cp & 0x3f | 0x80 };
                        for (int b : bytes) {
                            result.append('%');
                            result.append(Integer.toHexString(b + 256).substring(1));
                        }
                    } else
                    if (c > '\u07FF' && c < 65536) {
                        // Three-byte UTF-8 for the rest of the 16-bit range. For example, U+4E2D
                        // gives 0xE4, then (0x138&0x3F)|0x80 = 0xB8, then 0x2D|0x80 = 0xAD, so
                        // %e4%b8%ad. An unpaired surrogate also takes this branch.
                        int a = (c >> 12 | 0xe0) + 256;
                        String a1 = Integer.toHexString(a);
                        result.append('%');
                        result.append(a1.substring(1));
                        a = (c >> 6 & 0x3f | 0x80) + 256;
                        a1 = Integer.toHexString(a);
                        result.append('%');
                        result.append(a1.substring(1));
                        a = (c & 0x3f | 0x80) + 256;
                        a1 = Integer.toHexString(a);
                        result.append('%');
                        result.append(a1.substring(1));
                    }
                    break;
                }
                i++;
            } while (true);
            s_return = result.toString();
        }
        s = s_return;
        // The cut counts encoded characters and can split a %xx escape, leaving for example a
        // trailing %c. With limit 15, a 20-character result keeps 16.
        if (s != null && s.length() > limit)
            s = s.substring(0, limit + 1);
        return s;
	}
	/**
	 * Returns an empty string for a zero-length array and throws NullPointerException for a null
	 * one. Null elements are appended as the text null.
	 */
	public static String join(Object[] array, String separator)
    {
        if (array.length > 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(array[0]);
            for (int i = 1; i < array.length; i++)
            {
                sb.append(separator);
                sb.append(array[i]);
            }
            return sb.toString();
        }
        return "";
    }
	public static boolean isValidIp(String ip) 
	{
		boolean temp=false;
		
		try{
		
		int first=0,second=0,third=0,fourth=0;
		String temp1=ip.substring(0, ip.indexOf('.'));
		first=Integer.parseInt(temp1);
		if(first>=0 && first<=255)
		{
			temp1=ip.substring(ip.indexOf('.')+1);
			// Each step drops the text up to the dot just used, so temp1 always begins at the next
			// part.
			second=Integer.parseInt(temp1.substring(0, temp1.indexOf('.')));
			if(second>=0 && second<=255)
			{
				temp1=temp1.substring(temp1.indexOf('.')+1);
				third=Integer.parseInt(temp1.substring(0, temp1.indexOf('.')));
				if(third>=0 && third<=255)
				{
					temp1=temp1.substring(temp1.indexOf('.')+1);
					fourth=Integer.parseInt(temp1);
					if(fourth>=0 && fourth<=255)
						temp=true;
				}
			}
		}
		}
		catch (Exception e) {
			return false;
		}
		return temp;
	}

}
