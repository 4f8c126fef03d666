/*
 * Shows a shipment confirmation screen for one fhfId and shf pair and sends the shipment once the
 * server's counts allow it. Intent extras and the stored user fill the labels. A GET_CKQR query
 * runs at once, and postData2 repeats it every five seconds. Each query stores qtyCheck,
 * qtyUncheck and hjxs in fields and hands display strings to the handler, which writes them to the
 * labels on the main thread. The ok button asks for confirmation, then postDatafy checks those
 * fields and labels and, if all pass, stops polling and calls GET_KSFY.
 */
package com.syvonia.pdadevice.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.syvonia.pdadevice.R;
import com.syvonia.pdadevice.config.CallBack;
import com.syvonia.pdadevice.bean.ResultBean;
import com.syvonia.pdadevice.bean.ResultBeanData;
import com.syvonia.pdadevice.bean.T_pdaCmxCheckBox;
import com.syvonia.pdadevice.utils.ActivityManager;
import com.syvonia.pdadevice.utils.GsonUtil;
import com.syvonia.pdadevice.utils.NetWorkUtil;
import com.syvonia.pdadevice.utils.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Handles its own clicks for the back icon, the cancel button and the ok button.
 */
public class FyqrActivity extends Activity implements View.OnClickListener {
    private TextView tv_rq, tv_fhf, tv_shf, tv_fhsl, tv_hjxs, tv_fyr, tv_title;
    private ImageView iv_back;
    /**
     * rq, shf, fhfId and fhfMc come from the starting Intent; userId and userCnName come from
     * shared preferences, with an empty default when absent.
     */
    private String rq, fhfId, shf, fhfMc,userCnName,userId;
    private Button ok_btn, cancel_btn;
    private Context context;
    /**
     * Holds the result of the last successful query; only its T_pdaCmxCheckBox is read.
     */
    private ResultBean resultBean;
    /**
     * Tag on handler messages that carry new counts; handleMessage ignores any other tag.
     */
    private static final int MSG_WHAT = 1;
    private static final int MSG_NULL = 2;
    /**
     * The three counts start at 0, so postDatafy refuses to send until a query has set a non-zero
     * hjxs.
     */
    private int qtyUncheck = 0;
    private int qtyCheck = 0;
    private int hjxs = 0;
    private ActivityManager activityManager;
    /**
     * Replaced by each request that shows a dialog, and dismissed by that request's callback.
     */
    private ProgressDialog progressDialog;
    /**
     * One Timer per screen. It drives postData2 and is cancelled when the shipment is sent or on
     * destroy.
     */
    private final Timer timer = new Timer();
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fyqr);
        // Registering here lets the success dialog in postDatafy finish this screen through
        // activityManager.
        activityManager = ActivityManager.getInstance();
        activityManager.addActivity(this);
        context = this;
        // init must run first: it finds the views and reads the extras that initData writes into
        // them.
        init();
        initData();
    }

    private void init() {
        tv_rq = findViewById(R.id.tv_rq);
        tv_fhf = findViewById(R.id.tv_fhf);
        tv_shf = findViewById(R.id.tv_shf);
        tv_fyr = findViewById(R.id.tv_fyr);
        tv_hjxs = findViewById(R.id.tv_hjxs);
        tv_fhsl = findViewById(R.id.tv_fhsl);
        iv_back = findViewById(R.id.iv_back);
        ok_btn = findViewById(R.id.ok_btn);
        cancel_btn = findViewById(R.id.cancel_btn);
        tv_title = findViewById(R.id.tv_title);
        ok_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("发运确认");
        // Runs on the Timer's own thread, not the main thread; results reach the UI only through
        // the handler.
        task = new TimerTask() {
            @Override
            public void run() {
                postData2();
            }
        };
        // First run after 5000 ms, then every 5000 ms until timer.cancel.
        timer.schedule(task, 5000, 5000); //每隔5秒检测一次
        userId= SharedPreferencesUtil.getStringData(context,"userId","");
        userCnName=SharedPreferencesUtil.getStringData(context,"userCnName","");
        shf=getIntent().getStringExtra("shf");
        fhfId=getIntent().getStringExtra("fhfId");
        fhfMc=getIntent().getStringExtra("fhfMc");
        rq=getIntent().getStringExtra("rq");
        // A return of 0 from hasNetWork means no connection, so only a toast is shown and no query
        // is made.
        if (NetWorkUtil.hasNetWork(context)==0){
            ToastUtils.showShort("网络暂时无法连接");
        }else {
            // With no shf no query is sent, here or in postData2, so the counts stay 0 and
            // postDatafy will refuse to send.
            if (TextUtils.isEmpty(shf)){
                return;
            }
            // Indeterminate and cancelable by the user; both callbacks dismiss it.
            progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            // Asks for the check counts of goods going from fhfId (fromLoc) to shf (toLoc).
            OkHttpUtils.get().url(CallBack.GET_CKQR).addParams("toLoc",shf)
                    .addParams("fromLoc",fhfId).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    progressDialog.dismiss();
                    Log.e("test", "onError: ========="+e.getMessage()+"========="+e.getStackTrace() );
                    ToastUtils.showShort("查询失败!请检查服务器连接!");
                }
                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                    // Only code 1 is treated as success; any other code just shows the server
                    // message.
                    if (resultBeanData.getCode()==1){
                        resultBean=resultBeanData.getResult();
                        if (resultBean!=null){
                            T_pdaCmxCheckBox t_pdaCmxCheckBox = resultBean.getT_pdaCmxCheckBox();
                            if (t_pdaCmxCheckBox !=null){
                                Message message=handler.obtainMessage();
                                Bundle bundle=new Bundle();
                                qtyUncheck = t_pdaCmxCheckBox.getQtyUncheck();
                                qtyCheck = t_pdaCmxCheckBox.getQtyCheck();
                                // The box label is parsed as an integer for the send check, e.g.
                                // "12" gives hjxs 12; the label string itself goes to the display.
                                hjxs=Integer.valueOf(t_pdaCmxCheckBox.getBoxLabel());
                                bundle.putString("qtyUncheck",String.valueOf(t_pdaCmxCheckBox.getQtyUncheck()));
                                bundle.putString("qtyCheck",String.valueOf(t_pdaCmxCheckBox.getQtyCheck()));
                                bundle.putString("hjxs",String.valueOf(t_pdaCmxCheckBox.getBoxLabel()));
                                message.setData(bundle);
                                message.what=MSG_WHAT;
                                handler.sendMessage(message);
                            }
                            // The first query shows the server message on success too, even with
                            // no box data; postData2 stays silent on success.
                            ToastUtils.showShort(resultBeanData.getMsg());
                        }else {
                            ToastUtils.showShort(resultBeanData.getMsg());
                        }
                    }else {
                        ToastUtils.showShort(resultBeanData.getMsg());
                    }
                }
            });
        }


    }

    private void initData() {
        tv_rq.setText(rq);
        tv_fhf.setText(fhfMc);
        tv_shf.setText(shf);
        tv_fyr.setText(userCnName);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==MSG_WHAT){
                Bundle data = msg.getData();
                String zfhs = data.getString("qtyUncheck");
                String yfhs = data.getString("qtyCheck");
                String hjxsl = data.getString("hjxs");
                // Shows checked over unchecked, e.g. qtyCheck 3 and qtyUncheck 5 show "3/5".
                tv_fhsl.setText(yfhs + "/" + zfhs);
                tv_hjxs.setText(hjxsl);
            }

        }
    };

    /**
     * Same query as the one in init, but with no progress dialog and no toast on success, so the
     * repeated background polls do not interrupt the user.
     */
    public void postData2() {
        if (NetWorkUtil.hasNetWork(context)==0){
            ToastUtils.showShort("网络暂时无法连接");
        }else {
            if (TextUtils.isEmpty(shf)){
                return;
            }
            OkHttpUtils.get().url(CallBack.GET_CKQR).addParams("toLoc",shf)
                    .addParams("fromLoc",fhfId).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("test", "onError: ========="+e.getMessage()+"========="+e.getStackTrace() );
                    ToastUtils.showShort("请检查服务器连接!");
                }
                @Override
                public void onResponse(String response, int id) {
                    ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                    if (resultBeanData.getCode()==1){
                        // Checks the result before assigning it, so resultBean keeps its previous
                        // value when the server returns none.
                        if (resultBeanData.getResult()!=null){
                            resultBean=resultBeanData.getResult();
                            T_pdaCmxCheckBox t_pdaCmxCheckBox = resultBean.getT_pdaCmxCheckBox();
                            if (t_pdaCmxCheckBox !=null){
                                Message message=handler.obtainMessage();
                                Bundle bundle=new Bundle();
                                qtyUncheck = t_pdaCmxCheckBox.getQtyUncheck();
                                qtyCheck = t_pdaCmxCheckBox.getQtyCheck();
                                hjxs=Integer.valueOf(t_pdaCmxCheckBox.getBoxLabel());
                                bundle.putString("qtyUncheck",String.valueOf(t_pdaCmxCheckBox.getQtyUncheck()));
                                bundle.putString("qtyCheck",String.valueOf(t_pdaCmxCheckBox.getQtyCheck()));
                                bundle.putString("hjxs",String.valueOf(t_pdaCmxCheckBox.getBoxLabel()));
                                message.setData(bundle);
                                message.what=MSG_WHAT;
                                handler.sendMessage(message);
                            }
                        }
                    }else {
                        ToastUtils.showShort(resultBeanData.getMsg());
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and back share one branch: both just close the screen.
            case R.id.cancel_btn:
            case R.id.iv_back:
                finish();
                break;
            case R.id.ok_btn:
                // Nothing is sent until the user confirms; the negative button has no listener and
                // only closes the dialog.
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher_background)
                        .setMessage("确认发运吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        postDatafy();
                                    }
                                })
                        .setNegativeButton("取消", null).show();
                break;
            default:
                break;
        }
    }

    public void postDatafy(){
        if (NetWorkUtil.hasNetWork(context)==0){
            ToastUtils.showShort("网络暂时无法连接");
        }else {
            // Read from the labels that initData filled, so these are the Intent extras as
            // displayed.
            String fyrq = tv_rq.getText().toString();
            String fyfhf = tv_fhf.getText().toString();
            String fyshf = tv_shf.getText().toString();
            if (TextUtils.isEmpty(fyrq)){
                ToastUtils.showShort("发运日期不能为空!");
                return;
            }
            if (TextUtils.isEmpty(fyfhf)){
                ToastUtils.showShort("发货方不能为空!");
                return;
            }
            if (TextUtils.isEmpty(fyshf)){
                ToastUtils.showShort("收货方不能为空!");
                return;
            }
            if (TextUtils.isEmpty(userId)){
                ToastUtils.showShort("发运人不能为空!");
                return;
            }
            // A zero box total, whether not yet loaded or reported by the server, blocks the send.
            if (hjxs==0){
                ToastUtils.showShort("合计箱数为0不能发运!");
                return;
            }
            // Sending needs equal counts: 3 and 5 are refused, while 5 and 5 pass.
            if (qtyCheck!=qtyUncheck){
                ToastUtils.showShort("该货物还未复核完毕!不能发运!");
                return;
            }
            // Polling stops only once every check has passed, so a late poll cannot change hjxs,
            // qtyCheck or qtyUncheck after the send is built; a refused confirm keeps polling.
            timer.cancel();
            progressDialog = ProgressDialog.show(context, null, "正在提交", true, true);
            // qtycheck is given qtyUncheck, which the check above has just made equal to qtyCheck.
            OkHttpUtils.get().url(CallBack.GET_KSFY).addParams("qtybox",String.valueOf(hjxs))
                    .addParams("qtycheck",String.valueOf(qtyUncheck)).addParams("shipuserid",userId)
                    .addParams("shipDate",fyrq).addParams("toLoc",shf).addParams("fromLoc",fhfId)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed send leaves polling stopped, because a cancelled Timer cannot take
                    // new tasks.
                    progressDialog.dismiss();
                    Log.e("test", "onError: ========="+e.getMessage()+"=========="+e.getStackTrace() );
                    ToastUtils.showShort("发运超时!请检查服务器连接!");
                }
                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    ResultBeanData resultBeanData = GsonUtil.jsonToBean(response, ResultBeanData.class);
                    if (resultBeanData.getCode()==1){
                        AlertDialog dlg = new AlertDialog.Builder(FyqrActivity.this)
                                .setIcon(R.drawable.timg)
                                .setMessage(resultBeanData.getMsg())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closes this screen and FyActivity through
                                        // activityManager, then starts a new FyActivity so the
                                        // flow begins again.
                                        activityManager.finishActivity(FyqrActivity.this);
                                        activityManager.finishActivity(FyActivity.class);
                                        Intent intent=new Intent(FyqrActivity.this,FyActivity.class);
                                        startActivity(intent);
                                    }
                                }).create();
                        dlg.show();
                    }else {
                        ToastUtils.showShort(resultBeanData.getMsg());
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the polling thread when the screen goes away. Calling cancel again after
        // postDatafy already did has no effect.
        timer.cancel();
        // The timer is cancelled before the superclass call, so no poll starts after the screen is
        // torn down.
        super.onDestroy();
    }
}
