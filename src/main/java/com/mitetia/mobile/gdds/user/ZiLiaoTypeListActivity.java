/*
 * Shows the document categories for one entry. init stores the "num" and "type" extras in
 * Constant, puts the type in the title, and asks NfHttpConsole.listFlzl for that entry's files.
 * handlerHttp01 receives the reply and groups the items by ZL_MC into parallel lists of names,
 * file IDs, display labels and full URLs. It publishes those lists on Constant and fills the
 * ListView with one row per name. Tapping a row opens ZiLiaoListActivity with that row's position,
 * which matches the Constant lists because the rows are built in the same order.
 */
package com.mitetia.mobile.gdds.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.constants.Animation;
import com.mitetia.mobile.gdds.constants.Constant;
import com.mitetia.mobile.gdds.http.NfHttpConsole;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 资料页面
 */
public class ZiLiaoTypeListActivity extends BaseActivity {
	private ListView ziliaotypeListView ;
	private TextView top02_imageview01;
	private ImageView imageback;
	private ZiLiaoListAdapter adpAdapter;
	/**
	 * One Intent is reused for every row tap; each tap overwrites its target class and "position"
	 * extra before starting.
	 */
	private Intent it = new Intent();
	private Handler handlerHttp01 ;
	@Override
	protected Context getThisActivityContext() {
		return this;
	}

	@Override
	protected String getThisActivityLayoutName() {
		return "ziliaotypelist_activity" ;
	}

