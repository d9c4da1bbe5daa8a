/*
 * Draws a two-state switch whose cursor image can be dragged or tapped between the left (checked)
 * and right (unchecked) ends of a container. onLayout records the container's left and right edges
 * and the cursor's box. The touch listener moves the cursor within those edges; on release,
 * settleCursor picks a side, slideTo decides whether the state flips, and startSlideAnimation
 * animates the cursor there. When the animation ends, the final box is laid out through the
 * handler, and if the state flipped, the checked state, listener and label colours are updated.
 * setChecked instead jumps the cursor into place without animation.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallalor.mds.hjgc60.R;

/**
 * 布局 switch_view.xml 中是一个RelativeLayout，有两个文本控件和一个滑块图片，滑块左右滑动即可完成开关的显示状态
 */
public class SwitchView extends LinearLayout implements View.OnClickListener {

	/**
	 * Starts true, so the cursor belongs at the left end and the left label is highlighted until
	 * the state changes.
	 */
	private boolean checked = true;
	private RelativeLayout containerLayout;
	private TextView textTrue, textFalse;
	private ImageView cursorView;
	private OnCheckedChangeListener checkedChangeListener;
	private Context context;
	private Animation slideAnimation;

	// 动画结束后是否需要切换checked状态
	private boolean pendingToggle = false;
	// 容器和滑块的边界
	private int boundLeft, boundRight, cursorLeft, cursorTop, cursorRight, cursorBottom;
	// 滑块距离左右边界的位移值
	private int cursorMargin = 1;
	// 动画方向：1左方，2右方
	private int slideDirection = 1;
	/**
	 * Applies the cursor box computed in onAnimationEnd. A TranslateAnimation only shifts the
	 * drawing, so the view's real position has to be set through layout.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// 动画结束之后把滑块布局到最终位置
				cursorView.layout(cursorLeft, cursorTop, cursorRight, cursorBottom);
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Taps on the inflated switch animate to the opposite state. The cursor consumes its own
		// touches, so they do not arrive here.
		if (v == this) {
			slideTo(!checked);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 获取边界的相关参数值，需要在布局之后获取才有效
		boundLeft = containerLayout.getLeft();
		boundRight = containerLayout.getRight();
		// These cursor values are overwritten on every layout pass, which replaces any position
		// left by dragging or animation with the view's current bounds.
		cursorLeft = cursorView.getLeft();
		cursorTop = cursorView.getTop();
		cursorRight = cursorView.getRight();
		cursorBottom = cursorView.getBottom();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.switch_view, this);
		// Inflating with this as root attaches switch_view and returns this, so the click listener
		// lands on the SwitchView itself, matching the v == this check in onClick.
		view.setOnClickListener(this);
		// 找到所有控件
		containerLayout = (RelativeLayout) view.findViewById(R.id.sv_container);
		textTrue = (TextView) view.findViewById(R.id.switch_text_true);
		textFalse = (TextView) view.findViewById(R.id.switch_text_false);
		updateTextColors();// 设置开关文字的颜色

		cursorView = (ImageView) view.findViewById(R.id.iv_switch_cursor);
		cursorView.setClickable(false);
		// 给滑块设置触摸监听
		cursorView.setOnTouchListener(new OnTouchListener() {
			// Raw screen X of the previous touch event. Each move is measured from it, not from
			// the initial press.
			int x;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:// 移动中
					// 根据手指的移动改变当前view的位置
					int xMove = (int) event.getRawX() - x;
					cursorLeft = v.getLeft() + xMove;
					cursorRight = v.getRight() + xMove;
					// 判断滑动时是否越过了边界
					if (cursorLeft <= boundLeft + cursorMargin) {
						cursorLeft = boundLeft + cursorMargin;
						cursorRight = cursorLeft + v.getWidth();
					}
					if (cursorRight >= boundRight - cursorMargin) {
						cursorRight = boundRight - cursorMargin;
						cursorLeft = cursorRight - v.getWidth();
					}
					// Only left and right change while dragging; top and bottom stay as recorded
					// on ACTION_DOWN.
					v.layout(cursorLeft, cursorTop, cursorRight, cursorBottom);
					x = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_DOWN: // 开始
					// 获取触点的坐标
					x = (int) event.getRawX();
					// 获取当前留的左、上、右、下的坐标点
					cursorLeft = v.getLeft();
					cursorTop = v.getTop();
					cursorRight = v.getRight();
					cursorBottom = v.getBottom();
					break;
				case MotionEvent.ACTION_UP: // 结束
					settleCursor();
					break;
				}
				// Returning true consumes every event, so the cursor keeps receiving the move and
				// up events of the gesture.
				return true;
			}
		});
	}

	/**
	 * 手指抬起时，根据滑块位置滑动到开或关的位置
	 */
	private void settleCursor() {
		// 容器宽度的一半
		double m = (boundRight - boundLeft)/2.0;
		// 滑块宽度的一半
		double k = (cursorRight - cursorLeft)/2.0;
		// 滑块中点在容器左半边时滑到开启位置
		if ((float) cursorLeft + (float) k <= (float) m) {
			// Example: a container from 0 to 100 gives m = 50. A 40-pixel cursor at left 20 has
			// its midpoint at 40 and slides to checked; at left 35 its midpoint is 55 and it
			// slides to unchecked.
			slideTo(true);
		} else {
			slideTo(false);
		}
	}

