/*
 * Builds a full-width bottom popup that shows a purchase description and a formatted price, and
 * sends clicks on its two pay buttons and its close area to one listener supplied by the caller.
 * That listener is the only click handler for all three views, so it must tell them apart by view
 * id. The popup dismisses itself only when a finger lifts above the visible panel.
 */
package com.jallalor.mds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.util.CommonUtils;

/**
 * 支付方式弹窗
 * 弹出支付方式弹窗
 */
public class PayWayPopup extends PopupWindow {


	/**
	 * Root of the inflated layout; the child views are looked up in it, and the touch listener
	 * measures against one of them.
	 */
	private View contentView;

	private LinearLayout shutDownLayout;

	private Button aliPayButton;

	private Button wxPayButton;

	private TextView buyText;

	private TextView priceText;

	@SuppressLint("InflateParams")
	public PayWayPopup(final Context context, View.OnClickListener itemsOnClick, String buyInfo, int price) {
		super(context);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_payway_layout, null);
		ListView listView = (ListView) contentView.findViewById(R.id.lv_popup);
		aliPayButton = (Button) contentView.findViewById(R.id.btAliPay);
		wxPayButton = (Button) contentView.findViewById(R.id.btWxPay);
		buyText = (TextView) contentView.findViewById(R.id.tvBuy);
		priceText = (TextView) contentView.findViewById(R.id.tvPrice);
		shutDownLayout = (LinearLayout) contentView.findViewById(R.id.ivShutDown);
		aliPayButton.setOnClickListener(itemsOnClick);
		wxPayButton.setOnClickListener(itemsOnClick);
		shutDownLayout.setOnClickListener(itemsOnClick);
		buyText.setText(buyInfo);
		// The price is formatted by CommonUtils and then suffixed with the yuan sign.
		priceText.setText(CommonUtils.formatCurrency(price+"")+"元");
		// 设置视图
		this.setContentView(contentView);
		// 设置window的宽高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 在Android中，popupWindow没有焦点，任何其它控件可以抢夺焦点。
		// 在宽高都为填充父布局的情况下，弹出窗口会覆盖整个显示区域。
		// 这样会导致一个问题，Window的返回键不可用。 解决方法是，设置PopupWindow可获得焦点。
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// The colour is ARGB: alpha 0x80 (128 of 255, about half) over black, which gives a
		// translucent dim around the panel.
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);

		contentView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// rlPopupLayout's top edge within contentView is where the visible panel begins.
				// For example, with a panel top of 600 a lift at y 350 dismisses the popup, and a
				// lift at y 700 does not.
				int height = contentView.findViewById(R.id.rlPopupLayout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, including touches that do not
				// dismiss.
				return true;
			}
		});

	}
	


}
