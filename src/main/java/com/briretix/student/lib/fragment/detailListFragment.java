/*
 * Lists the items passed in the fragment arguments, shows each file's playback progress and opens
 * the tapped item in the player. onCreateView reads a serialized item list and a
 * semicolon-separated id string. Unless the first item is from the shop, it registers a progress
 * receiver and asks DataService for progress. A full JSON array in a broadcast replaces
 * progressArray, while single refresh objects are merged through upDataProgress and checkProgress.
 * progressArray is shared with the adapter, and the adapter's progressPosition list gives each
 * item's index into that array.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.adapter.detaillistAdapter;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class detailListFragment extends BaseFragment{
	public static final String ARGS_DATALIST = "datalist";
	public static final String ARGS_GROUPID_LIST = "list_group_id";
	public static final String ARGS_LIST_DISABLE = "list_sisable";
	
	public static final String REFRESH_PROGRESS = "refresh_progr";
	
	View view;
	ListView list;
	public  detaillistAdapter adapter;
	public List<detailFragment.detailItem> data;
	String[] idList;
	JSONArray jsonArray ;
	/**
	 * Static, so the last full progress string is shared by every instance of this fragment.
	 */
	public static String progress;
	/**
	 * Starts empty so upDataProgress can append entries before any full result has arrived.
	 */
	JSONArray progressArray = new JSONArray();
	Context context;
	BroadcastReceiver receiver;
	String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_detail_list, container, false);
		list = view.findViewById(R.id.list);
		adapter = new detaillistAdapter(context);
		list.setAdapter(adapter);
		
		
		data = (List<detailFragment.detailItem>)getArguments().getSerializable(ARGS_DATALIST);
		String groupIds = getArguments().getString(ARGS_GROUPID_LIST);
		adapter.setData(data);
		
		// Only the first item decides whether progress is tracked. onDestroyView uses the same
		// test to decide whether to unregister, so the two must stay in step.
		if(data!=null && data.size()>0){
			if(!data.get(0).fromShop){
				initReceiver();
			}
		}
		
		if(groupIds!=null){
		// For example, "a;b;c" gives three ids, each put as a string into jsonArray for the
		// progress request.
		idList = groupIds.split(";");
		
		jsonArray = new JSONArray();
		for (int i= 0;i<idList.length;i++){
			 jsonArray.put(idList[i]);
		}
		if(data.size()>0){
			if(!data.get(0).isFromShop()){
				getProgress(jsonArray);
			}
		}	
		}
		
		if(getArguments().getBoolean(ARGS_LIST_DISABLE, false)) {
			// 去掉高亮
			list.setSelector(android.R.color.transparent);
			// 去掉播放
			adapter.setShowPlayImg(false);
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				url = data.get(position).getUrl();
				// A tap does nothing on items that are not previewable or have no url.
				if(!data.get(position).getPreview()){
					return;
				}
				
				if(TextUtils.isEmpty(url))
					return;
				
				// For type 2 items the url is sent as a file id and playback can resume from saved
				// progress; other types send the url directly.
				if(data.get(position).getType()==2){
					Intent intent = new Intent();
					intent.putExtra("P403_COMMON_FILE_ID", url);
					if(!TextUtils.isEmpty(data.get(position).getDirId()))
						intent.putExtra("P403_COMMON_FILE_DIRID", data.get(position).getDirId());
					intent.putExtra("p403title", data.get(position).getTitle());
					// The entry is found at the last index of position in progressPosition. If
					// position 3 sits at index 1, the lastProgress of the second object is sent,
					// and 0 when that field is missing.
					if(adapter.progressPosition.contains(position)){
						int index = adapter.progressPosition.lastIndexOf(position);
						try {
							intent.putExtra("P403_last_progress", progressArray.getJSONObject(index).optInt("lastProgress",0));		
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					WebWrapper.startP403Player(context, intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("p403url", url);
					intent.putExtra("p403title", data.get(position).getTitle());
					WebWrapper.startP403Player(context, intent);
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initReceiver(){
		IntentFilter ift;

		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context ctx, Intent i) {
				String action = i.getAction();
				 if(action.equals("get_progress")){
					 progress = i.getStringExtra("progress");
					 adapter.progressArray = null;
					 try {
						// A full result replaces the whole previous progress array rather than
						// merging into it.
						progressArray =new JSONArray(progress);
						adapter.setProgress(progressArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if(action.equals("get_progress_fail")){
					ToastUtil.showShort(ctx,R.string.get_progress_fail);
				}else if(action.equals(REFRESH_PROGRESS)){
					 // A refresh carries one JSON object, not an array, so it goes through the
					 // merge in upDataProgress.
					 String progress = i.getStringExtra("progress");
					 upDataProgress(progress);
				}
			}
		};
		ift = new IntentFilter();
		ift.addAction("get_progress");
		ift.addAction("get_progress_fail");
		ift.addAction(REFRESH_PROGRESS);
		context.registerReceiver(receiver,ift, "com.briretix.P_czaljy", null);
	}
	
	public void upDataProgress(String progress){
		try {
			JSONObject upDataObject = new JSONObject(progress);
			// With an empty array there is nothing to compare against, so the first update is
			// appended directly.
			if(progressArray.length()>0){
				boolean isRefresh = checkProgress(progressArray,upDataObject);
				Log.d("zh", "isRefresh__"+isRefresh);
				if(isRefresh){
					// The new object is appended, not swapped in. Because checkProgress keeps the
					// last entry per fileId, the appended one is the entry later comparisons see.
					progressArray.put(upDataObject);
					adapter.setProgress(progressArray);
				}
			}else{
				progressArray.put(upDataObject);
				adapter.setProgress(progressArray);
			}
		} catch (Exception e) {
			// A parse failure is only logged, and progressArray keeps its earlier contents.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when a stored entry for the same fileId has a "lastProgress" greater than the new
	 * "lastProgress", or when parsing throws. Otherwise it returns true, including for an unknown
	 * fileId. With duplicate fileIds, the last one in the array wins. For example, stored 50
	 * against new 30 gives false; 50 against 50 gives true.
	 */
	public boolean checkProgress(JSONArray array,JSONObject newObj){
		  
		   HashMap<String, Integer> map = new HashMap<String, Integer>();
		   try {
			for(int i=0;i< array.length();i++){
				map.put(((JSONObject)array.get(i)).optString("fileId"),((JSONObject)array.get(i)).optInt("lastProgress"));
			}
			
			String fileId = newObj.optString("fileId");
			if (map.containsKey(fileId )) {
				   int  currProgress = map.get(fileId);
				   int getProgress = newObj.getInt("lastProgress");
				   Log.d("zh", "currProgress:"+ currProgress+"   getProgress:"+getProgress);
				   if(currProgress > getProgress){
					   return false;
				   }
			   } 
		} catch (Exception e) {
				return false;
		}
		   return true;
	}

	 @Override
	public void onDestroyView() {
		 if(data.size()>0){
			 if(!data.get(0).isFromShop()){
				 context.unregisterReceiver(receiver);
			 }
		 }
		 super.onDestroyView();
	}

	public void getProgress(JSONArray array){
		 DataService.getService().getVedioProgress(appLike.getToken(),array,"");
	}
}
