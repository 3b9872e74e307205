/*
 * Logs in, opens the contacts entry from home and checks the expandable list filled from the
 * seeded server data. It expects three groups whose headers show a count and a total, three
 * contacts in the second group, and an alert with name and phone when a contact is tapped.
 */
package com.solraren.ainuo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solraren.ainuo.activitya.ContactsActivity;
import com.solraren.ainuo.activitya.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Contacts by group, and a contact's details. */
public class ContactsTest extends AppTest {

	@Test
	public void groupsAreCountedOnceEachAndAContactOpensItsDetails() {
		ContactsActivity contacts = openEntry(loginToMain(), "通讯录", ContactsActivity.class);
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.elv_contacts);
		waitFor("contacts", () -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// the seeded groups hold 2, 3 and 1 contacts, one after the other
		String[] groups = { "老师  2/2", "家长  3/3", "园长  1/1" };
		assertEquals(groups.length, adapter.getGroupCount());
		for (int i = 0; i < groups.length; i++) {
			assertEquals(groups[i], ((TextView) adapter.getGroupView(i, false, null, list)).getText().toString());
		}
		assertEquals(3, adapter.getChildrenCount(1));

		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is its header and position 2 is the second of its
		// two contacts.
		list.performItemClick(null, 2, 1);
		View[] details = new View[1];
		waitFor("details", () -> {
			// The dialog can exist before its view is filled, so the wait also requires the name
			// field.
			details[0] = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView();
			return details[0] != null && details[0].findViewById(R.id.tv_contact_name) != null;
		});
		assertEquals("李老师", ((TextView) details[0].findViewById(R.id.tv_contact_name)).getText().toString());
		assertEquals("电话：13800000002", ((TextView) details[0].findViewById(R.id.tv_contact_signature)).getText().toString());
	}
}
