/*
 * Runs a diagnostic test from a single screen and shows its results. A click on the start button
 * disables it, sets mTesting and starts a background thread that asks KwpDiagService to request
 * the test, read its results and stop it. On a refused request, the thread reads a status byte to
 * explain the refusal. Every outcome is posted as a Message to the main-thread handler, which
 * fills or clears the text views, shows a status line and re-enables the button. A Timer posts
 * progress ticks while mTesting is true, and the worker hands the protocol stored by
 * SetTestServiceComObj to the service each run.
 */
package com.priralio.edc7runuptestservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priralio.bluetooth.VciInterger;
import com.priralio.diagcom.management.DiagServiceComProtocol;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.Timer;
import java.util.TimerTask;

public class TestingActivity extends BaseActivity implements OnChartValueSelectedListener {
	/**
	 * Null until SetTestServiceComObj stores it; only the worker thread reads it, when a run
	 * starts.
	 */
	DiagServiceComProtocol mComProtocol = null;
	int[] mColors =ColorTemplate.VORDIPLOM_COLORS;
	
	/**
	 * Codes carried in Message.arg1 of MSG_REQUEST_ERROR; the worker picks one from the bits of
	 * the status byte it reads after a refused request.
	 */
	private static final int FLAG_CLUTCH_ERROR	= 0;	// 离合器踩下信号有误
	private static final int FLAG_VS_ERROR		= 1;	// 车速不为0
	private static final int FLAG_BRK_ERROR		= 2;	// 刹车没放
	private static final int FLAG_ACC_ERROR		= 3;	// 加速踏板没放
	private static final int FLAG_ENGS_ERROR	= 4;	// 发动机不是在怠速工况
	private static final int FLAG_CL_ERROR		  = 5;	// 冷却液温度要求
	
	/**
	 * Values for Message.what; every one except MSG_TEST_GOING ends a run by re-enabling the
	 * button and clearing mTesting.
	 */
	private static final int MSG_TEST_OK			= 0;	// 信息：测试完成
	private static final int MSG_REQUEST_ERROR		= 1;	// 错误：请求失败
	private static final int MSG_RESULT_ERROR		= 2;	// 错误：结果失败
	private static final int MSG_STOP_ERROR			= 3;	// 错误：终止失败
	private static final int MSG_TEST_GOING			= 4;	// 信息：测试正在进行中
	private static final int MSG_REFUSE_FLAG_ERROR	= 5;	// 错误：请求状态位失败
	
	
	// text 引用
    private TextView mTxtOneUpTi;
    private TextView mTxtOneUpSt;
    private TextView mTxtOneDwnTi;
    private TextView mTxtOneDwnSt;
    //2
    private TextView mTxtTwoUpTi;
    private TextView mTxtTwoUpSt;
    private TextView mTxtTwoDwnTi;
    private TextView mTxtTwoDwnSt;
    //3
    private TextView mTxtThreeUpTi;
    private TextView mTxtThreeUpSt;
    private TextView mTxtThreeDwnTi;
    private TextView mTxtThreeDwnSt;
    //4
    private TextView mTxtFourUpTi;
    private TextView mTxtFourUpSt;
    private TextView mTxtFourDwnTi;
    private TextView mTxtFourDwnSt;
    //5
    private TextView mTxtFive1DwnTi;
    private TextView mTxtFive2DwnTi;
    private TextView mTxtFive3DwnTi;
    
    private View		mViewError;
    private TextView	mTxtErrorInfo;
    private Button		mBtnStartTest;
    
    private Timer mTimer;
    
    /**
     * Four slots each, filled in place by highPresResult; setValue shows index 0 to 3 in rows One
     * to Four.
     */
    private int[] mUpTi = new int[4];
    private int[] mUpSt = new int[4];
    private int[] mDwnTi = new int[4];
    private int[] mDwnSt = new int[4];
    private int   mFive1DwnTi;
    private int   mFive2DwnTi;
    private int   mFive3DwnTi;
    
    /**
     * Number of dots on the next progress text, cycling 0 to 9.
     */
    private int	mCnt = 0;
    /**
     * Set on click and cleared by each terminal message; the timer task only posts ticks while it
     * is true.
     */
    private boolean mTesting = false;
    
