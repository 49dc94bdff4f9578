/*
 * Shows one folder of documents, chosen by the "position" extra, as rows that each have a name, a
 * checkbox and a download-or-open button, and deletes the selected files through a server call.
 * init() reads the folder's names, IDs and URLs from the shared Constant lists at that index and
 * works out the local storage folder from the first URL. It then builds the rows through
 * setTableBody, and setListener wires up selection, select-all and delete. Each row's button
 * depends on checkdownload(), which looks in the local folder for the URL's last segment. After a
 * successful delete the lists are trimmed and the rows are rebuilt, so setListener must run again
 * to rebind them.
 */
package com.mitetia.mobile.gdds.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.constants.Constant;
import com.mitetia.mobile.gdds.http.NfHttpConsole;
import com.mitetia.mobile.gdds.util.DownloadManager;
import com.mitetia.mobile.gdds.util.GetMIMEType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiLiaoListActivity extends BaseActivity {
	private ZiLiaoListAdapter adpAdapter;
	private Handler handlerHttp01;
	// 获得屏幕宽度
	private int width;
	// 获取头标题栏资料名称
	private Intent it;
	/**
	 * Header text, shown as the folder name followed by its current file count.
	 */
	private TextView top02_imageview01;
	// 左上角返回按钮
	private ImageView imageback;
	// 按钮
	private Button btnDelete;
	private Button btnSelectAll;
	// 资料名称显示控件
	private TextView nameView;
	// 下载按钮
	private ImageView xiazaiimage;
	/**
	 * Holds the checkbox of the row most recently built; download() and fileFilter read its tag to
	 * learn which row they are handling.
	 */
	private CheckBox xuanze;
	// 资料下载位置
	private String savePath;
	/**
	 * typePath, realPath and savePath together form the local folder as savePath + typePath +
	 * realPath, for example ".../a" + "/b" + "/c/".
	 */
	private String typePath;
	private String realPath;
	private String filename;
	private String position;
	/**
	 * Index into the Constant folder lists; it picks this screen's names, IDs, URLs and title.
	 */
	private int index;
	// 删除资料名称集合
	private List<String> list_Name_new = new ArrayList<String>();
	// 删除资料ID集合
	private List<String> list_ID_new = new ArrayList<String>();
	// 删除后保留的下载地址
	private List<String> list_url_new = new ArrayList<String>();
	// 存放checkbox选中的值，默认值为false，表示未选中
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	// list_Name 该列表组件包含的所有文件名称
	public List<String> list_Name;
	// list_Name ID 该列表组件包含的所有文件ID
	private List<String> list_ID;
	// list_url 该列表组件包含的所有文件下载的URL地址
	private List<String> list_url;
	// 存放所有checkIndex下标
	private Integer checkIndex;
	// 用于存放所有的checkbox
	private List<CheckBox> checkBox = new ArrayList<CheckBox>();
	// 用于存放所有的文件名称
	private List<TextView> ziliaoname = new ArrayList<TextView>();

	@Override
	protected Context getThisActivityContext() {
		return this;
	}

	@Override
	protected String getThisActivityLayoutName() {
		return "ziliaolist_activity";
	}

	@Override
	protected void init() {

		super.initBottom();

		Display display = this.getWindowManager().getDefaultDisplay();
		// Screen width in pixels; 480 or less selects the compact row layout.
		width = display.getWidth();

		position = getIntent().getStringExtra("position");
		// getStringExtra gives null when the extra is absent, and parseInt then throws
		// NumberFormatException.
		index = Integer.parseInt(position);

		// 左上角返回按钮
		imageback = (ImageView) findViewById(R.id.imageback);

		// 获取该列表内所包含的资料名称
		list_Name = Constant.ZL_fileNames_list.get(index);
		// 获取该列表内所包含的资料名称ID
		list_ID = Constant.ZL_fileIDs_list.get(index);

		top02_imageview01 = (TextView) findViewById(R.id.top02_imageview01);
		top02_imageview01
				.setText(Constant.ZL_dirNames_list.get(index) + "（"
						+ list_Name.size() + "）");

		// 初始化资料下载URL地址
		Constant.list_url = Constant.ZL_fileNames_url_list.get(index);

		// 从第一个下载URL中解析出本地存放目录
		String data = Constant.list_url.get(0);
		int begin = data.lastIndexOf("/");
		data = data.substring(0, begin);
		begin = data.lastIndexOf("/");
		realPath = "/" + data.substring(begin + 1) + "/";
		data = data.substring(0, begin);
		begin = data.lastIndexOf("/");
		typePath = "/" + data.substring(begin + 1);
		data = data.substring(0, begin);
		begin = data.lastIndexOf("/");
		savePath = Environment.getExternalStorageDirectory().toString() + "/"
				+ data.substring(begin + 1);
		System.out.println("---savePath--- : " + savePath);
		System.out.println("---typePath--- : " + typePath);
		System.out.println("---realPath--- : " + realPath);

		// 加载所有的资料文件名称并显示LinearLayout布局中
		LinearLayout ziliaonameList = (LinearLayout) findViewById(R.id.ziliaonameList);

		for (int i = 0; i < list_Name.size(); i++) {
			String filename = list_Name.get(i);
			View sonView;
			if (width <= 480) {
				sonView = getLayoutInflater().inflate(
						R.layout.ziliao_list2_items2, null);
			} else {
				sonView = getLayoutInflater().inflate(
						R.layout.ziliao_list2_items, null);
			}
			ziliaonameList.addView(sonView);
			// The row index i equals the list position, and every later lookup by tag relies on
			// that match.
			setTableBody(sonView, filename, i);
		}
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		// 设置监听事件
		setListener();

	}

	private void setListener() {

		// 返回主页面事件
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SysApplication.getInstance().back();
			}

		});
		
		//当点击checkbox时事件
		isCheckMap = new HashMap<Integer, Boolean>();
		// Rebuilds the selection map with every row set to false, so calling this again after a
		// rebuild drops earlier selections.
		for (int i = 0; i < checkBox.size(); i++) {
			checkIndex = i;
			isCheckMap.put(checkIndex, false);
			// The listener reads the row index from the tag because the anonymous class cannot
			// capture the changing loop variable.
			checkBox.get(i).setTag(checkIndex);
			checkBox.get(i).setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							isCheckMap.put(Integer.parseInt(buttonView.getTag()
									.toString()), isChecked);
							System.out.println("---isCheckMap--- : "
									+ String.valueOf(isCheckMap));
						}
					});
		}
		
		//当点击文件名称时, 相应checkbox也跟着触发
		for (int i = 0; i < ziliaoname.size(); i++) {
			checkIndex = i;
			ziliaoname.get(i).setTag(checkIndex);
			ziliaoname.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = Integer.parseInt(v.getTag().toString());
					// performClick toggles the checkbox, which fires onCheckedChanged and updates
					// isCheckMap.
					checkBox.get(tag).performClick();
				}
			});
		}
		
		//点击删除事件
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constant.ZL_fileid = "";
				list_Name_new.clear();
				list_ID_new.clear();
				list_url_new.clear();
				// The map holds one entry per row, so its size equals the row count. Checked IDs
				// are joined with a trailing comma, so IDs 7 and 9 give "7,9,". Unchecked entries
				// are copied to the _new lists that the success handler keeps.
				for (int i = 0; i < isCheckMap.size(); i++) {
					if (isCheckMap.get(i) != null && isCheckMap.get(i)) {
						System.out.println("----i---- : " + i);
						Constant.ZL_fileid += list_ID.get(i) + ",";
					} else {
						list_Name_new.add(list_Name.get(i));
						list_ID_new.add(list_ID.get(i));
						list_url_new.add(Constant.list_url.get(i));
					}
				}
				System.out.println("---Constant.ZL_fileid01--- : "
						+ Constant.ZL_fileid);
				// An empty string means no row was checked, so no confirmation dialog opens.
				if ("".equals(Constant.ZL_fileid)) {
					
					Toast.makeText(ZiLiaoListActivity.this,
							"未选择删除的文件!", Toast.LENGTH_SHORT).show();
				} else {
					
					showCustomMessage("删除文件!", "");
				}
			}
		});
		
		//点击全选事件
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("---isCheckMap--- : "
						+ String.valueOf(isCheckMap));
				// The button label records the current mode. setChecked also fires each row
				// listener, which writes the same value into the map.
				if (btnSelectAll.getText().toString().trim().equals("全选")) {
					for (int i = 0; i < list_Name.size(); i++) {
						isCheckMap.put(i, true);
						checkBox.get(i).setChecked(true);
					}
					btnSelectAll.setText("全不选");
				} else {
					for (int i = 0; i < list_Name.size(); i++) {
						isCheckMap.put(i, false);
						checkBox.get(i).setChecked(false);
					}
					btnSelectAll.setText("全选");
				}
			}
		});

	}

	/**
	 * Adds the name view and checkbox at list position index and tags the checkbox with that
	 * index. xuanze must be set before download(), because download() and the filter read its tag.
	 */
	public void setTableBody(View v, String filename, int index) {
		// 设置资料名称
		nameView = (TextView) v.findViewById(R.id.ziliaoname);
		ziliaoname.add(nameView);
		// 设置按钮
		xuanze = (CheckBox) v.findViewById(R.id.xuznzecheckbox);
		// 设置下载按钮
		xiazaiimage = (ImageView) v.findViewById(R.id.xiazaiimage);
		xiazaiimage.setTag("xiazai" + index);

		// 设置外观
		nameView.setText(filename);

		xuanze.setTag(index);
		checkBox.add(xuanze);

		// 触发下载方法
		download();
	}

	/**
	 * 下载资料数据
	 */
	private void download() {
		// 判断该文件是否已经下载
		if (this.checkdownload()) {
			// The file is already on the device, so the button opens it instead of downloading it.
			xiazaiimage
					.setBackgroundResource(R.drawable.ziliaolist_activity_items_button02);
			xiazaiimage
					.setOnClickListener(new View.OnClickListener() {
						// The row index is read once, when the listener is created, so each
						// listener keeps its own row even after xuanze moves on.
						int index = Integer
								.parseInt(xuanze.getTag().toString());

						public void onClick(View v) {
							// 判断SDCard是否存在
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// 获取文件的URL,并且从URL中解析处文件名称

								String url = Constant.list_url.get(index);

								int begin = url.lastIndexOf("/");
								String filename = url.substring(begin + 1);
								// This is the same local path that checkdownload() searched:
								// folder + URL last segment.
								File path = new File(savePath + typePath
										+ realPath + filename);
								// The file is checked again on click because storage can change
								// after the row was built.
								if (!path.exists()) {
									Toast.makeText(ZiLiaoListActivity.this,
											"在您的手机找不到资料！",
											Toast.LENGTH_SHORT).show();
								} else {
									// 打开SD卡中的文件
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// FLAG_ACTIVITY_NEW_TASK lets the viewer app start in its own
									// task.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									Uri uri = Uri.fromFile(path);
									// The MIME type chosen by GetMIMEType decides which installed
									// app is offered to open the file.
									String type = GetMIMEType
											.getMIMEType(path);
									System.out
											.println("---file type-- : "
													+ type);

									intent.setDataAndType(uri, type);
									Toast.makeText(ZiLiaoListActivity.this,
											"正在打开文件，请稍等...",
											Toast.LENGTH_LONG).show();
									startActivity(intent);

								}

							} else {
								Toast.makeText(ZiLiaoListActivity.this,
										"您手机存储卡不能正常使用 ！",
										Toast.LENGTH_SHORT).show();
							}

						}
					});
		} else {
			// The file is not on the device yet, so the button offers a download.
			xiazaiimage
					.setBackgroundResource(R.drawable.ziliaolist_activity_items_button01);
			xiazaiimage
					.setOnClickListener(new View.OnClickListener() {
						int index = Integer
								.parseInt(xuanze.getTag().toString());
						// A separate DownloadManager is built for each row when its listener is
						// created, given the row index and the target folder; a click only shows
						// its dialog.
						DownloadManager manager = new DownloadManager(
								ZiLiaoListActivity.this, index, savePath
										+ typePath + realPath);

						public void onClick(View v) {
							System.out.println("---Constant.list_url--- : "
									+ Constant.list_url.get(index));
							
							manager.showCustomMessage("下载资料!",
									"");
						}
					});
		}
	}

	/**
	 * Creates the three folder levels one at a time, in order, because mkdir makes only the last
	 * level. Returns true when the filter matches a file. When storage is not mounted it shows a
	 * toast and returns false, so that row gets the download button.
	 */
	private boolean checkdownload() {
		boolean action = false;
		// 判断SDCard是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = new File(savePath);
			// 如果目录中不存在，创建这个目录
			if (!path.exists()) {
				path.mkdir();
			}
			// 如果目录中不存在，创建这个目录
			path = new File(savePath + typePath);
			if (!path.exists()) {
				path.mkdir();
			}
			// 如果目录中不存在，创建这个目录
			path = new File(savePath + typePath + realPath);
			if (!path.exists()) {
				path.mkdir();
			}
			// listFiles returns null when the folder cannot be read; null is treated the same as
			// no match.
			File[] files = path.listFiles(new fileFilter());
			if (files != null && files.length > 0) {
				action = true;
			}
		} else {
			Toast.makeText(ZiLiaoListActivity.this, "您手机存储卡不能正常使用 ！",
					Toast.LENGTH_SHORT).show();
		}
		return action;
	}

	/**
	 * Matches a directory entry against the last URL segment of the row in xuanze. As a side
	 * effect, accept also stores that segment in the filename field.
	 */
	class fileFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			// This relies on xuanze being the row that checkdownload() is examining. A file counts
			// as downloaded if a name in the folder is the URL's last segment.
			int index = Integer.parseInt(xuanze.getTag().toString());
			String url = Constant.list_url.get(index);
			int begin = url.lastIndexOf("/");
			filename = url.substring(begin + 1);
			return name.equals(filename);
		}
	}

	private void showCustomMessage(String pTitle, String pMsg) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ok_cancel_view03);

		TextView title = ((TextView) (dialog
				.findViewById(R.id.dialog_title)));
		title.setText(pTitle);

		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button okButton = (Button) dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("---Constant.ZL_fileid02--- : "
						+ Constant.ZL_fileid);
				// Removes the trailing comma, so "7,9," becomes "7,9". This needs a non-empty
				// ZL_fileid, which the delete handler checks before it opens this dialog.
				String str = Constant.ZL_fileid.substring(0,
						Constant.ZL_fileid.length() - 1);
				System.out.println("---str--- : " + str);

				// Expects msg.obj to be a map whose "head" entry is a map holding operateFlag and
				// operateDesc.
				handlerHttp01 = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						@SuppressWarnings("unchecked")
						Map<String, Object> responses = (Map<String, Object>) msg.obj;
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) responses
								.get("head");
						// Boolean.valueOf is true only for the text "true" (in any case); a
						// missing flag becomes "null" and counts as failure.
						if (Boolean.valueOf(String.valueOf(map
								.get("operateFlag")))) {
							Toast.makeText(ZiLiaoListActivity.this,
									"删除文件成功!", Toast.LENGTH_SHORT).show();
							// 删除后更新资料文件名称
							System.out.println("----list_Name_new---- : "
									+ String.valueOf(list_Name_new));
							System.out.println("----list_ID_new---- : "
									+ String.valueOf(list_ID_new));

							// retainAll keeps every element that equals one of the kept entries,
							// so the three lists shrink to the unchecked rows.
							list_Name.retainAll(list_Name_new);
							list_Name_new.clear();
							list_ID.retainAll(list_ID_new);
							list_ID_new.clear();
							Constant.list_url.retainAll(list_url_new);
							list_url_new.clear();
							System.out.println("----list_Name---- : "
									+ list_Name);
							System.out.println("----list_ID---- : "
									+ String.valueOf(list_ID));
							top02_imageview01.setText(Constant.ZL_dirNames_list
									.get(index) + "（" + list_Name.size() + "）");
							// The row lists are cleared so the rebuilt rows take indices from 0
							// again, matching the trimmed lists.
							checkBox.clear();
							ziliaoname.clear();
							LinearLayout ziliaonameList = (LinearLayout) findViewById(R.id.ziliaonameList);
							ziliaonameList.removeAllViews();
							for (int i = 0; i < list_Name.size(); i++) {
								String filename = list_Name.get(i);
								View sonView;
								if (width <= 480) {
									sonView = getLayoutInflater().inflate(
											R.layout.ziliao_list2_items2, null);
								} else {
									sonView = getLayoutInflater().inflate(
											R.layout.ziliao_list2_items, null);
								}
								ziliaonameList.addView(sonView);
								setTableBody(sonView, filename, i);
							}
							// 设置监听事件
							setListener();

						} else {
							Toast.makeText(ZiLiaoListActivity.this,
									String.valueOf(map.get("operateDesc")),
									Toast.LENGTH_SHORT).show();
						}
					}
				};
				// 调用处理方法
				new NfHttpConsole(ZiLiaoListActivity.this, handlerHttp01)
						.deleteFlzl(str);
				// The ID string is cleared as soon as the request is sent; the response handler
				// does not read it.
				Constant.ZL_fileid = "";
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
