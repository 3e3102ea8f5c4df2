/**
 * Percent-encodes a string for URLs: unreserved ASCII stays, a space becomes '+', other ASCII
 * becomes %XX, and codes from 0x80 up become their UTF-8 bytes, each as %XX. A first pass counts
 * the output length, or more for surrogate pairs, to size the StringBuffer. A second pass writes into a 100-char scratch
 * buffer that is flushed in chunks. One shared buffer is lent to one caller at a time; other
 * callers get a private buffer.
 */
public final class URLEncoder
{
   private static String safeChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.!~*'() "; // 'space' should be encoded as "+"
   private static char[] hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
   /**
    * Maps the ASCII code of a hex digit to its value and every other code to -1; 103 entries reach
    * 'f' at index 102.
    */
   private static byte[] hexValues = new byte[103];
   /**
    * Covers ASCII only; encode handles codes above 127 before it would index this table.
    */
   private static boolean[] needsEncoding = new boolean[128];
   private static char[] s_buffer = new char[100];

   private static boolean s_bInUse;

   static
   {
      int i;
      for(i=0;i<needsEncoding.length;i++){ needsEncoding[i]=true; }
      for(i=0;i<safeChars.length();i++){ needsEncoding[safeChars.charAt(i)]=false; }

      i=0;
      while(i<hexValues.length) hexValues[i++] = -1;
      for(i='0';i<='9';i++) hexValues[i] = (byte)(i-'0');
      for(i='A';i<='F';i++) hexValues[i] = (byte)(i+10-'A');
      for(i='a';i<='f';i++) hexValues[i] = (byte)(i+10-'a');
   }    

   public static String encode(String s)
   {
      int n=s.length();
      // Counts output chars: 3 per %XX, 6 for a two-byte sequence, 9 for a three-byte one.
      int nc=0;
      for(int i=0;i<n;)
      {
         char c;
         if ((c=s.charAt(i++))<0||c>127) { if(c>=0x800) nc+=9; else nc+=6; }
         else if(needsEncoding[c]) nc+=3;
         else nc++;
      }
      StringBuffer sb=new StringBuffer(nc);
      char[] buffer;
      nc=0;
      // Take the shared buffer when it is free, otherwise a fresh one
      synchronized(s_buffer)
      {    
         buffer=s_bInUse?new char[100]:s_buffer;
         // The shared buffer is busy either way: this call took it, or another holds it; the end of
         // the call that took it releases it.
         s_bInUse=true;
      }
      for(int i=0;i<n;i++)
      {
         char c;
         if ((c=s.charAt(i))<0||c>127)
         {
            if(c>=0xD800&&c<=0xDBFF&&i+1<n&&s.charAt(i+1)>=0xDC00&&s.charAt(i+1)<=0xDFFF)
            {
               // A surrogate pair is one code point from 0x10000 up: 0xF0 | top 3 bits, then three
               // times 0x80 | 6 bits.
               int cp=0x10000+((c-0xD800)<<10)+(s.charAt(++i)-0xDC00);
               int b=0xF0|(cp>>18);
               for(int shift=12;;shift-=6)
               {
                  buffer[nc++]='%';
                  buffer[nc++]=hexDigits[b>>4];
                  buffer[nc++]=hexDigits[b&0xF];
                  if(shift<0) break;
                  b=0x80|((cp>>shift)&0x3F);
               }
            }
            else if(c>=0x800)
            {
               buffer[nc++]='%';
               // Three-byte form is 0xE0 | top 4 bits, then 0x80 | next 6 bits, then 0x80 | low 6
               // bits; 0x20AC gives %E2%82%AC.
               buffer[nc++]=hexDigits[((((byte)(c>>12))&0xF)|0xE0)>>4];
               buffer[nc++]=hexDigits[((((byte)(c>>12))&0xF)|0xE0)&0xF];
               buffer[nc++]='%';
               buffer[nc++]=hexDigits[((((byte)(c>>6))&0x3F)|0x80)>>4];
               buffer[nc++]=hexDigits[((((byte)(c>>6))&0x3F)|0x80)&0xF];
               buffer[nc++]='%';
               buffer[nc++]=hexDigits[(((byte)c&0x3F)|0x80)>>4];
               buffer[nc++]=hexDigits[(((byte)c&0x3F)|0x80)&0xF];
            }
            else
            {
               buffer[nc++]='%';
               // Two-byte form is 0xC0 | top 5 bits, then 0x80 | low 6 bits; 0xE9 gives %C3%A9.
               buffer[nc++]=hexDigits[((((byte)(c>>6))&0x1F)|0xC0)>>4];
               buffer[nc++]=hexDigits[((((byte)(c>>6))&0x1F)|0xC0)&0xF];
               buffer[nc++]=('%');
               buffer[nc++]=hexDigits[(((byte)c&0x3F)|0x80)>>4];
               buffer[nc++]=hexDigits[(((byte)c&0x3F)|0x80)&0xF];
            }
         }
         else if(needsEncoding[c])
         {
            buffer[nc++]='%';
            buffer[nc++]=hexDigits[c>>4];
            buffer[nc++]=hexDigits[c&0xF];
         }
         else buffer[nc++]=c==' '?'+':(char)c;
         // One input char or surrogate pair adds at most 12, so flushing once more than 87 are held
         // keeps the 100-char buffer from overflowing.
         if(nc>100-13){ sb.append(buffer,0,nc); nc=0; }
      } 
      sb.append(buffer,0,nc);
      if(buffer==s_buffer) synchronized(s_buffer) { s_bInUse=false; }
      return sb.toString();
   }
}
