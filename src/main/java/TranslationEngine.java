/*
 * Translates TranslateCanvas.sourceText on its own thread and returns the outcome through
 * TranslateCanvas static fields. Language codes come from TranslateCanvas.languageCodes indexed by
 * sourceLang and targetLang; the text goes through URLEncoder.encode and simpleEncode() and is
 * POSTed as a form to a translation web service. The translated segments are cut from the JSON
 * reply by a hand-written scan. TranslateCanvas.running is cleared during the request and set
 * again afterwards, when translatedText gets the result or an error text and Main.canv restarts
 * on a new thread.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TranslationEngine implements Runnable {
   private String translated;

   public final void run() {
      try {
         // Blank input leaves running and translatedText unchanged and only repaints.
         if (!"".equals(TranslateCanvas.sourceText.trim())) {
            TranslateCanvas.running = false;
            String sourceLang = TranslateCanvas.languageCodes[TranslateCanvas.sourceLang];
            String targetLang = TranslateCanvas.languageCodes[TranslateCanvas.targetLang];
            String textToTranslate = TranslateCanvas.sourceText;
            HttpConnection connection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;

            try {
               this.translated = "";
               // Text whose source code is "uk" first goes through TextUtil.mapUkrainianI.
               if (sourceLang.equals("uk")) {
                  textToTranslate = URLEncoder.encode(TextUtil.mapUkrainianI(textToTranslate));
               } else {
                  textToTranslate = URLEncoder.encode(textToTranslate);
               }

               String url = "https://translate.googleapis.com/translate_a/single";
               // READ_WRITE lets the body be written and the reply read; true asks for timeout
               // exceptions.
               connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
               connection.setRequestMethod("POST");
               connection.setRequestProperty("Host", "translate.googleapis.com");
               connection.setRequestProperty("User-Agent", "Mozilla/5.0");
               connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
               connection.setRequestProperty("Accept", "application/json");
               connection.setRequestProperty("Connection", "close");
               // simpleEncode() runs on the already encoded text and copies ASCII such as %
               // through, so it keeps what URLEncoder.encode produced except non-ASCII characters
               // and spaces.
               String encodedText = this.simpleEncode(textToTranslate);
               String postData = new StringBuffer().append("client=gtx&sl=").append(sourceLang).append("&tl=").append(targetLang).append("&dt=t").append("&q=").append(encodedText).toString();
               System.out.println(new StringBuffer().append("Sending request: ").append(postData).toString());
               outputStream = connection.openOutputStream();
               outputStream.write(postData.getBytes("UTF-8"));
               outputStream.close();
               inputStream = connection.openInputStream();
               ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
               byte[] buffer = new byte[512];

               int bytesRead;
               // Reads 512-byte blocks until read() returns -1; decoding the whole reply at once
               // avoids splitting a multi-byte UTF-8 character.
               while((bytesRead = inputStream.read(buffer)) >= 0) {
                  byteArrayOutputStream.write(buffer, 0, bytesRead);
               }

               inputStream.close();
               connection.close();
               String jsonResponse = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
               System.out.println(new StringBuffer().append("JSON Response: ").append(jsonResponse).toString());
               this.translated = this.parseTranslationFromJson(jsonResponse);
               // An empty parse result becomes "Translation failed"; any exception in the request
               // gives "Translation error".
               if (this.translated == null || this.translated.length() <= 0) {
                  this.translated = "Translation failed";
               }
            } catch (Exception e) {
               System.out.println(new StringBuffer().append("Translation error: ").append(e.toString()).toString());
               e.printStackTrace();
               this.translated = "Translation error";
            } finally {
               try {
                  if (outputStream != null) outputStream.close();
                  if (inputStream != null) inputStream.close();
                  if (connection != null) connection.close();
               } catch (Exception e) {
               }
            }

            TranslateCanvas.running = true;
            TranslateCanvas.translatedText = this.translated;
            // A reply of exactly "content-type", once trimmed, is replaced by
            // TranslateCanvas.uiStrings[19].
            if ("content-type".equals(this.translated.trim())) {
               TranslateCanvas.translatedText = TranslateCanvas.uiStrings[19];
            }

            (new Thread(Main.canv)).start();
         }
      } catch (Exception e) {
         // Failures outside the request, such as a null sourceText, still restore running and
         // report the exception through translatedText.
         TranslateCanvas.running = true;
         TranslateCanvas.translatedText = new StringBuffer().append("Error: ").append(e.toString()).toString();
         (new Thread(Main.canv)).start();
      }

      // Runs in every case, including blank input.
      Main.canv.repaint();
   }

   private String parseTranslationFromJson(String json) {
      if (json != null && json.length() != 0) {
         try {
            int startIndex = json.indexOf("[[[\"");
            if (startIndex == -1) {
               System.out.println("Start pattern not found");
               return "Invalid response format";
            } else {
               StringBuffer result = new StringBuffer();
               // Skips the four characters of [[[".
               int currentIndex = startIndex + 4;

               while(currentIndex < json.length()) {
                  char c = json.charAt(currentIndex);
                  if (c == '"') {
                     // The rest of the segment is skipped up to its closing bracket; a next
                     // segment ("],[\"") holds the translation of the next sentence.
                     boolean inString = false;
                     for(++currentIndex; currentIndex < json.length() && (inString || json.charAt(currentIndex) != ']'); ++currentIndex) {
                        if (json.charAt(currentIndex) == '\\') ++currentIndex;
                        else if (json.charAt(currentIndex) == '"') inString = !inString;
                     }
                     if (!json.startsWith("],[\"", currentIndex)) {
                        break;
                     }
                     currentIndex += 4;
                     continue;
                  }

                  if (c == '\\') {
                     if (currentIndex + 1 < json.length()) {
                        char nextChar = json.charAt(currentIndex + 1);
                        if (nextChar == '"' || nextChar == '\\') {
                           result.append(nextChar);
                           currentIndex += 2;
                           continue;
                        }

                        if (nextChar == 'n') {
                           result.append('\n');
                           currentIndex += 2;
                           continue;
                        }
                     }

                     result.append(c);
                  } else {
                     result.append(c);
                  }

                  ++currentIndex;
               }

               String translation = result.toString();
               System.out.println(new StringBuffer().append("Parsed translation: ").append(translation).toString());
               return translation;
            }
         } catch (Exception e) {
            System.out.println(new StringBuffer().append("JSON parse error: ").append(e.toString()).toString());
            e.printStackTrace();
            return "Parse error";
         }
      } else {
         return "Empty response";
      }
   }

   /**
    * Keeps letters, digits and - _ . ~, turns spaces into '+', copies other ASCII such as % and &
    * unchanged and drops every character from 128 up; null gives "". For "a b%20é" it returns
    * "a+b%20".
    */
   private String simpleEncode(String text) {
      if (text == null) {
         return "";
      } else {
         StringBuffer result = new StringBuffer();

         for(int i = 0; i < text.length(); ++i) {
            char c;
            if ((c = text.charAt(i)) >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_' || c == '.' || c == '~') {
               result.append(c);
            } else if (c == ' ') {
               result.append('+');
            } else if (c < 128) {
               result.append(c);
            }
         }

         return result.toString();
      }
   }
}