	/**
	 * 滑块位置移动
	 * @param b
	 * 		是否设置开启/true
	 */
	private void slideTo(boolean b) {
		// pendingToggle is set only when the target differs. Sliding to the current state still
		// animates, which snaps a partly dragged cursor back to its end.
		if (checked != b) {
			pendingToggle = true;
		} else {
			pendingToggle = false;
		}
		// Direction 1 (left) stands for checked and direction 2 (right) for unchecked.
		if (b) {
			slideDirection = 1;
		} else {
			slideDirection = 2;
		}
		startSlideAnimation();
	}

	/**
	 * 更新开关文字颜色
	 */
	private void updateTextColors() {
		if (checked) {
			// The label on the active side gets master_text_color, and the other label gets
			// table_title_color.
			textTrue.setTextColor(getResources().getColor(R.color.master_text_color));
			textFalse.setTextColor(getResources().getColor(R.color.table_title_color));
		} else {
			textTrue.setTextColor(getResources().getColor(R.color.table_title_color));
			textFalse.setTextColor(getResources().getColor(R.color.master_text_color));
		}
	}

	/**
	 * 开始动画
	 */
	private void startSlideAnimation() {
		slideAnimation = null;
		int offset = 0;
		if (slideDirection == 1) {
			// Distance from the cursor's left edge to the left stop. With boundLeft 0, margin 1
			// and cursorLeft 30, the offset is 29 and the cursor moves 29 pixels left.
			offset = cursorLeft - boundLeft - cursorMargin;

			slideAnimation = new TranslateAnimation(0, -offset, 0, 0);
		} else {
			// Distance from the cursor's right edge to the right stop. With boundRight 100, margin
			// 1 and cursorRight 70, the cursor moves 29 pixels right.
			offset = boundRight - cursorMargin - cursorRight;

			slideAnimation = new TranslateAnimation(0, offset, 0, 0);
		}
		// The slide takes 100 ms at constant speed.
		slideAnimation.setDuration(100);
		slideAnimation.setInterpolator(new LinearInterpolator());
		// Copied into a final local so the listener below can use this run's offset.
		final int offsetf = offset;
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 根据方向移动后的状态
				if (slideDirection == 1) {
					// Subtracting offsetf puts cursorLeft at boundLeft + cursorMargin, the same
					// left stop that positionCursor uses.
					cursorLeft = cursorLeft - offsetf;
					cursorRight = cursorLeft + cursorView.getWidth();
				} else {
					cursorRight = boundRight - cursorMargin;
					cursorLeft = cursorRight - cursorView.getWidth();
				}
				// 设置滑块的移动位置
				handler.sendEmptyMessageDelayed(100, 5);
				// 判断是否有待切换动作,true表示需切换checked状态
				if (pendingToggle) {
					// The state, the listener call and the label colours change only after the
					// animation finishes, never during the drag.
					checked = !checked;
					// 若设置了开关变化监听器，则通知监听器
					if (checkedChangeListener != null) {
						checkedChangeListener.onCheckedChanged(checked);
					}
					updateTextColors();
				}
			}
		});
		// 设置滑块动画
		cursorView.startAnimation(slideAnimation);
	}

	/**
	 * 手动设置开关状态
	 * 
	 * @param b
	 *            开关状态
	 */
	public void setChecked(boolean b) {
		// Unlike slideTo, this moves the cursor at once with no animation. When the value is
		// unchanged it does nothing, and the listener is not called.
		if (checked != b) {
			this.checked = b;
			// 若设置了开关变化监听器，则通知监听器
			if (checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(checked);
			}
			// Uses the bounds from the latest onLayout; before the first layout they are still 0.
			positionCursor();
			updateTextColors();
		}

	}

	/**
	 * 根据开关状态定位滑块
	 */
	private void positionCursor() {
		if (checked) {
			cursorLeft = boundLeft + cursorMargin;
			cursorRight = boundLeft + cursorMargin + cursorView.getWidth();
		} else {
			// Right stop: the cursor's right edge sits cursorMargin pixels inside boundRight,
			// mirroring the left case.
			cursorLeft = boundRight - cursorMargin - cursorView.getWidth();
			cursorRight = boundRight - cursorMargin;
		}
		cursorView.layout(cursorLeft, cursorTop, cursorRight, cursorBottom);
	}

	/**
	 * 设置开关值变化监听器
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
	}

	/**
	 * 构造方法中调用初始化方法initViews
	 */
	public SwitchView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Called with the new state after an animated flip, or after setChecked changes the value.
	 */
	public interface OnCheckedChangeListener {

		public void onCheckedChanged(boolean isChecked);

	}

}
