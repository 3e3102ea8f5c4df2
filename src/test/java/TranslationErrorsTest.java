import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The service's replies: no service, a reply without a translation, an overloaded service, a reply in several segments. */
public class TranslationErrorsTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startOnMainScreen(TranslationErrorsTest.class);
	}

	@After
	public void standIn() {
		Phone.service = new StandInServer();
	}

	private static String translate(String text) throws InterruptedException {
		// Clearing the field first keeps the wait from ending on the previous test's answer.
		TranslateCanvas.translatedText = "";
		Phone.type(text);
		// The wait ends only on a text that is neither empty nor uiStrings[18].
		Phone.waitFor("the answer", () -> !"".equals(TranslateCanvas.translatedText) && !TranslateCanvas.uiStrings[18].equals(TranslateCanvas.translatedText));
		return TranslateCanvas.translatedText;
	}

	private static void reply(String body) {
		Phone.service = exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		};
	}

	@Test
	public void anUnreachableServiceGivesTranslationError() throws Exception {
		// The port is kept so that the finally block can serve again on it for the later tests.
		int port = Phone.server.getAddress().getPort();
		Phone.server.stop(0);
		try {
			assertEquals("Translation error", translate("hello"));
		} finally {
			Phone.serve(port);
		}
	}

	@Test
	public void aReplyWithoutATranslationIsShownAsInvalid() throws Exception {
		reply("{\"error\":1}");
		assertEquals("Invalid response format: {\"error\":1}", translate("hello"));
	}

	@Test
	public void aReplyOfSeveralSentencesIsShownWhole() throws Exception {
		// Two segments: the expected text joins the first string of each, with the escaped quotes
		// unescaped.
		reply("[[[\"Hallo. \",\"Hello. \",null,null,1],[\"Wie geht's \\\"dir\\\"?\",\"How are you [\\\"today\\\"]?\",null,null,1]],null,\"en\"]");
		assertEquals("Hallo. Wie geht's \"dir\"?", translate("Hello. How are you?"));
	}

	@Test
	public void aContentTypeReplyGivesTheOverloadMessage() throws Exception {
		// A first segment of "content-type" must show uiStrings[19] instead of a translation.
		reply("[[[\"content-type\",\"hello\",null,null,1]],null,\"en\"]");
		assertEquals(TranslateCanvas.uiStrings[19], translate("hello"));
	}
}
