/*
 * Shows a grid of ten items that all share one image URL, each with a small mark icon. Tapping an
 * item's main image flips its mark between "0" and "1" and swaps the icon to match. The mark state
 * is held in the Item list rather than in the views, so it survives view recycling while
 * scrolling. Images are fetched through an ImageDownLoader, which is created before the adapter
 * because getView uses it for each cell.
 */
package com.solraren.ainuo.activitya;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.solraren.ainuo.cache.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {

	private GridView gridView;
	private List<Item> metaDataList;
	private ImageDownLoader imageDownLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		fillData();

	}

	private void fillData() {
		metaDataList = new ArrayList<Item>();
		imageDownLoader  = new ImageDownLoader(this,this.getWindowManager().getDefaultDisplay());
		// Every entry starts unmarked ("0"), so each cell first shows ic_launcher as its mark.
		for (int i = 0; i < 10; i++) {
			Item item = new Item();
			item.url="http://www.jpcai.com/upfiles/photo/200606/20060624180914512.jpg";
			item.mark="0";
			metaDataList.add(item);
		}
		MAdapter mAdapter = new MAdapter(this,metaDataList);
		gridView = (GridView) findViewById(R.id.gv_test);
		gridView.setAdapter(mAdapter);
	}


	class MAdapter extends BaseAdapter{
		private List<Item> datas;
		private Context context;
		public MAdapter(Context context,List<Item> datas){
			this.context=context;
			this.datas=datas;
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled cells keep their ViewHolder in the view tag to skip repeated findViewById
		 * calls.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_test, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_main = (ImageView) convertView.findViewById(R.id.iv_test_main);
				viewHolder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_test_mark);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			imageDownLoader.loadImage(viewHolder.iv_main , datas.get(position).url , context);
			// The icon is reset from the data on every bind because a recycled cell still shows
			// the previous item's mark; "0" gives ic_launcher and any other value gives
			// icon_main_left.
			if(datas.get(position).mark.equals("0")){
				viewHolder.iv_mark.setImageResource(R.drawable.ic_launcher);
			}else{
				viewHolder.iv_mark.setImageResource(R.drawable.icon_main_left);
			}
			final ImageView iv =viewHolder.iv_mark;
			// A new listener is attached on each bind and captures the current position, so a
			// recycled cell toggles the item it now shows.
			viewHolder.iv_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon and the stored mark are updated together, so a later rebind draws
					// the same icon that the tap set.
					if(datas.get(position).mark.equals("0")){
						iv.setImageResource(R.drawable.icon_main_left);
						datas.get(position).mark="1";
					}else{
						iv.setImageResource(R.drawable.ic_launcher);
						datas.get(position).mark="0";
					}
				}
			});
			return convertView;
		}

	}

	class ViewHolder{
		ImageView iv_main;
		ImageView iv_mark;
	}
	class Item{
		String url;
		String mark;
	}
}
