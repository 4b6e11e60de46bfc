/*
 * Lists eight reaction choices, each row showing a shared icon, a label, a check mark and a
 * percentage, and lets the user mark at most one of them. Rows are maps in pjMapList bound by a
 * SimpleAdapter; a ViewBinder puts bitmaps into image views, and the click listener keeps each
 * map's "check" value ("0" or "1") and the row's check image in step. Both buttons close the
 * activity.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PingjiaActivity extends Activity {
	private Button concellButton;
	private Button toupiaoButton;
	ListView pjView;
	ArrayList<Map<String, Object>> pjMapList=new ArrayList<Map<String, Object>> ();
	private String checked_position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pingjialayout);
		pjView=(ListView)findViewById(R.id.pingjialist);
		
		// viewIds and keys pair by index: pjimg goes to pj_pic, pjdesc to pj_desc, check to
		// pj_check and sum to pj_bl.
		int[] viewIds=new int[]{R.id.pj_pic,R.id.pj_desc,R.id.pj_check,R.id.pj_bl};
		String[] keys=new String[]{"pjimg","pjdesc","check","sum"};
		String[] pjDescs={"重要","不重要","喜歡","不喜歡","開心","感動","生氣","難過"};
		//取出评价图标的bitmap
		Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.pj);
		//循环添加8条数据
		for(int i=0;i<8;i++)
		{
			 // The loop count of 8 matches the eight labels in pjDescs, and every row holds the
			 // same bitmap object.
			 Map<String, Object> map=new HashMap<String, Object>();
			 map.put("pjimg", bitmap);
			 map.put("pjdesc", pjDescs[i]);
			 map.put("check", "0");
			 map.put("sum", "0%");
			 pjMapList.add(map);
		}
		//创建适配器
		SimpleAdapter pjAdapter=new SimpleAdapter(this, pjMapList, R.layout.pj_item, keys, viewIds);
		//为适配器添加视图注册器，为了将bitmap显示到图像中
		pjAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Returning true tells SimpleAdapter the view is bound; other values return false
				// and get the adapter's default binding.
				if((view instanceof ImageView) && (data instanceof Bitmap))
				{
					ImageView imageView=(ImageView)view;
					Bitmap bmp=(Bitmap)data;
					imageView.setImageBitmap(bmp);
					return true;
				}
				return false;
			}
		});
		pjView.setAdapter(pjAdapter);
		
		//添加点击的事件监听器
		pjView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The check values are copied before anything is cleared, so the tapped row's
				// earlier state survives the reset below.
				ArrayList<String> check_f= new ArrayList<String>();
				List<Map<String, Object>> opt=pjMapList;
				Iterator<Map<String, Object>>  opit=opt.iterator();
				while(opit.hasNext()){
					check_f.add((String) opit.next().get("check"));
				}
				// Clears every mark before toggling, so only one row can be marked. getChildAt
				// indexes visible children only, counted from the first visible row.
				if(check_f.contains("1")){
					for(int j=0;j<check_f.size();j++){
						opt.get(j).put("check", "0");
						// The row layout's third child is taken to be the check image.
						LinearLayout row = (LinearLayout)pjView.getChildAt(j - pjView.getFirstVisiblePosition());
						if(row != null)
							((ImageView)row.getChildAt(2)).setBackgroundDrawable(null);
					}
				}
				// The item is the map stored in pjMapList, so writing to hm updates the list; the
				// cast holds because every row was built as a HashMap.
				HashMap<String, Object> hm=(HashMap<String, Object>) parent.getItemAtPosition(position);
					String checkf=check_f.get(position);
					ImageView check=(ImageView)((LinearLayout)view).getChildAt(2);
				// The state is read from check_f, taken before the clear above, so tapping the
				// chosen row unmarks it.
				if(checkf.equals("0")){
					check.setBackgroundResource(R.drawable.vote_choose);
					hm.put("check", "1");
				}else{
					check.setBackgroundDrawable(null);
					hm.put("check", "0");
				}
			}
		});
		//投票按钮监听
		toupiaoButton=(Button)findViewById(R.id.submit_pj_btn);
		toupiaoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The vote button only closes the screen; the marks are not read or kept.
				finish();
			}
		});
		//取消按钮监听
		concellButton = (Button)findViewById(R.id.pop_pingjia_cancel);
		concellButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
	}
}
