/*
 * Collects the input for a shipping step and opens FyqrActivity with it. init binds the views and
 * loads roles from CallBack.GET_JS into the spinner, preselecting the role name stored in
 * SharedPreferences. It also attaches a watcher to et_shf. initScan configures the hardware
 * scanner, whose broadcast result fills et_shf; its receiver is registered in onResume and removed
 * in onPause. The date row opens a DatePickerDialog that writes tv_rq. OK runs postData, which
 * checks the spinner, the date and et_shf, calls CallBack.GET_FHQR and, on code 1, passes the
 * values on as Intent extras.
 */
package com.syvonia.pdadevice.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.bean.Pair;
import com.syvonia.pdadevice.bean.ResultBean;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_role;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.ScannerInterface;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

/**
 * Implementing OnClickListener lets one onClick switch handle all five clickable views registered
 * in init.
 */
public class FyActivity extends Activity implements View.OnClickListener {
	
	private ImageView iv_back,sm_img;
	private EditText et_shf;
	private Spinner sp_js;
	private Button ok_btn,cancel_btn;
	private TextView tv_title,tv_rq;
	private ActivityManager activityManager;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Overwritten by both the role request and the confirm request, so it holds whichever response
	 * arrived last.
	 */
	private ResultBean resultBean;
	private String roleName;
	private RelativeLayout rl_rq;
	
	/**
	 * Seeded with today's date in onClick before the picker opens, then replaced by the date the
	 * user picks.
	 */
	private int mYear;  
    private int mMonth;  
    private int mDay;  
    