	@Override
	protected void init() {
		super.initBottom();
		Constant.num = getIntent().getStringExtra("num");
		Constant.type= getIntent().getStringExtra("type");
		
		imageback = (ImageView) findViewById(R.id.imageback);
		top02_imageview01 = (TextView)findViewById(R.id.top02_imageview01);
		top02_imageview01.setText(Constant.type);
		ziliaotypeListView = (ListView) findViewById(R.id.ziliaotypeListView);
		Constant.ziliaotypeListView = ziliaotypeListView ;
		setListener();
		// The handler must exist before the request at the end of init, because NfHttpConsole is
		// given it and the reply arrives here as msg.obj.
		handlerHttp01 = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Map < String , Object > msgobj = (Map<String, Object>) msg.obj;
				Map < String , Object > head = (Map<String, Object>) msgobj.get("head");
				// operateFlag counts as success only when its text is "true" in any case; a
				// missing flag becomes "null" and falls to the toast branch.
				if(Boolean.valueOf(String.valueOf(head.get("operateFlag")))){
					Map < String , Object > data = (Map<String, Object>) msgobj.get("data");
					List<Map<String, Object>> items = (List<Map<String, Object>>) data.get("items");
					List<List<String>> ZL_fileIDs_list = new ArrayList<List<String>>();
					List<List<String>> ZL_fileNames_list = new ArrayList<List<String>>();
					List<List<String>> ZL_fileNames_url_list = new ArrayList<List<String>>();
					List<String> ZL_dirNames_list = new ArrayList<String>();
					List<String> ZL_fileIDs_only_list = new ArrayList<String>();
					List<String> ZL_fileNames_only_list = new ArrayList<String>();
					List<String> ZL_fileNames_only_url_list = new ArrayList<String>();
					// With no items, every list stays empty, Constant gets empty lists and the
					// adapter shows no rows.
					if(items!=null && items.size()>0){
						for (Map<String, Object> item : items) {
							String ZL_dirName = (String) item.get("ZL_MC");
							String ZL_fileID = (String) item.get("ZL_ID");
							String ZL_fileName_url = (String) item.get("ZL_LJ");
							String ZL_fileName = ZL_fileName_url ;
							// 文件名为上传时间 yyyyMMddHHmmss，转成可读格式
							ZL_fileName = ZL_fileName.substring(ZL_fileName.lastIndexOf("/") + 1);
							// Keeps the text after the last '/' and before the first '.'; a name
							// with no '.' or fewer than 14 characters there throws in these
							// substring calls.
							ZL_fileName = ZL_fileName.substring(0,ZL_fileName.indexOf("."));
							// Regroups the first 14 characters, e.g. .../abcdefghijklmn.doc
							// becomes "abcd-ef-gh ij:kl:mn上传".
							ZL_fileName = ZL_fileName.substring(0,4)+"-"+ZL_fileName.substring(4,6)+"-"+ZL_fileName.substring(6,8)
									+" "+ZL_fileName.substring(8,10)+":"+ZL_fileName.substring(10,12)+":"+ZL_fileName.substring(12,14)+"上传";
							
							// Items sharing a ZL_MC go into the inner lists at that name's first
							// index, so the lists stay parallel; names A, B, A with IDs 1, 2, 3
							// give names [A, B] and IDs [[1, 3], [2]].
							if(ZL_dirNames_list.contains(ZL_dirName)){
								int index = ZL_dirNames_list.indexOf(ZL_dirName);
								ZL_fileIDs_list.get(index).add(ZL_fileID);
								ZL_fileNames_list.get(index).add(ZL_fileName);
								// The full URL is the server address string resource, then
								// "/resource", then the raw ZL_LJ path.
								ZL_fileNames_url_list.get(index).add(getString(R.string.nf_server_addr)+"/resource"+ZL_fileName_url);
							}else{
								ZL_dirNames_list.add(ZL_dirName);
								// Each new name gets fresh inner lists; reusing the previous ones
								// would mix files of different names.
								ZL_fileIDs_only_list = new ArrayList<String>();
								ZL_fileIDs_only_list.add(ZL_fileID);
								
								ZL_fileNames_only_list = new ArrayList<String>();
								ZL_fileNames_only_list.add(ZL_fileName);

								ZL_fileNames_only_url_list = new ArrayList<String>();
								ZL_fileNames_only_url_list.add(getString(R.string.nf_server_addr)+"/resource"+ZL_fileName_url);

								ZL_fileIDs_list.add(ZL_fileIDs_only_list);
								ZL_fileNames_list.add(ZL_fileNames_only_list);
								ZL_fileNames_url_list.add(ZL_fileNames_only_url_list);
								System.out.println(ZL_fileNames_only_list);
								System.out.println(ZL_fileNames_only_url_list);
							}
						}
					}
					// Each reply replaces the Constant lists outright instead of adding to them.
					Constant.ZL_fileIDs_list=ZL_fileIDs_list;
					Constant.ZL_fileNames_list=ZL_fileNames_list;
					Constant.ZL_dirNames_list=ZL_dirNames_list;
					
					Constant.ZL_fileNames_url_list = ZL_fileNames_url_list ;
					
					List<ZiLiaoListBean> demoDatas  = new ArrayList<ZiLiaoListBean>();
					for (int i = 0; i < Constant.ZL_dirNames_list.size() ; i++) {
						ZiLiaoListBean bean = new ZiLiaoListBean( Constant.ZL_dirNames_list.get(i),false);
						demoDatas.add(bean);
					}

					adpAdapter = new ZiLiaoListAdapter(ZiLiaoTypeListActivity.this, demoDatas);
					ziliaotypeListView.setAdapter(adpAdapter);
				}else{
					 // On failure the server's operateDesc text is shown and the list keeps
					 // whatever adapter it had.
					 Toast.makeText(ZiLiaoTypeListActivity.this, String.valueOf(head.get("operateDesc")),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// 获取资料类别文件名
		new NfHttpConsole(this, handlerHttp01).listFlzl(Constant.num);
		
	}

	/**
	 * 监听设置
	 */
	private void setListener() {
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysApplication.getInstance().back();
			}
		});
		
		//点击监听
		ziliaotypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View itemLayout,
					int position, long id) {

				it.setClass(ZiLiaoTypeListActivity.this, ZiLiaoListActivity.class);
				// The position is sent as a string and indexes the tapped row in
				// Constant.ZL_dirNames_list order.
				it.putExtra("position", position+"");
				startActivity(it);
				Animation.startAnimation(
						(Activity) getThisActivityContext(), Animation.TOLEFT);
			}
		});
	}
	
}
