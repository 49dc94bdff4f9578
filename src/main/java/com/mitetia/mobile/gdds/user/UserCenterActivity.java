/*
 * Runs the user centre screen. init binds eight image buttons, collects the six category buttons
 * into imagebuttons and calls setListener. The avatar button opens GeRenXinXiActivity directly.
 * The upload button and every category button first require UserDetails.nsrVo and otherwise show a
 * toast. Category buttons share one Intent, filled with a category id from
 * Constant.ZL_list_DaLeiID and a label before ZiLiaoTypeListActivity opens, and each launch is
 * followed by the left slide animation.
 */
package com.mitetia.mobile.gdds.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.constants.Animation;
import com.mitetia.mobile.gdds.constants.Constant;
import com.mitetia.mobile.gdds.vo.UserDetails;

import java.util.Arrays;
import java.util.List;

/**
 * User center page.
 */
public class UserCenterActivity extends BaseActivity {

	private List<ImageButton> imagebuttons;
	/**
	 * One Intent is reused for every category launch. Each launch sets the class and overwrites
	 * both the "num" and "type" extras, so no value from an earlier tap is carried over.
	 */
	private Intent it;
	private ImageButton top02_imagebutton, top03_imagebutton,
			page04_top04_button01, page04_top04_button02,
			page04_top04_button03, page04_top05_button01,
			page04_top05_button02, page04_top05_button03;
	private ImageView top02_imageview04;
	private TextView top02_textview01, top02_textview02, top02_textview03;
	private String activityname = "UserCenterActivity";
	private int[] imageArray = { R.drawable.usercenter_activity_top04_button01,
			R.drawable.usercenter_activity_top04_button02,
			R.drawable.usercenter_activity_top04_button03,
			R.drawable.usercenter_activity_top05_button01,
			R.drawable.usercenter_activity_top05_button02,
			R.drawable.usercenter_activity_top05_button03 },

	imageArray2 = {
			R.drawable.usercenter_activity_top04_button01_press,
			R.drawable.usercenter_activity_top04_button02_press,
			R.drawable.usercenter_activity_top04_button03_press,
			R.drawable.usercenter_activity_top05_button01_press,
			R.drawable.usercenter_activity_top05_button02_press,
			R.drawable.usercenter_activity_top05_button03_press };

	@Override
	protected String getThisActivityLayoutName() {
		return "usercenter_activity";
	}
	@Override
	protected Context getThisActivityContext() {
		return this;
	}
	@Override
	protected void init() {
		super.initBottom();
		top02_imagebutton = (ImageButton) findViewById(R.id.top02_imagebutton);
		top03_imagebutton = (ImageButton) findViewById(R.id.top03_imagebutton);
		page04_top04_button01 = (ImageButton) findViewById(R.id.top04_button01);
		page04_top04_button02 = (ImageButton) findViewById(R.id.top04_button02);
		page04_top04_button03 = (ImageButton) findViewById(R.id.top04_button03);
		page04_top05_button01 = (ImageButton) findViewById(R.id.top05_button01);
		page04_top05_button02 = (ImageButton) findViewById(R.id.top05_button02);
		page04_top05_button03 = (ImageButton) findViewById(R.id.top05_button03);
		// This order only matters for attaching listeners; the click handler picks the category by
		// view id, not by list position.
		imagebuttons = Arrays.asList(page04_top04_button01,
				page04_top04_button02, page04_top04_button03,
				page04_top05_button01, page04_top05_button02,
				page04_top05_button03);
		setListener();
	}

	// 设置监听
	private void setListener() {

		// 头像监听
		top02_imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserCenterActivity.this,
						GeRenXinXiActivity.class));
				// The slide animation runs right after startActivity so that it applies to this
				// transition.
				Animation.startAnimation(UserCenterActivity.this, Animation.TOLEFT);
			}
		});

		// 资料上传监听
		top03_imagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// nsrVo is checked on each click rather than at init, so a binding made on another
				// screen takes effect on return without recreating this activity.
				if(UserDetails.nsrVo == null){
					Toast.makeText(UserCenterActivity.this, "请先进入管理个人信息进行企业绑定!", Toast.LENGTH_SHORT).show();
				}else{
					startActivity(new Intent(UserCenterActivity.this,
							ZiLiaoShangChanActivity.class));
					Animation.startAnimation(
							(Activity) getThisActivityContext(), Animation.TOLEFT);
				}
			}
		});

		// 资料类型监听
		it = new Intent();
		// Each button gets its own listener instance, but all of them run the same code and branch
		// on v.getId().
		for (int i = 0; i < imagebuttons.size(); i++) {
			imagebuttons.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(UserDetails.nsrVo == null){
						Toast.makeText(UserCenterActivity.this, "请先进入管理个人信息进行企业绑定!", Toast.LENGTH_SHORT).show();
					}else{
					// The buttons map to indexes 0 to 5 of Constant.ZL_list_DaLeiID, so that list
					// needs at least six entries. For example, top05_button02 sends the id at
					// index 4 as "num" along with its label as "type".
					switch (v.getId()) {
					case R.id.top04_button01:
						it.setClass(UserCenterActivity.this,
								ZiLiaoTypeListActivity.class);
						it.putExtra("num", Constant.ZL_list_DaLeiID.get(0));
						it.putExtra("type", "证照类");
						startActivity(it);
						Animation.startAnimation(
								(Activity) getThisActivityContext(), Animation.TOLEFT);
						break;
					case R.id.top04_button02:
						it.setClass(UserCenterActivity.this,
								ZiLiaoTypeListActivity.class);
						it.putExtra("num", Constant.ZL_list_DaLeiID.get(1));
						it.putExtra("type", "身份证明类");
						startActivity(it);
						Animation.startAnimation(
								(Activity) getThisActivityContext(), Animation.TOLEFT);
						break;
					case R.id.top04_button03:
						it.setClass(UserCenterActivity.this,
								ZiLiaoTypeListActivity.class);
						it.putExtra("num", Constant.ZL_list_DaLeiID.get(2));
						it.putExtra("type", "合同类");
						startActivity(it);
						Animation.startAnimation(
								(Activity) getThisActivityContext(), Animation.TOLEFT);
						break;
					case R.id.top05_button01:
						it.setClass(UserCenterActivity.this,
								ZiLiaoTypeListActivity.class);
						it.putExtra("num", Constant.ZL_list_DaLeiID.get(3));
						it.putExtra("type", "第三方证明材料");
						startActivity(it);
						Animation.startAnimation(
								(Activity) getThisActivityContext(), Animation.TOLEFT);
						break;
					case R.id.top05_button02:
						it.setClass(UserCenterActivity.this,
								ZiLiaoTypeListActivity.class);
						it.putExtra("num", Constant.ZL_list_DaLeiID.get(4));
						it.putExtra("type", "其它类");
						startActivity(it);
						Animation.startAnimation(
								(Activity) getThisActivityContext(), Animation.TOLEFT);
						break;
					case R.id.top05_button03:
						it.setClass(UserCenterActivity.this,
								ZiLiaoTypeListActivity.class);
						it.putExtra("num", Constant.ZL_list_DaLeiID.get(5));
						it.putExtra("type", "全部");
						startActivity(it);
						Animation.startAnimation(
								(Activity) getThisActivityContext(), Animation.TOLEFT);
						break;
					// Not reached by the six buttons here, since each of their ids has its own
					// case.
					default:
						break;
					}
					}
				}
			});
		}

	}


}
