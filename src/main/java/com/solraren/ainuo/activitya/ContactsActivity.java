/*
 * Shows the user's contacts in an expandable list of groups from the server, and shows a tapped
 * contact's name, phone and photo in a dialog. fillData starts LoadContactsTask only when the
 * network is up. Its result reaches contactsHandler, which stores three parallel lists indexed by
 * group position (group names, the contacts of each group and the count labels) and only then
 * installs ContactsAdapter, which reads those lists on every call. A child tap starts
 * LoadPersonInfoTask with the user id and that contact's person id, and its reply reaches
 * personHandler, which builds the dialog.
 */
package com.solraren.ainuo.activitya;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadContactsTask;
import com.solraren.ainuo.asynctask.LoadPersonInfoTask;
import com.solraren.ainuo.bean.ContactItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.CommonActivityUtil;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.util.List;

/**
 * 通讯录：the contacts by group with the group counts; a contact opens its details.
 */
public class ContactsActivity extends BaseActivity {
	private ExpandableListView listView;
	private ImageDownLoader imageDownLoader;
	/**
	 * groupList, itemList and groupCount stay null until contactsHandler receives a what of 0. The
	 * adapter is set in that same step, so no adapter method runs before they are filled. All
	 * three must hold one entry per group.
	 */
	private List<String> groupList;
	private List<List<ContactItem>> itemList;
	private List<String> groupCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_contacts);
		setTitleBarTitle("通讯录");
		listView = (ExpandableListView) findViewById(R.id.elv_contacts);
		// One loader is shared by the child rows and the detail dialog's photo.
		imageDownLoader = new ImageDownLoader(this, getWindowManager().getDefaultDisplay());
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doBack();
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// The two positions index itemList the same way the adapter does, so the tapped
				// row's ContactItem supplies the person id; returning true marks the click as
				// handled.
				new LoadPersonInfoTask(ContactsActivity.this, personHandler).execute(getUserid(),
						itemList.get(groupPosition).get(childPosition).getPersonId());
				return true;
			}
		});
	}

	@Override
	public void fillData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			new LoadContactsTask(this, contactsHandler).execute(getUserid());
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private String getUserid() {
		return new CommonActivityUtil(this).getUserid();
	}

	Handler contactsHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any what other than 0 is treated as a failure and leaves the list as it was.
			if (msg.what == 0) {
				groupList = (List<String>) msg.getData().getSerializable("groupList");
				itemList = (List<List<ContactItem>>) msg.getData().getSerializable("itemList");
				groupCount = (List<String>) msg.getData().getSerializable("groupCount");
				listView.setAdapter(new ContactsAdapter(ContactsActivity.this));
			} else {
				Toast.makeText(ContactsActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
			}
		}
	};

	Handler personHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The dialog reuses the contact row layout and puts the phone number in the field the
			// list uses for the signature; with no parent view to attach to, the layout is
			// inflated with null.
			View view = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.item_contact, null);
			((TextView) view.findViewById(R.id.tv_contact_name)).setText(data.getString("userName"));
			((TextView) view.findViewById(R.id.tv_contact_signature)).setText("电话：" + data.getString("userPhone"));
			imageDownLoader.loadImage((CircleImageView) view.findViewById(R.id.civ_contact_photo),
					data.getString("userHeadUrl"), ContactsActivity.this);
			new AlertDialog.Builder(ContactsActivity.this).setView(view)
					.setPositiveButton("确定", null).show();
		}
	};

	class ContactsAdapter extends BaseExpandableListAdapter {
		private Context context;

		ContactsAdapter(Context context) {
			this.context = context;
		}

		public int getGroupCount() {
			return groupList.size();
		}

		public int getChildrenCount(int groupPosition) {
			return itemList.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return itemList.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Child ids restart at 0 in each group, so they are unique only within a group, and
			// hasStableIds returns false.
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// The root of the built-in layout is a TextView, so the view is cast directly. The
				// label joins name and count with two spaces, e.g. group "Class A" with count "12"
				// gives "Class A  12".
				convertView = LayoutInflater.from(context).inflate(
						android.R.layout.simple_expandable_list_item_1, null);
			}
			((TextView) convertView).setText(groupList.get(groupPosition) + "  "
					+ groupCount.get(groupPosition));
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
			}
			// A recycled row has its name, signature and photo all rewritten, so nothing from an
			// earlier child remains.
			ContactItem item = itemList.get(groupPosition).get(childPosition);
			((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(item.getPersonName());
			((TextView) convertView.findViewById(R.id.tv_contact_signature)).setText(item.getPersonSignature());
			imageDownLoader.loadImage((CircleImageView) convertView.findViewById(R.id.civ_contact_photo),
					item.getPersonPhoto(), context);
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