    /**
     * Built during activity construction on the main thread, so handleMessage runs there; it is
     * the only path by which the worker's outcome reaches the views.
     */
    Handler handler=new Handler()
    {
        public void handleMessage(Message msg)
        {
        	// The worker has already written the arrays and the three single values before sending
        	// this, so setValue shows the finished results.
        	if ( msg.what == MSG_TEST_OK ){
        		setValue();
           		mTxtErrorInfo.setText("测试成功，请查看测试结果！");
           		mBtnStartTest.setEnabled(true);
           		mTesting = false;
        	}
        	// On a refusal, arg1 selects the explanation shown.
        	if ( msg.what == MSG_REQUEST_ERROR ) {
        		initValue();
        		if (msg.arg1 == FLAG_CLUTCH_ERROR)
        			mTxtErrorInfo.setText("请求测试失败，离合器状态未激活！");
        		if (msg.arg1 == FLAG_VS_ERROR)
        			mTxtErrorInfo.setText("请求测试失败，车速不为0！");
        		if (msg.arg1 == FLAG_BRK_ERROR)
        			mTxtErrorInfo.setText("请求测试失败，刹车踏板没有释放！");
        		if (msg.arg1 == FLAG_ACC_ERROR)
        			mTxtErrorInfo.setText("请求测试失败，加速踏板没有释放！");
        		if (msg.arg1 == FLAG_ENGS_ERROR)
        			mTxtErrorInfo.setText("请求测试失败，发动机不是处于怠速状态！");
        		if (msg.arg1 == FLAG_CL_ERROR)
        			mTxtErrorInfo.setText("请求测试失败，冷却液温度不满足条件！");
				mBtnStartTest.setEnabled(true);
				mTesting = false;
        	}
        	if ( msg.what == MSG_RESULT_ERROR ) {
        		initValue();
        		mTxtErrorInfo.setText("请求结果失败，确认通信正常！");
				mBtnStartTest.setEnabled(true);
				mTesting = false;
        	}
        	if ( msg.what == MSG_STOP_ERROR ) {
        		initValue();
        		mTxtErrorInfo.setText("终止测试失败，确认通信正常！");
				mBtnStartTest.setEnabled(true);
				mTesting = false;
        	}
        	// Appends mCnt dots, then advances it: the fourth tick shows three dots, and after the
        	// tick with nine dots mCnt wraps back to 0.
        	if ( msg.what == MSG_TEST_GOING ) {
        		String str = "正在测试，请稍候";
        		for ( int i=0; i<mCnt; i++ ) {
        			str = str + ".";
        		}
        		mTxtErrorInfo.setText(str);
        		mCnt++;
        		if ( mCnt >= 10 ) {
        			mCnt = 0;
        		}
        	}
        	if ( msg.what == MSG_REFUSE_FLAG_ERROR ) {
        		initValue();
        		mTxtErrorInfo.setText("请求状态位失败，确认通信正常！");
				mBtnStartTest.setEnabled(true);
				mTesting = false;
        	}
            // Runs for every message, after the branch for its what value.
            super.handleMessage(msg);
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testing);
		
		mTxtOneUpTi = findViewById(R.id.OneUpTi);
		mTxtOneUpSt = findViewById(R.id.OneUpSt);
		mTxtOneDwnTi = findViewById(R.id.OneDwnTi);
		mTxtOneDwnSt = findViewById(R.id.OneDwnSt);
		
		mTxtTwoUpTi = findViewById(R.id.TwoUpTi);
		mTxtTwoUpSt = findViewById(R.id.TwoUpSt);
		mTxtTwoDwnTi = findViewById(R.id.TwoDwnTi);
		mTxtTwoDwnSt = findViewById(R.id.TwoDwnSt);
		
		mTxtThreeUpTi = findViewById(R.id.ThreeUpTi);
		mTxtThreeUpSt = findViewById(R.id.ThreeUpSt);
		mTxtThreeDwnTi = findViewById(R.id.ThreeDwnTi);
		mTxtThreeDwnSt = findViewById(R.id.ThreeDwnSt);
		
		mTxtFourUpTi = findViewById(R.id.FourUpTi);
		mTxtFourUpSt = findViewById(R.id.FourUpSt);
		mTxtFourDwnTi = findViewById(R.id.FourDwnTi);
		mTxtFourDwnSt = findViewById(R.id.FourDwnSt);
		
		mTxtFive1DwnTi = findViewById(R.id.Five1DwnTi);
		mTxtFive2DwnTi = findViewById(R.id.Five2DwnTi);
		mTxtFive3DwnTi = findViewById(R.id.Five3DwnTi);
		
		mViewError = findViewById(R.id.view_test_dll_error_info);
		mTxtErrorInfo = findViewById(R.id.view_test_dll_error_txt);
		mBtnStartTest = findViewById(R.id.btn_test_dll_start_test);
		mBtnStartTest.setOnClickListener(startTestListener);
		
		for (int i=0; i<3; i++) {
			mUpTi[i] = 0;
			mUpSt[i] = 0;
			mDwnTi[i] = 0;
			mDwnSt[i] = 0;
		}
		mFive1DwnTi = 0;
		mFive2DwnTi = 0;
		mFive3DwnTi = 0;
		
		// The task is scheduled once here and keeps running for the activity's lifetime, sending
		// ticks only while a test is running.
		mTimer = new Timer();
		setTimerTask();
		
		mTxtErrorInfo.setText("点击【开始测试】按钮。");
		initValue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread, which would otherwise keep posting ticks to the handler after
		// the activity is gone.
		mTimer.cancel();
		SystemClock.sleep(1*1000);
	}
	
