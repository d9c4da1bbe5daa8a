/*
 * Builds a title bar by inflating jbt_title_bar into this RelativeLayout, with an optional icon
 * and text on each side, a centre title and two connection-status icons. The constructor inflates
 * first, then reads the TitleBar styleable attributes by index to set icons, texts, colours and
 * sizes. When no attributes are given, it falls back to default colours and an unset size of -1.
 * The text setters hide their view for null or empty text; otherwise they apply the stored colour
 * and, unless it is -1, the stored pixel size. Taps on the left area, right area and title are
 * each forwarded to one OnTitleBarViewClickListener.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TintTypedArray;

import com.jallalor.mds.hjgc60.R;

/**
 * 封装好的标题栏控件
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

	private View leftView, rightView;// 左右两边的整个视图
	private ImageView leftIcon, rightIcon;// 左右两边的图片控件
	private TextView leftText, titleText, rightText;// 左右两边的文本控件
	private ImageView bluetoothIcon, serverIcon;// 设备连接状态图标
	private RelativeLayout contentContainer;
	/**
	 * Null until setOnTitleBarViewClickListener is called; clicks are ignored while it is null.
	 */
	private OnTitleBarViewClickListener listener;

	/**
	 * Set in initViews and reused by setCustomView(int).
	 */
	private LayoutInflater inflater;
	private Context context;
	/**
	 * These are assigned in the constructor; the text setters read them.
	 */
	private int leftTextColor, titleTextColor, rightTextColor;
	/**
	 * -1 means no size was given, so the text keeps the size from the layout; any other value is
	 * applied in pixels.
	 */
	private float leftTextSize, titleTextSize, rightTextSize;

	public TitleBar(Context context) {
		// Chains to the three-argument constructor with no attributes, so the else branch there
		// sets the defaults.
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();// 必须先找到控件，才能设置值
		// With attributes, each getter below reads by index into the TitleBar styleable: 0 left
		// icon, 1 left text, 2 left colour, 3 left size, 4 right icon, 5 right text, 6 right
		// colour, 7 right size, 8 title text, 9 title colour, 10 title size.
		if (attrs != null) {
			// 获取样式属性
			final TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, com.jallalor.mds.hjgc.R.styleable.TitleBar, defStyle, 0);

			// 设置图片icon
			Drawable leftIconDrawable = a.getDrawable(0);
			if (leftIconDrawable != null) {
				setLeftIcon(leftIconDrawable);
			}
			// 设置左边的文本
			CharSequence leftTextString = a.getText(1);
			// Size and colour are read before setLeftText is called because setLeftText applies
			// these fields; reading them afterwards would leave the first text without them.
			leftTextSize = a.getDimension(3, -1f);
			leftTextColor = a.getColor(2, context.getResources().getColor(R.color.master_text_color));
			if (leftTextString != null) {
				// 设置左边的文本
				setLeftText(leftTextString);
			}
			// 设置中间的文本
			CharSequence titleTextString = a.getText(8);
			// Unlike the side sizes, the title size is read with getDimensionPixelSize, so it is a
			// whole pixel count; a missing attribute still yields -1.
			titleTextSize = a.getDimensionPixelSize(10, -1);
			titleTextColor = a.getColor(9, context.getResources().getColor(R.color.blue));
			if (titleTextString != null) {
				// 设置中间的文本
				setTitleText(titleTextString);
			}
			// 设置右边的图片icon
			Drawable rightIconDrawable = a.getDrawable(4);
			if (rightIconDrawable != null) {
				setRightIcon(rightIconDrawable);
			}
			// 设置右边的文本
			CharSequence rightTextString = a.getText(5);
			rightTextSize = a.getDimension(7, -1f);
			rightTextColor = a.getColor(6, context.getResources().getColor(R.color.master_text_color));
			if (rightTextString != null) {
				// 设置右边的文本
				setRightText(rightTextString);
			}
			// Recycles the attribute array once all values have been read.
			a.recycle();
		} else {
			// Without attributes no text or icon is set here. The sizes stay unset, and the
			// colours get the same defaults as in the attribute case.
			leftTextSize = titleTextSize = rightTextSize = -1f;
			leftTextColor = context.getResources().getColor(R.color.master_text_color);
			titleTextColor = context.getResources().getColor(R.color.blue);
			rightTextColor = context.getResources().getColor(R.color.master_text_color);
		}
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		// The null check makes inflation happen at most once per bar.
		if (contentContainer == null) {
			inflater = LayoutInflater.from(getContext());
			// With a non-null root, inflate attaches the layout to this bar and returns the root,
			// so contentContainer is this TitleBar itself.
			contentContainer = (RelativeLayout) inflater.inflate(R.layout.jbt_title_bar, this);
			leftIcon = (ImageView) contentContainer.findViewById(R.id.ivLeftIcon);
			leftText = (TextView) contentContainer.findViewById(R.id.tvLeftText);
			titleText = (TextView) contentContainer.findViewById(R.id.tvTitle);
			rightIcon = (ImageView) contentContainer.findViewById(R.id.ivRightIcon);
			rightText = (TextView) contentContainer.findViewById(R.id.tvRightText);
			leftView = contentContainer.findViewById(R.id.leftView);
			rightView = contentContainer.findViewById(R.id.rightView);
			// These three views are the only ones wired to onClick, and their ids select the
			// callback.
			leftView.setOnClickListener(this);
			rightView.setOnClickListener(this);
			titleText.setOnClickListener(this);
			//设备连接状态图标
			bluetoothIcon = (ImageView) contentContainer.findViewById(R.id.ivBluetooth);
			serverIcon = (ImageView) contentContainer.findViewById(R.id.ivServer);
		}
	}

	/**
	 * 设置vci连接图标是否显示
	 */
	public void setVciConnectIconVisibility(int visibility) {
		// Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
		bluetoothIcon.setVisibility(visibility);
	}
	/**
	 * 设置服务器连接图标是否显示
	 */
	public void setServerConnectIconVisibility(int visibility){
		serverIcon.setVisibility(visibility);
	}

	/**
	 * 设置自定义view
	 */
	public void setCustomView(int layoutId) {
		// Inflating with the container as parent but not attached gives the view that parent's
		// layout params before it is added.
		View view = inflater.inflate(layoutId, contentContainer, false);
		// Because contentContainer is the bar itself, this removes the standard icons, texts and
		// title and leaves only the custom view.
		contentContainer.removeAllViews();
		contentContainer.addView(view);
	}

	/**
	 * 自定义view
	 */
	public void setCustomView(View view) {
		contentContainer.removeAllViews();
		contentContainer.addView(view);
	}

	public void setLeftIcon(int drawableResId) {
		setLeftIcon(context.getResources().getDrawable(drawableResId));
	}

	public void setLeftIcon(Drawable drawable) {
		// Setting a drawable also makes the icon visible.
		if (leftIcon != null) {
			leftIcon.setImageDrawable(drawable);
			setLeftIconVisibility(View.VISIBLE);
		} else {
			setLeftIconVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so the ids in jbt_title_bar must match leftView, rightView and
		// tvTitle.
		int id = v.getId();
		if (id == R.id.leftView) {
			if (listener != null) {
				listener.onTitleBarLeftViewClickListener();
			}
		} else if (id == R.id.rightView) {
			if (listener != null) {
				listener.onTitleBarRightViewClickListener();
			}
		} else if (id == R.id.tvTitle) {
			if (listener != null) {
				listener.onTitleBarTitleTextClickListener();
			}
		}
	}

	/**
	 * 设置左边的图片是否显示
	 */
	public void setLeftIconVisibility(int visibility) {
		this.leftIcon.setVisibility(visibility);
	}

	/**
	 * 设置左边的文本
	 */
	public void setLeftText(int textId) {

		// getText keeps any styling in the string resource.
		setLeftText(getContext().getText(textId));
	}

	/**
	 * 设置左边的文本
	 */
	public void setLeftText(CharSequence tex) {
		// TextUtils.isEmpty treats null and empty text alike, so both hide the text view.
		if (TextUtils.isEmpty(tex)) {
			setLeftTextVisibility(View.GONE);
		} else {
			this.leftText.setText(tex);
			// The colour comes from the stored field each time, so the next setLeftText replaces
			// any colour set directly on the view.
			this.leftText.setTextColor(leftTextColor);
			if(leftTextSize != -1f) {
				this.leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
			}
			setLeftTextVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置左边的文本是否显示
	 */
	private void setLeftTextVisibility(int visibility) {
		this.leftText.setVisibility(visibility);
	}

	/**
	 * 设置中间的文本
	 */
	public void setTitleText(int titleResId) {
		setTitleText(getContext().getText(titleResId));
	}

	/**
	 * 设置中间文本
	 */
	public void setTitleText(CharSequence title) {
		if (TextUtils.isEmpty(title)) {
			setTitleTextVisibility(View.GONE);
		} else {
			this.titleText.setText(title);
			this.titleText.setTextColor(titleTextColor);
			if(titleTextSize != -1f) {
				// COMPLEX_UNIT_PX applies the size as raw pixels, matching how it was read from
				// the attributes.
				this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			}
			setTitleTextVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置中间文本的颜色
	 */
	public void setTitleTextColor(int color) {
		// Changes only the view's current colour and leaves titleTextColor as it is, so the next
		// setTitleText restores the stored colour.
		this.titleText.setTextColor(color);
	}

	/**
	 * 设置中间的文本是否显示
	 */
	public void setTitleTextVisibility(int visibility) {
		this.titleText.setVisibility(visibility);
	}

	/**
	 * 设置右边的图片id
	 */
	public void setRightIcon(int drawableResId) {
		setRightIcon(context.getResources().getDrawable(drawableResId));
	}

	/**
	 * 设置右边的图片
	 */
	public void setRightIcon(Drawable drawable) {
		if (rightIcon != null) {
			rightIcon.setImageDrawable(drawable);
			setRightIconVisibility(View.VISIBLE);
		} else {
			setRightIconVisibility(View.GONE);
		}
	}

	/**
	 * 设置右边的图片是否显示
	 */
	public void setRightIconVisibility(int visibility) {
		this.rightIcon.setVisibility(visibility);
	}

	/**
	 * 设置右边的文本
	 */
	public void setRightText(int textId) {
		setRightText(getContext().getText(textId));
	}

	/**
	 * 设置右边的文本
	 */
	public void setRightText(CharSequence tex) {
		if (TextUtils.isEmpty(tex)) {
			setRightTextVisibility(View.GONE);
		} else {
			this.rightText.setText(tex);
			this.rightText.setTextColor(rightTextColor);
			if(rightTextSize != -1f) {
				this.rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
			}
			setRightTextVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右边的文字颜色
	 */
	public void setRightTextColor(int color) {
		// Like setTitleTextColor, this does not update rightTextColor, so a later setRightText
		// reapplies the stored colour.
		this.rightText.setTextColor(color);
	}

	/**
	 * 设置右边的文本是否显示
	 */
	public void setRightTextVisibility(int visibility) {
		this.rightText.setVisibility(visibility);
	}

	public void setOnTitleBarViewClickListener(OnTitleBarViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Each callback corresponds to one tappable area: the left view, the right view or the title
	 * text.
	 */
	public interface OnTitleBarViewClickListener {
		void onTitleBarLeftViewClickListener();

		void onTitleBarRightViewClickListener();

		void onTitleBarTitleTextClickListener();
	}

}
