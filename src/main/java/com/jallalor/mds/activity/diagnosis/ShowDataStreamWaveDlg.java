/*
 * Draws selected data streams as scrolling waveforms on a surface view, stacked three per screen.
 * onCreate turns each data-stream id from the intent into a WaveFormItem and builds the view from
 * them. A timer, started when the bound service connects and stopped in onDestroy, steps through
 * the visible waveforms every 300 ms. Touch swipes scroll the waveform pages or pause drawing.
 */
package com.jallalor.mds.activity.diagnosis;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.sdk.protocol.ListResult;
import com.jallalor.mds.sdk.waveform.DataQueue;
import com.jallalor.mds.sdk.waveform.WaveFormItem;
import com.jallalor.mds.sdk.waveform.WaveFormSurfaceView;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.DataStreamGroup;
import com.jallalor.mds.sdk.xml.model.FunctionList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ShowDataStreamWaveDlg extends AnalyseActivity implements View.OnClickListener{

	private LinearLayout layout;
	private int screenWidth = 0;
	private int waveHeight = 0;
	
	/**
	 * Shared queue handed to the surface view together with the waveform list.
	 */
	private DataQueue waveSettings;
	private WaveFormSurfaceView waveView;
	private List<WaveFormItem> waveforms;
	private String useLabel;
	/**
	 * Next waveform to request; it is kept inside the view's visible range [top, bottom].
	 */
	private int currentIndex;
	private boolean running = true;
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * The timer task acts only while this is true and clears it after one send.
	 */
	private boolean pendingScroll = true;//是否滚动标志
	
	/**
	 * Cancels the task and the timer and clears both references, so startTimer creates a fresh
	 * Timer afterwards.
	 */
	private void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	private void startTimer() {

		if (timer == null) {
			timer = new Timer();
		}
		long currentTime = System.currentTimeMillis();

		// Runs on the timer thread every 300 ms with no initial delay; running is checked so that
		// ticks after onDestroy do nothing.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (running) {
					if (pendingScroll) {
						sendNextWave();
						pendingScroll = false;
					}
				}
			}
		};
		timer.schedule(timerTask, 0, 300);
	}

	/**
	 * Wraps currentIndex back to the first visible waveform. For example, with top 3, bottom 5 and
	 * index 6, it resets to 3, requests waveform 3 and moves on to 4.
	 */
	public void sendNextWave(){
		int top = waveView.getTopIndex();
		int bottom = waveView.getBottomIndex();
		if (currentIndex<top || currentIndex>bottom) {
			currentIndex = top;
		}
		// Still out of range only when top exceeds bottom, such as when the view has no visible
		// rows; nothing is requested then.
		if (currentIndex<top || currentIndex>bottom) {
			return;
		}
		WaveFormItem waveform = waveforms.get(currentIndex);
		ListResult result = new ListResult();
		result.setCount(2);
		result.setMessage(useLabel);
		Vector<String> items = new Vector<>();
		items.add(waveform.getDataStreamId());
		result.setItems(items);

		currentIndex++;
	}

	/**
	 * The timer starts only once the service connects; onDestroy unbinds this same connection.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			startTimer();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT;
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		WindowManager wm = this.getWindowManager();
		// waveHeight leaves 40 px; each waveform gets a third of it.
		screenWidth = wm.getDefaultDisplay().getWidth();
		waveHeight = wm.getDefaultDisplay().getHeight() - 40;
		
		waveSettings = new DataQueue();
		waveforms = new ArrayList<>();
		
		Intent intent = getIntent();
		useLabel = intent.getStringExtra("UseLabel");
		String functionId = intent.getStringExtra("FunctionID");
		ArrayList<String> dataStreams = intent.getStringArrayListExtra("DataStream");
		FunctionList.GetFunctionUnitById(functionId);
		int index = 0;
		// For each requested id, the first group containing it supplies the stream; the break
		// stops at that match, so each id yields at most one waveform, and ids found in no group
		// are skipped.
		for (int i = 0; i < dataStreams.size(); i++) {
			Map<String, DataStreamGroup> groups = FunctionList.getMapDataStreamGroup();
			Iterator it = groups.keySet().iterator();
			while (it.hasNext()) {
				String groupId = (String) it.next();
				DataStreamGroup group = groups.get(groupId);
				Map<String, DataStream> dataItems = group.getMapDataStream();
				String id = dataStreams.get(i);
				DataStream data = dataItems.get(id);
				if (data==null) continue;
				WaveFormItem form = new WaveFormItem();
				form.setDataStreamId(id);
				form.setTitle(data.getCaption());
				form.setOriginX(60);
				
				// three waveforms per screen, stacked vertically
				if (index%3==0)
					form.setOriginY(waveHeight/3-40);
				else if (index%3==1)
					form.setOriginY(waveHeight/3*2-40);
				else if (index%3==2)
					form.setOriginY(waveHeight-40);
				
				form.setWidth(screenWidth);
				form.setHeight(waveHeight/3);
				form.setXUnit("T/s");
				form.setYUnit(data.getUnit());
				form.setXStep((float) 1/1);
				// Y scale per unit: 4 for %, KPH and Deg, 100 for RPM, and 1 otherwise.
				if (data.getUnit().equals("%") || data.getUnit().equals("KPH") || data.getUnit().equals("Deg"))
					form.setYStep((float) 4/1);
				else if (data.getUnit().equals("RPM"))
					form.setYStep((float) 100/1);
				else 
					form.setYStep((float) 1/1);
				form.setDrawPosition(1);
				form.setScrollOffset(0);
				form.setValues(new ArrayList<Float>());
				form.setHighlighted(false);
				waveforms.add(form);
				index++;
				break;
			}			
		}
		
		waveView = new WaveFormSurfaceView(this, waveforms, waveSettings, screenWidth, waveHeight);
		layout.addView(waveView);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleared before the timer is cancelled, so a tick already running skips its work.
		running = false;
		cancelTimer();
		unbindService(serviceConnection);
	}
	
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;
	
	/**
	 * Pause on touch. On release, a horizontal drag of more than 100 px scrolls back (right) or
	 * forward (left) and resumes. A vertical drag of more than 100 px stays paused. Anything
	 * smaller counts as a tap and resumes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			waveView.setPause(true);
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();
			if (upX-downX>100) {
				waveView.scrollBack();
				waveView.setPause(false);
			}
			else if (upX-downX<-100) {
				waveView.scrollForward();
				waveView.setPause(false);
			}
			else if (upY-downY<-100) {
				// a vertical swipe keeps the view paused
			}
			else if (upY-downY>100) {
				// a vertical swipe keeps the view paused
			}
			else {
				waveView.setPause(false);
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * The layout is built in code and set with setContentView in onCreate, so no layout resource
	 * id is returned.
	 */
	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onClick(View v) {

	}
}
