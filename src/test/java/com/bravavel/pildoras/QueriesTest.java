/*
 * Robolectric tests of the queries section. A text query must go out as one multipart SMS, and an
 * email query must be posted to ServerStandIn while a progress dialog shows. With the server
 * stopped, the email screen must show an error toast. The link button must start a view intent.
 * The helpers open and type click a button and fill a field. Results are read from Robolectric's
 * shadows of SmsManager, Toast, Dialog and the application, and from the requests ServerStandIn
 * recorded.
 */
package com.bravavel.pildoras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.bravavel.pildoras.activities.EmailActivity;
import com.bravavel.pildoras.activities.QuerysActivity;
import com.bravavel.pildoras.stub.ServerStandIn;
import com.meldevan.urufarma.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class QueriesTest extends AppTestBase {

	/** Opens the screen a query button of the queries tab leads to. */
	private static Activity open(int button) throws Exception {
		launch(QuerysActivity.class).findViewById(button).performClick();
		return next();
	}

	/**
	 * The view is cast to TextView, so the same helper fills EditText fields, since EditText
	 * extends TextView.
	 */
	private static void type(Activity screen, int field, String text) {
		((TextView) screen.findViewById(field)).setText(text);
	}

	@Test
	public void smsQueryIsSentAndTheScreenCloses() throws Exception {
		Activity sms = open(R.id.sms);
		type(sms, R.id.name, "Ana");
		type(sms, R.id.query, "Olvide una pastilla");
		sms.findViewById(R.id.sendQuery).performClick();
		// Only the last multipart send is read, so a message sent with the plain single-part call
		// would not be seen here.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("099000000", sent.getDestinationAddress());
		// The expected body is the prefix, then the query, then the name, each separated by one
		// space: "URUC" + " " + "Olvide una pastilla" + " " + "Ana". The parts are joined with no
		// separator because splitting adds no characters.
		assertEquals("URUC Olvide una pastilla Ana", String.join("", sent.getParts()));
		assertEquals(sms.getString(R.string.smsSent), ShadowToast.getTextOfLatestToast());
		assertTrue(sms.isFinishing());
	}

	@Test
	public void smsQueryLongerThanOneMessageGoesOutWholeInParts() throws Exception {
		Activity sms = open(R.id.sms);
		// Each sentence is 50 characters long, so five give 250, more than the 160 characters of
		// one GSM-7 SMS. The message must therefore be split.
		String query = "Olvide la pastilla de ayer y hoy tome dos juntas. ".repeat(5);
		type(sms, R.id.query, query);
		sms.findViewById(R.id.sendQuery).performClick();
		List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
		assertTrue(parts.size() > 1);
		// The name field is left empty, but its separator space is still added. The query already
		// ends in a space, so the expected text ends in two spaces.
		assertEquals("URUC " + query + " ", String.join("", parts));
	}

	@Test
	public void emailQueryReachesTheServerAndTheScreenCloses() throws Exception {
		Activity email = open(R.id.email);
		type(email, R.id.name, "Ana");
		type(email, R.id.email, "ana@example.com");
		type(email, R.id.query, "¿Y si vomito?");
		email.findViewById(R.id.sendQuery).performClick();
		// The dialog is taken right after the click, before waiting, so it is the one shown while
		// the request is running.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(email.getString(R.string.loading), shadowOf((ProgressDialog) loading).getMessage());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The dialog must already be dismissed once the toast has appeared.
		assertFalse(loading.isShowing());
		assertTrue(email.isFinishing());
		Map<String, String> fields = ServerStandIn.requests().get(0).fields;
		assertEquals("/MailHandler.php", ServerStandIn.requests().get(0).path);
		assertEquals("Ana", fields.get("name"));
		assertEquals("ana@example.com", fields.get("email"));
		assertEquals("¿Y si vomito?", fields.get("query"));
		assertEquals(email.getString(R.string.emailSent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailQueryWithoutServerSaysSoAndStays() throws Exception {
		ServerStandIn.stop();
		Activity email = launch(EmailActivity.class);
		email.findViewById(R.id.sendQuery).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(email.getString(R.string.couldNotConnectToServer), ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());
	}

	@Test
	public void linkOpensTheQueriesAddress() throws Exception {
		launch(QuerysActivity.class).findViewById(R.id.link).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The address opened is the LinkBoton string resource, so editing that resource changes
		// the target.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.LinkBoton), intent.getDataString());
	}
}
