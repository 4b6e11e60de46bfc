/*
 * Shows one vote's options, each with its share of the counted answers, lets the user mark one
 * option, and posts that choice to the server. onCreate binds the buttons first, then a worker
 * thread reads the Vote from the intent extras and fills opdata. Only after that does show build
 * the adapter on the UI thread. Row taps update the check flags in opdata and set checked_choice,
 * which the vote button reads before urlconnect sends the request described by the vote's action
 * list.
 */
package com.synorio.wwp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorio.wwp.xml.MyVoteAdapter;
import com.synorio.wwp.xml.ReadVoteRSXMLService;
import com.synorio.wwp.xml.Vote;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ToupiaoDetailActivity extends Activity {
	private String link;
	private ArrayList<String> options;
	private ArrayList<String> choices;
	Button toupiao_button;
	ListView listView;
	Button cancel_button;
	View.OnClickListener toupiao_listener=null;
	View.OnClickListener cancel_listener=null;
	ImageView op_check;
	/**
	 * position is only logged; checked_choice is the choices entry of the marked row, or null
	 * while none is marked.
	 */
	private String position,checked_choice,title;
	TextView title_view;
	Vote CurrentVote;
	/**
	 * Read by urlconnect in this order: link, cat, choices_size, vote_id, answer_type.
	 */
	private ArrayList<String> action;
	/**
	 * One map per option, in option order, with keys pic (drawable id), option, check ("0" or "1")
	 * and bl (share label); the click handler changes these maps in place.
	 */
	private List<Map<String, Object>> opdata=new ArrayList<Map<String, Object>>();
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vote_detail);
		setlisten();
		// The vote's shares are fetched on a worker thread; the list is built on the UI thread.
		new Thread() {
			public void run() {
				preinit();
				runOnUiThread(new Runnable() {
					public void run() {
						show();
					}
				});
			}
		}.start();
	} 
	/**
	 * The counter pic is both the index into bl and the icon choice: rows 0 to 8 get vote_1 to
	 * vote_9, and from the tenth row on picid stays 0. If bl is shorter than options, bl.get
	 * throws, which leaves opdata holding only the rows added so far.
	 */
	private void getDetail() throws Exception {
		Log.v("getDetail",position);
		Vote vt=CurrentVote;
		link=vt.getLink();
		options=vt.getOptions();
		choices=vt.getChoices();
		action=vt.getAction();
		List<String> bl = getbl(link);
		int pic=0;
		for(String op:options){
			int picid=0;
			switch (pic) {
	        case 0:  
	        	picid=R.drawable.vote_1;
	            break;
	        case 1:  
	        	picid=R.drawable.vote_2;
	            break;
	        case 2:  
	        	picid=R.drawable.vote_3;
	            break;
	        case 3:  
	        	picid=R.drawable.vote_4;
	            break;
	        case 4:  
	        	picid=R.drawable.vote_5;
	            break;
	        case 5:  
	        	picid=R.drawable.vote_6;
	            break;
	        case 6:  
	        	picid=R.drawable.vote_7;
	            break;
	        case 7:  
	        	picid=R.drawable.vote_8;
	            break;
	        case 8:  
	        	picid=R.drawable.vote_9;
	            break;
	    }
			Map<String, Object> map_res = new HashMap<String, Object>();
			map_res.put("pic", picid);
			map_res.put("option", op);
			map_res.put("check", "0");
			map_res.put("bl", bl.get(pic));
			opdata.add(map_res);
			pic++;
		}
	}
	/**
	 * Reads the answer counts from the feed at link and turns each one into its rounded percent of
	 * the total, keeping their order. Counts 3 and 1 give sum 4, so the labels are "(75%)" and
	 * "(25%)"; three counts of 1 give "(33%)" each, so the labels need not add up to 100.
	 */
	private List<String> getbl(String link) throws Exception{
		ReadVoteRSXMLService voters=new ReadVoteRSXMLService();
		ArrayList<String> rs = voters.getSAXItems(link);
		ArrayList<String> result=new ArrayList<String>();
		int sum=0;
		int bl=0;
		for (String value:rs) {
			 sum=sum+Integer.parseInt(value);
		}
		for(String num:rs){
			// The float divide keeps the fraction; if every count is 0 this is 0/0, which is NaN,
			// and Math.round turns NaN into 0.
			bl=Math.round(100*(Float.parseFloat(num)/sum));
			result.add("("+bl+"%)");
		}
		return result;
	}

	/**
	 * Used both when loading fails and when a vote can't be sent.
	 */
	private void openOptionsDialog(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setMessage(R.string.interror_t);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
      	public void onClick(DialogInterface dialog, int i) {
      		finish();
      	}
      });			
		ad.show();
	}
	/**
	 * Runs on the worker thread. With no extras, position falls back to "0" while title and
	 * CurrentVote stay null.
	 */
	private void preinit(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle==null){
			position="0";
		}
		else
		{
			position=bundle.getString("position")==null?"0":bundle.getString("position");
			title=bundle.getString("title")==null?"":bundle.getString("title");
			CurrentVote = (Vote)bundle.getSerializable("CurrentVote");
		}
		// Any failure here, including a null CurrentVote, ends up in the error dialog, shown on
		// the UI thread, which closes the screen.
		try{
			getDetail();
		}catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					openOptionsDialog();
				}
			});
		}
	}
	private void shownochecktotast(){		
		Toast.makeText(ToupiaoDetailActivity.this, "請選擇投票選項", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * A successful vote closes the screen right after the toast.
	 */
	private void showsuccesstotast(){		
		Toast.makeText(ToupiaoDetailActivity.this, "投票成功", Toast.LENGTH_LONG).show();
		finish();
	}
	
	/**
	 * Must run on the UI thread after preinit. The adapter shows the pic, option and bl keys of
	 * each row map.
	 */
	private void show(){
		title_view=(TextView)findViewById(R.id.vote_datail_title);
		title_view.setText(title);
		listView=(ListView)findViewById(R.id.votelist);
		listView.setCacheColorHint(Color.TRANSPARENT);
		MyVoteAdapter adapter=new MyVoteAdapter(this, opdata, R.layout.vote_item, new String[]{"pic","option","bl"}, new int[]{R.id.vote_id,R.id.vote_op,R.id.vote_bl});
		listView.setAdapter(adapter);			
		
		AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener(){
			
			// Here position is the tapped row index; it hides the field of the same name.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				ArrayList<String> check_f=new ArrayList<String>();
				List<Map<String, Object>> opt=opdata;
					for ( Iterator<Map<String, Object>> opit = opt.iterator() ; opit.hasNext() ; )  
				        check_f.add((String)opit.next().get("check"));
					
					// Clears every row first so that at most one option is marked. Only rows that
					// are visible on screen have child views here, counted from the first visible
					// one.
					if(check_f.contains("1"))
					{
						for(int i=0;i<check_f.size();i++)
						{
							opt.get(i).put("check", "0");
							View row = listView.getChildAt(i - listView.getFirstVisiblePosition());
							if(row != null)
								((ImageView)(((LinearLayout) row).getChildAt(2))).setBackgroundDrawable(null);
						}
					}
					HashMap<String,Object> hm = (HashMap<String,Object>) parent.getItemAtPosition(position);
		            // Read from check_f, taken before the rows were cleared above.
		            String checkf=check_f.get(position);
		            // The row's third child is treated as its check mark image.
		            ImageView check=((ImageView)((LinearLayout) view).getChildAt(2));
					// Tapping the checked row again unmarks it, and no choice is kept then.
					if(checkf.equals("0")){
						check.setBackgroundResource(R.drawable.vote_choose);
						hm.put("check", "1");
					}
					else
					{
						check.setBackgroundDrawable(null);
						hm.put("check", "0");
					}

		            
		            // Uses the snapshot, so tapping another row moves the mark to that row, while
		            // tapping the marked row again leaves checked_choice null.
		            checked_choice=checkf.equals("0") ? choices.get(position) : null;
		            Log.v("checkd",checked_choice);
				
			}
		};
		listView.setOnItemClickListener(listener);		
	}
	/**
	 * Appends a query string to the link and sends it as a POST with no body, returning the HTTP
	 * status. The connection is closed in finally, and any exception still reaches the caller.
	 */
	private int urlconnect(ArrayList<String> csurl) throws Exception{

		String link=csurl.get(0);
		String cat=csurl.get(1);
		String choices_size=csurl.get(2);
		String vote_id=csurl.get(3);
		String answer_type=csurl.get(4);
		int responseCode;
		
		String posdata="?choices="+checked_choice+"&choices_size="+choices_size
				+"&vote_id="+vote_id+"&cat="+cat+"&answer_type="+answer_type;
		Log.v("lnk",link);
           
        HttpURLConnection conn = null;
        URL infoUrl = new URL(link+posdata);
        URLConnection connection = infoUrl.openConnection();
        conn = (HttpURLConnection)connection; 
        conn.setDoOutput(true);//使用 URL 連線進行輸出
        conn.setRequestMethod("POST");//使用指定的方法
        try {
        	conn.connect();
        	Log.v("posdata",posdata);
        	responseCode = conn.getResponseCode();
        	Log.v("responseCode",responseCode+"");
        } finally {
        	if(conn != null)
        		conn.disconnect();
        }
        return responseCode;
	}
	private void setlisten(){
		toupiao_listener = new View.OnClickListener(){
			public void onClick(View v) { 
				// No request is sent while no option is marked.
				if(checked_choice==null)
				{
					shownochecktotast();
				}
				else
				{
					// The request runs on a worker thread; its answer is shown on the UI thread.
					new Thread() {
						public void run() {
							boolean ok;
							try{
								ok = urlconnect(action)==HttpURLConnection.HTTP_OK;
							}catch (Exception e) {
								// An exception counts the same as a status other than 200.
								ok = false;
							}
							// ok is assigned more than once, so the inner Runnable needs this
							// final copy.
							final boolean sent = ok;
							runOnUiThread(new Runnable() {
								public void run() {
									if(sent)
									{
										showsuccesstotast();
									} 
									else {
										openOptionsDialog();
									}
								}
							});
						}
					}.start();
				}
		      }
			
		};
		cancel_listener = new View.OnClickListener(){
			public void onClick(View v) { 
				finish();
		      }
			
		};
		toupiao_button=(Button)findViewById(R.id.vote_detail_btn);
		toupiao_button.setOnClickListener(toupiao_listener);	
		cancel_button=(Button)findViewById(R.id.vote_detail_cancel);
		cancel_button.setOnClickListener(cancel_listener);	
	}
}