	@Override
	public int SetTestServiceComObj(DiagServiceComProtocol comProtocol) {
		this.mComProtocol = comProtocol;
		return 0;
	}
	
    /**
     * Chart selection callbacks from the implemented listener; both do nothing.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight){
    } 

    @Override
    public void onNothingSelected(){
    }
    
	/**
	 * Clears the old values and disables the button before starting the worker, so a second click
	 * cannot start another run until a terminal message re-enables it.
	 */
	View.OnClickListener startTestListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			initValue();
			
			mBtnStartTest.setEnabled(false);
			mTesting = true;
			new Thread(testingTask).start();
		}
	};
	
	private void setTimerTask()
	{
	    // First run after 1000 ms, then every 1000 ms, on the Timer's own thread; it only posts a
	    // message because views must be changed on the main thread.
	    mTimer.schedule(new TimerTask(){
            @Override
            public void run() {
        		if ( mTesting ) {
        			Message msg1 = new Message();
        			msg1.what = MSG_TEST_GOING;
        			handler.sendMessage(msg1);
        		}
            }
	    }
	    ,1000, 1000);	    
	}
	
	Runnable testingTask = new Runnable() {
		@Override
		public void run() {

			// The service is obtained through instance() and gets the current protocol on each
			// run, so a protocol set after onCreate is still used.
			KwpDiagService diagService = KwpDiagService.instance();
			diagService.setComProtocol(mComProtocol);
			VciInterger vciFive1Dwn = new VciInterger();
			VciInterger vciFive2Dwn = new VciInterger();
			VciInterger vciFive3Dwn = new VciInterger();
			
			// Immediate tick, so the progress text appears without waiting for the first timer
			// tick.
			Message msg1 = new Message();
			msg1.what = MSG_TEST_GOING;
			handler.sendMessage(msg1);
			
			/*
			 * 1.请求测试
			 * 2.测试结果
			 * 3.终止测试
			 */
			if ( diagService.highPresRequest() == 0 ) {
				// Results come back through the four arrays and three VciInterger holders; the
				// holders' values are copied to fields only when this call returns 0.
				if( diagService.highPresResult(mUpTi,mUpSt,mDwnTi,mDwnSt,vciFive1Dwn,vciFive2Dwn,vciFive3Dwn) == 0 ) {
					
					mFive1DwnTi = vciFive1Dwn.getData();
					mFive2DwnTi = vciFive2Dwn.getData();
					mFive3DwnTi = vciFive3Dwn.getData();
					
					// Stop is sent only after a successful result. If it fails, the handler shows
					// the stop error and resets the views to placeholders, although the fields
					// still hold the results.
					if ( diagService.highPresStop() == 0 ) {
						Message msg3 = new Message();
						msg3.what = MSG_TEST_OK;
						handler.sendMessage(msg3);
					}else {
						Message msg = new Message();
						msg.what = MSG_STOP_ERROR;
						handler.sendMessage(msg);						
					}
				}else {
					Message msg = new Message();
					msg.what = MSG_RESULT_ERROR;
					handler.sendMessage(msg);
				}
			}else {
				//请求本地ID去读取状态位
				int nLID = 0x34;
				KwpDiagServiceMacro.ParaInOutBuf para = new KwpDiagServiceMacro.ParaInOutBuf();
				if ( diagService.readDataByLocalId(nLID, para) == 0 ) {
					Message msg = new Message();
					msg.what = MSG_REQUEST_ERROR;
					// Checks run from low bit to high and each match overwrites arg1, so the
					// highest set bit wins: a byte of 0x0C sets bits 0x4 and 0x8 and reports
					// FLAG_BRK_ERROR. With none of the tested bits set, arg1 keeps its default 0,
					// which the handler reads as FLAG_CLUTCH_ERROR.
					if ( (para.inOutBuf[1]&0x2) != 0) {
						msg.arg1 = FLAG_CLUTCH_ERROR;
					}
					if ( (para.inOutBuf[1]&0x4) != 0) {
						msg.arg1 = FLAG_VS_ERROR;
					}
					if ( (para.inOutBuf[1]&0x8) != 0) {
						msg.arg1 = FLAG_BRK_ERROR;
					}
					if ( (para.inOutBuf[1]&0x10) != 0) {
						msg.arg1 = FLAG_ACC_ERROR;
					}
					if ( (para.inOutBuf[1]&0x40) != 0) {
						msg.arg1 = FLAG_ENGS_ERROR;
					}
					if ( (para.inOutBuf[1]&0x80) != 0) {
						msg.arg1 = FLAG_CL_ERROR;
					}
					
					handler.sendMessage(msg);
				}else {
					// The status read failed too, so no reason for the refusal can be shown.
					Message msg2 = new Message();
					msg2.what = MSG_REFUSE_FLAG_ERROR;
					handler.sendMessage(msg2);
				}
			}
		}
	};
	
    /**
     * Writes all nineteen result fields as decimal text; called only on the main thread after
     * MSG_TEST_OK.
     */
    public void setValue() {
    	mTxtOneUpTi.setText(String.format("%d", mUpTi[0]));
    	mTxtOneUpSt.setText(String.format("%d", mUpSt[0]));
    	mTxtOneDwnTi.setText(String.format("%d", mDwnTi[0]));
    	mTxtOneDwnSt.setText(String.format("%d", mDwnSt[0]));
    	
    	mTxtTwoUpTi.setText(String.format("%d", mUpTi[1]));
    	mTxtTwoUpSt.setText(String.format("%d", mUpSt[1]));
    	mTxtTwoDwnTi.setText(String.format("%d", mDwnTi[1]));
    	mTxtTwoDwnSt.setText(String.format("%d", mDwnSt[1]));
    	
    	mTxtThreeUpTi.setText(String.format("%d", mUpTi[2]));
    	mTxtThreeUpSt.setText(String.format("%d", mUpSt[2]));
    	mTxtThreeDwnTi.setText(String.format("%d", mDwnTi[2]));
    	mTxtThreeDwnSt.setText(String.format("%d", mDwnSt[2]));
    	
    	mTxtFourUpTi.setText(String.format("%d", mUpTi[3]));
    	mTxtFourUpSt.setText(String.format("%d", mUpSt[3]));
    	mTxtFourDwnTi.setText(String.format("%d", mDwnTi[3]));
    	mTxtFourDwnSt.setText(String.format("%d", mDwnSt[3]));
    	
    	mTxtFive1DwnTi.setText(String.format("%d", mFive1DwnTi));
    	mTxtFive2DwnTi.setText(String.format("%d", mFive2DwnTi));
    	mTxtFive3DwnTi.setText(String.format("%d", mFive3DwnTi));
    }
    
	/**
	 * Puts "--" in every result view; called at startup, on each click and by every error branch,
	 * so stale numbers never stay next to an error.
	 */
	public void initValue() {
    	mTxtOneUpTi.setText("--");
    	mTxtOneUpSt.setText("--");
    	mTxtOneDwnTi.setText("--");
    	mTxtOneDwnSt.setText("--");
    	
    	mTxtTwoUpTi.setText("--");
    	mTxtTwoUpSt.setText("--");
    	mTxtTwoDwnTi.setText("--");
    	mTxtTwoDwnSt.setText("--");
    	
    	mTxtThreeUpTi.setText("--");
    	mTxtThreeUpSt.setText("--");
    	mTxtThreeDwnTi.setText("--");
    	mTxtThreeDwnSt.setText("--");
    	
    	mTxtFourUpTi.setText("--");
    	mTxtFourUpSt.setText("--");
    	mTxtFourDwnTi.setText("--");
    	mTxtFourDwnSt.setText("--");
    	
    	mTxtFive1DwnTi.setText("--");
    	mTxtFive2DwnTi.setText("--");
    	mTxtFive3DwnTi.setText("--");
    }
}
