/*
 * Runs one translation off the UI thread: it reads the text and language pair from TranslateCanvas
 * statics, posts a form-encoded query through a proxy URL and pulls the translated text out of the
 * JSON reply. TranslateCanvas.running is cleared while the request runs. Afterwards the text or an
 * error message goes to translatedText, running is set again and the canvas runnable is restarted
 * on a new thread.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TranslateTask
  implements Runnable
{
  private String result;

  public final void run()
  {
    try {
      // Blank or whitespace-only source text skips the request, leaving translatedText and running
      // untouched; only the final repaint happens.
      if (!"".equals(TranslateCanvas.sourceText.trim()))
      {
        TranslateCanvas.running = false;
        String sourceLanguage = TranslateCanvas.languageCodes[TranslateCanvas.sourceLang];
        String targetLanguage = TranslateCanvas.languageCodes[TranslateCanvas.targetLang];
        String inputText = TranslateCanvas.sourceText;
        HttpConnection httpConn = null;
        OutputStream os = null;
        InputStream is = null;
        try
        {
          result = "";
          
          String escapedText;
          if (sourceLanguage.equals("uk"))
          {
            String processedText = TextUtil.mapUkrainianI(inputText);
            escapedText = TextEscaper.escape(processedText);
          }
          else
          {
            escapedText = TextEscaper.escape(inputText);
          }
          
          String baseUrl = "http://translate.googleapis.com/translate_a/single";
          
          String proxyHost = "203.0.113.10";
          int proxyPort = 8080;
          // The endpoint address follows /?url= after the proxy base from Main.proxy, so the
          // connection goes to the proxy while the Host header below names the endpoint.
          String proxyUrl = Main.proxy("http://" + proxyHost + ":" + proxyPort) + "/?url=" + baseUrl;
          httpConn = (HttpConnection) Connector
              .open(proxyUrl, Connector.READ_WRITE, true);
          httpConn.setRequestMethod(HttpConnection.POST);
          
          httpConn.setRequestProperty("Host", "translate.googleapis.com");
          httpConn.setRequestProperty("User-Agent", "Mozilla/5.0"); 
          httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          httpConn.setRequestProperty("Accept", "application/json");
          httpConn.setRequestProperty("Connection", "close");
          
          String encoded = encodeUrlSafe(escapedText);
          
          // If encoded were Hi+there with sl en and tl uk, the body would read
          // client=gtx&sl=en&tl=uk&dt=t&q=Hi+there.
          String queryParams = "client=gtx&sl=" + sourceLanguage + "&tl=" + targetLanguage + 
                              "&dt=t" + "&q=" + encoded;
          
          System.out.println("Sending request: " + queryParams); 
          
          os = httpConn.openOutputStream();
          os.write(queryParams.getBytes("UTF-8"));
          os.close();
          
          is = httpConn.openInputStream();
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          byte[] tmp = new byte[512];
          int len;
          // The whole reply is collected before UTF-8 decoding, so multi-byte characters split
          // across two 512-byte reads still decode correctly.
          while ((len = is.read(tmp)) >= 0)
          {
            bos.write(tmp, 0, len);
          }
          is.close();
          httpConn.close();
          
          String jsonResponse = new String(bos.toByteArray(), "UTF-8");
          System.out.println("JSON Response: " + jsonResponse); 
          
          result = parseTranslation(jsonResponse);
          
          if (result == null || result.length() <= 0) {
            result = "Translation failed";
          }
          
        }
        catch (Exception e)
        {
          System.out.println("Translation error: " + e.toString());
          e.printStackTrace();
          result = "Translation error";
        }
        finally
        {
          // After a normal run these were already closed above; exceptions here are swallowed so
          // the result is still published.
          try
          {
            if (os != null) os.close();
            if (is != null) is.close();
            if (httpConn != null) httpConn.close();
          }
          catch (Exception e)
          {
          }
        }

        TranslateCanvas.running = true;
        TranslateCanvas.translatedText = result;

        String trimmed = result.trim();
        // A reply that trims to exactly content-type is shown as the canvas string at index 19
        // instead.
        if ("content-type".equals(trimmed))
        {
          TranslateCanvas.translatedText = TranslateCanvas.uiStrings[19];
        }
        new Thread(Main.canv).start();
      }
    }
    catch (Exception e)
    {
      // Reached when reading the shared state fails, e.g. a null sourceText or a language index
      // outside languageCodes; the message is published the same way.
      TranslateCanvas.running = true;
      TranslateCanvas.translatedText = "Error: " + e.toString(); 
      new Thread(Main.canv).start();
    }
    Main.canv.repaint();
  }

  /**
   * Keeps letters, digits and - _ . ~, turns spaces into +, passes other ASCII such as % and &
   * through as is, and omits characters at or above 128, so a b%2Cé becomes a+b%2C.
   */
  private static String encodeUrlSafe(String text)
  {
    if (text == null) return "";
    
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if ((c >= 'a' && c <= 'z') || 
          (c >= 'A' && c <= 'Z') || 
          (c >= '0' && c <= '9') || 
           c == '-' || c == '_' || c == '.' || c == '~')
      {
        sb.append(c);
      }
      else if (c == ' ')
      {
        sb.append('+');
      }
      else if (c < 128)
      {
        sb.append(c);
      }
    }
    return sb.toString();
  }
 

  /**
   * Copies the first string of each segment after the first [[[" marker and joins segments with no
   * separator: for [[["Hi.","x"],[" Bye","y"]],null] it returns Hi. Bye. An escaped quote or
   * backslash becomes the bare character, \n becomes a newline, and any other backslash is copied
   * as is.
   */
  private static String parseTranslation(String json)
  {

    if (json == null || json.length() == 0) return "Empty response";
    
    try
    {
      int startPattern = json.indexOf("[[[\"");
      
      if (startPattern == -1)
      {
        System.out.println("Start pattern not found");
        return "Invalid response format: " + json;
      }
      
      StringBuffer result = new StringBuffer();
      int i = startPattern + 4;
      char c;
      
      while (i < json.length())
      {
        c = json.charAt(i);
        
        if (c == '"')
        {
          // The rest of the segment is skipped up to its closing bracket; a next segment
          // ("],[\"") holds the translation of the next sentence.
          boolean inString = false;
          // Skips to the segment's closing ], ignoring brackets inside quoted strings and the
          // character after each backslash.
          for (i++; i < json.length() && (inString || json.charAt(i) != ']'); i++)
          {
            if (json.charAt(i) == '\\') i++;
            else if (json.charAt(i) == '"') inString = !inString;
          }
          if (!json.startsWith("],[\"", i))
          {
            break;
          }
          // Lands on the next segment's opening quote, which the i++ at the loop end steps past.
          i += 3;
        }
        else if (c == '\\' && i + 1 < json.length())
        {
          char next = json.charAt(i + 1);
          if (next == '"' || next == '\\')
          {
            result.append(next);
            i++;
          }
          else if (next == 'n')
          {
            result.append('\n');
            i++;
          }
          else
          {
            result.append(c);
          }
        }
        else
        {
          result.append(c);
        }
        i++;
      }
      
      String translated = result.toString();
      System.out.println("Parsed translation: " + translated);
      return translated;
      
    }
    catch (Exception e)
    {
      System.out.println("JSON parse error: " + e.toString());
      e.printStackTrace();
      return "Parse error";
    }

  }

}
