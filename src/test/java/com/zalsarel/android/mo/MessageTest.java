/*
 * Drives the message screen against the stub REST server and checks what each tap leads to. Setup
 * resets the server and adds an owner and a member account. The test shares one of the owner's
 * tasks with the member and posts a system message to the member, then signs the member in. With
 * the list open, it taps each row and checks the screen started, switches to edit mode, ticks the
 * first row and deletes it. Both the list and the server's stored messages must then hold only the
 * invitation.
 */
package com.zalsarel.android.mo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.Information.MatterType;
import com.zalsarel.android.mo.net.api.RequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stub.server.Accounts;
import stub.server.RestServer;
import stub.server.Todos;

/**
 * The message list opens a system message and a to-do invitation, and deletes the messages
 * ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private RestServer server;
	private Accounts.Account owner;
	private Accounts.Account member;

	@Before
	public void server() {
		server = RestServer.start();
		// Reset so that the test sees only the accounts and data added below.
		server.reset();
		owner = server.accounts.add("13800000001", null, "secret1");
		member = server.accounts.add("13800000002", null, "secret2");
	}

	@Test
	public void listOpensSystemMessageAndInvitationAndDeletesTicked() {
		Todos.Task task = new Todos.Task();
		task.title = "Yoga";
		// Sharing puts an invitation into the member's messages. The list later shows it as row 1,
		// and the id the add call leaves in task.id must come back in the invitation intent.
		server.todos.share(server.todos.add(owner.userId, task), member.userId);
		server.todos.post(member.userId, MatterType.SYSTEM, "Anna joined your family", null);
		// The list loads the signed-in user's messages, so the member is signed in rather than the
		// owner.
		Session.signIn(server, member);

		ModuleMessageActivity screen = Robolectric.buildActivity(ModuleMessageActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.mMessageList);
		// The list fills asynchronously, so the test polls until both messages are there: the
		// invitation and the system message.
		Wait.until(() -> list.getAdapter().getCount() == 2);

		shadowOf(list).performItemClick(0);
		// Robolectric only records the started intent, so the detail screen is built from that
		// intent by hand.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		DetailSystemMessageActivity system = Robolectric.buildActivity(DetailSystemMessageActivity.class, detail)
				.setup().get();
		TextView summary = system.findViewById(R.id.mMessageSummary);
		// The summary is also filled asynchronously, so the test waits for the posted text.
		Wait.until(() -> summary.getText().toString().equals("Anna joined your family"));

		shadowOf(list).performItemClick(1);
		Intent invitation = shadowOf(screen).getNextStartedActivity();
		assertEquals(MatterInviteMsgAct.class.getName(), invitation.getComponent().getClassName());
		assertEquals(task.id, invitation.getStringExtra("extra:matterId"));

		// The top-bar text switches the list into edit mode, which shows the bottom bar holding
		// the delete button.
		screen.findViewById(R.id.topbar_nextText).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomLayout).getVisibility());
		// Row 0 is the system message, so after deleting only the invitation should remain, as the
		// server checks below confirm.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mMessageCheckImage).performClick();
		screen.findViewById(R.id.delBtn).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 1);
		assertEquals(MatterType.SHARE_PENDING, server.todos.messagesOf(member.userId).get(0).messageType);
		assertEquals(1, server.todos.messagesOf(member.userId).size());
	}

	/** Keeps the error code of a refused request (-1 when it succeeded). */
	static final class Errors {
		/**
		 * Builds a callback that records the outcome in the given counter: -1 on success,
		 * otherwise the error code the response carried.
		 */
		static <T> RequestCallback<T> into(AtomicInteger code) {
			return new RequestCallback<T>() {
				@Override
				public void onSuccess(Object tag, T t) {
					code.set(-1);
				}

				@Override
				public void onResponseError(int errorCode, String message) {
					code.set(errorCode);
				}
			};
		}
	}
}