    /**
     * Built as a field with this activity, before onCreate runs. The scanner is only opened later,
     * in initScan.
     */
    ScannerInterface Controll = new ScannerInterface(this);
    BroadcastReceiver scanReceiver;
    IntentFilter intentFilter;
    private DatePickerDialog.OnDateSetListener rqListener =   
            new DatePickerDialog.OnDateSetListener() {  
     
            @Override  
             public void onDateSet(DatePicker view, int year,   
                                   int monthOfYear, int dayOfMonth) {  
                mYear = year;  
                mMonth = monthOfYear;  
                mDay = dayOfMonth;  
                // monthOfYear is zero-based, so it is shifted by one. For example, 0 is shown as
                // 1. Month and day are not zero-padded, and the text ends with a space. postData
                // only checks that this text is non-empty and forwards it unchanged as the "rq"
                // extra.
                tv_rq.setText(new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")  
                .append(mDay).append(" ")); 
                
            }  
        };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fy);
		activityManager = ActivityManager.getInstance();
		activityManager.addActivity(this);
		context=this;
		init();
		initScan();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard for touches that no child view consumed.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_shf.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	private void init() {
		sp_js = findViewById(R.id.sp_js);
		et_shf = findViewById(R.id.et_shf);
		tv_rq = findViewById(R.id.tv_rq);
		iv_back = findViewById(R.id.iv_back);
		sm_img = findViewById(R.id.sm_img);
		ok_btn = findViewById(R.id.ok_btn);
		cancel_btn = findViewById(R.id.cancel_btn);
		tv_title = findViewById(R.id.tv_title);
		rl_rq = findViewById(R.id.rl_rq);
		ok_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		rl_rq.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		sm_img.setOnClickListener(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_title.setText("发运");
		et_shf.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// Falls back to "" when no role name has been stored, and in that case the preselection
		// below is skipped.
		roleName = SharedPreferencesUtil.getStringData(context, "roleName","");
		// With no network the roles never load. The spinner then stays empty, and postData stops
		// at its null-selection check.
		if(NetWorkUtil.hasNetWork(context)==0){
			ToastUtils.showShort("网络暂时无法连接");
		}else{
			OkHttpUtils
			.get()
			.url(CallBack.GET_JS)
			.build()
			.execute(new StringCallback(){
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.e("test", "onError: ========="+ e.getMessage()+"========="+ e.getStackTrace());
					ToastUtils.showShort("角色加载失败!!请检查服务器连接!");
				}
				@Override
				public void onResponse(String response, int id) {
					ResultBeanData resultBeanData =GsonUtil.jsonToBean(response, ResultBeanData.class);
					if(resultBeanData.getCode()==1){
						resultBean = resultBeanData.getResult();
						List<T_role>  t_roles = resultBean.getT_roles();
						List<Pair> pairs = new ArrayList<Pair>();
						// Each T_role becomes a Pair whose key is the roleId as a string and whose
						// value is the roleName. postData later sends that key as fromloc.
						for (T_role t_role : t_roles) {
							Pair pair = new Pair();
							pair.setKey(String.valueOf(t_role.getRoleId()));
							pair.setValue(t_role.getRoleName());
							pairs.add(pair);
						}
						Pair[] pairsArray = pairs.toArray(new Pair[pairs.size()]); 
				    	ArrayAdapter<Pair> adapter=new ArrayAdapter<Pair>(FyActivity.this, android.R.layout.simple_spinner_dropdown_item, pairsArray);
						sp_js.setAdapter(adapter);
						// Compares the stored name with each item's toString and selects the first
						// match. If nothing matches, the spinner keeps its default first position.
						if(!TextUtils.isEmpty(roleName)){//不为空
							int count = adapter.getCount();
							for (int i = 0; i < count; i++) {
						        String itemAtPosition = adapter.getItem(i).toString();
						        if(roleName.equals(itemAtPosition)){
						        	sp_js.setSelection(i);
						        	break;
						        }
						    }
						}
					}else{
						ToastUtils.showShort(resultBeanData.getMsg());
					}
				}
			});
		}
		et_shf.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					for (int i = 0; i < s.length(); i++) {
						int charAt = s.charAt(i);
						// This range is the Unicode CJK Unified Ideographs block, U+4E00 to
						// U+9FFF. Deleting from the Editable re-enters this watcher, which then
						// rescans the remaining text.
						if(charAt >=0x4e00 && charAt<=0x9fff){//中文
							s.delete(i,i+1);
						}
					}
				}
			}
		});
		NetWorkUtil.setEditTextInhibitInputSpaChat(et_shf);
	}
	
	private void initScan() {
        // The scanner is opened before any of the settings below are applied.
        Controll.open();
        Controll.setOutputMode(1);  //广播模式
        Controll.enablePlayBeep(true);//开启蜂鸣
        Controll.enableFailurePlayBeep(true);//开启扫描失败蜂鸣
        Controll.enablePlayVibrate(true);// 开启震动
        Controll.timeOutSet(5);//配置扫描时间
        Controll.intervalSet(0);//配置连续扫描时间间隔
        Controll.lightSet(true);//开启照射灯
        Controll.SetErrorBroadCast(true);//广播模式下 补广播触发动作
        // Scan results arrive as this broadcast action. The receiver only listens between onResume
        // and onPause.
        intentFilter = new IntentFilter("android.intent.action.SCANRESULT");
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive (Context context, Intent intent){
                String scanResult = intent.getStringExtra("value");
                // setText also fires the TextWatcher, so scanned text goes through the same
                // character removal as typed text.
                et_shf.setText(scanResult);  //扫描结果显示在输入框
                Controll.scan_stop();//停止单次扫描
            }
        };

    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			postData();
			break;
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.sm_img:
			// Starts a scan. The result arrives asynchronously through scanReceiver, not as a
			// return value.
			Controll.scan_start();
			break;
		case R.id.rl_rq:
			// Opens the picker on today's date each time, instead of on the date picked before.
			Calendar ca = Calendar.getInstance();  
            mYear = ca.get(Calendar.YEAR);  
            mMonth = ca.get(Calendar.MONTH);   
            mDay = ca.get(Calendar.DAY_OF_MONTH);  
         
            // 绑定监听器  
            new DatePickerDialog(this, rqListener, mYear, mMonth, mDay).show();   
            break;
		default:
			break;
		}
	}

	public void postData() {
		Pair p;
		String rq;
		String shr;
		if(NetWorkUtil.hasNetWork(context)==0){
			ToastUtils.showShort("网络暂时无法连接");
		}else{
			p = (Pair) sp_js.getSelectedItem();
			// The selection is null when the role list failed to load or was empty.
			if(p == null){
				ToastUtils.showShort("网络连接失败，无法获取发货方!");
				return;
			}
			shr = et_shf.getText().toString();
			rq = tv_rq.getText().toString();
			// The date is checked before the receiver field, so when both are blank only the date
			// toast appears.
			if(TextUtils.isEmpty(rq)){
				ToastUtils.showShort("请完善日期输入框!");
				return;
			}
			if(TextUtils.isEmpty(shr)){
				ToastUtils.showShort("请完善收货方输入框!");
				return;
			}
			progressDialog = ProgressDialog.show(context, null, "正在提交", true,true);
			OkHttpUtils
			.get()
			.url(CallBack.GET_FHQR)
			.addParams("store",shr)//收货方
			.addParams("fromloc",p.key)//发货仓库
			.addParams("fyzt", "1")//发运状态
			.build()
			.execute(new StringCallback(){
				@Override
				public void onError(Call call, Exception e, int id) {
					progressDialog.dismiss();
					Log.e("test", "onError: =========" + e.getMessage()+"=========" + e.getStackTrace());
					ToastUtils.showShort("查询失败!请检查服务器连接!");
				}
				@Override
				public void onResponse(String response, int id) {
					progressDialog.dismiss();
					ResultBeanData resultBeanData =GsonUtil.jsonToBean(response, ResultBeanData.class);
					if(resultBeanData.getCode()==1){//成功
						resultBean = resultBeanData.getResult();
						resultBean.getT_pdaCmxCheckBox();
						// The spinner key and label, the et_shf text and the date text become
						// extras for FyqrActivity. This activity stays underneath it.
						String fhfId = p.key;
						String fhfMc = p.value;
						Intent intent = new Intent(FyActivity.this,FyqrActivity.class);
						intent.putExtra("shf",shr);
						intent.putExtra("fhfId", fhfId);
						intent.putExtra("fhfMc",fhfMc);
						intent.putExtra("rq",rq);
						startActivity(intent);
					}else{
						ToastUtils.showShort(resultBeanData.getMsg());
					}
				}
			});
		}
	}
	
	@Override  
    protected void onResume(){       
        super.onResume();          
        // Registration is paired with the unregister call in onPause, so the receiver is only
        // active while this screen is in the foreground.
        registerReceiver(scanReceiver, intentFilter);  //注册广播接收者
    }

    @Override
    protected void  onPause(){
        super.onPause();
        unregisterReceiver(scanReceiver);  //取消注册
    }

    @Override
    protected void onDestroy() {
        // The scanner is released before super.onDestroy. The receiver has already been
        // unregistered in onPause.
        scanReceiver = null;
        intentFilter = null;
        Controll.close();  //释放扫描服务
        super.onDestroy();
    }

}
